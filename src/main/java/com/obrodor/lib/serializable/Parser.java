/*
 * Maps JSON text onto Java objects by reflection. parse reads one root value and hands it to
 * convert, which picks a branch by the raw class of the requested Type. Scalars are coerced
 * through number and bool. Arrays, collections and maps recurse per element, with the element type
 * taken from generics. Any other class becomes a bean through toBean, which calls convert again
 * for each matching field. A value of the wrong shape gives null, and toBean skips nulls for
 * primitive fields so they keep their defaults.
 */
package com.obrodor.lib.serializable;

import com.obrodor.lib.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Turns JSON text into beans by reflection: each JSON key fills the field of the same name.
 * Handles primitives and their boxes, String, nested beans, lists/arrays (element type from the
 * field's generic type) and maps. Numbers or booleans sent as strings (and the reverse) are
 * converted; a value that does not fit its field leaves the field as it was.
 */
public class Parser {

    /**
     * Parses json into a new T, or returns null when json is empty or not valid JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(String json, Class<T> clazz) {
        // A null json or class returns null without logging anything.
        if (json == null || clazz == null) {
            return null;
        }
        try {
            // trim lets surrounding whitespace through, and nextValue reads a single value. The
            // root can be an array or a scalar, not only an object, so parse("[1,2]", int[].class)
            // goes through the array branch.
            Object value = new JSONTokener(json.trim()).nextValue();
            // A root whose shape does not fit clazz, such as an array for a bean class, makes
            // convert return null.
            return (T) convert(value, clazz);
        } catch (JSONException e) {
            Logger.log("Parser", "invalid json for " + clazz.getSimpleName() + ": " + e);
        } catch (Exception e) {
            // Exceptions from bean constructors, collection constructors or reflective field
            // writes end here, so parse still returns null.
            Logger.log("Parser", "cannot parse " + clazz.getSimpleName() + ": " + e);
        }
        return null;
    }

    /**
     * All fields declared by clazz and its superclasses (up to Object), subclass fields first.
     */
    public static List<Field> filterAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks up the superclass chain and stops before Object; interfaces are not visited. A
        // field hidden by a same-named subclass field appears twice, and toBean fills both from
        // the same key.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Synthetic fields, such as the outer-instance field of an inner class, are
                // skipped so JSON cannot set them.
                if (!field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object convert(Object value, Type type) throws Exception {
        // JSONObject.NULL is the marker for a literal JSON null; it converts to null like a
        // missing value.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = rawClass(type);
        // rawClass returns null for type variables and wildcards, so a field declared as T is
        // handled like an Object field and gets plain JSON-like values.
        if (raw == null || raw == Object.class) {
            return plain(value);
        }
        if (raw == String.class) {
            // Other values become their text, so 12 gives "12" and true gives "true".
            return value instanceof String ? value : String.valueOf(value);
        }
        if (raw == int.class || raw == Integer.class) {
            // Narrowing follows Java's rules: "3.9" fails as a Long, parses as Double 3.9 and
            // gives int 3, and the long 4294967297 gives int 1.
            Number n = number(value);
            return n == null ? null : n.intValue();
        }
        if (raw == long.class || raw == Long.class) {
            Number n = number(value);
            return n == null ? null : n.longValue();
        }
        if (raw == double.class || raw == Double.class) {
            Number n = number(value);
            return n == null ? null : n.doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            Number n = number(value);
            return n == null ? null : n.floatValue();
        }
        if (raw == short.class || raw == Short.class) {
            Number n = number(value);
            return n == null ? null : n.shortValue();
        }
        if (raw == byte.class || raw == Byte.class) {
            Number n = number(value);
            return n == null ? null : n.byteValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return bool(value);
        }
        if (raw == char.class || raw == Character.class) {
            String s = String.valueOf(value);
            // Only the first character is kept: "abc" gives 'a' and 5 gives '5'. An empty string
            // gives null, so a char field keeps its default.
            return s.isEmpty() ? null : s.charAt(0);
        }
        if (raw == JSONObject.class || raw == JSONArray.class) {
            // JSONObject and JSONArray fields take the raw tree only when it is already that kind;
            // nothing is converted between them.
            return raw.isInstance(value) ? value : null;
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                // Matching is by exact, case-sensitive constant name, so "red" does not match RED,
                // and an unknown name gives null.
                if (((Enum<?>) constant).name().equals(String.valueOf(value))) {
                    return constant;
                }
            }
            return null;
        }
        if (raw.isArray() || Collection.class.isAssignableFrom(raw)) {
            // Arrays and collections need a JSON array; an object or scalar gives null.
            if (!(value instanceof JSONArray)) {
                return null;
            }
            JSONArray array = (JSONArray) value;
            Type elementType = elementType(type, raw);
            if (raw.isArray()) {
                // The Java array gets the same length as the JSON array.
                Object result = java.lang.reflect.Array.newInstance(raw.getComponentType(), array.length());
                for (int i = 0; i < array.length(); i++) {
                    Object element = convert(array.opt(i), elementType);
                    // A null cannot be stored in a primitive array, so that slot keeps its
                    // default. For example, [1,null,"x"] into int[] gives {1,0,0}, because "x"
                    // fails both number parses.
                    if (element != null || !raw.getComponentType().isPrimitive()) {
                        java.lang.reflect.Array.set(result, i, element);
                    }
                }
                return result;
            }
            Collection<Object> result = newCollection(raw);
            for (int i = 0; i < array.length(); i++) {
                // Nulls are added as they are, so a List can hold null entries.
                result.add(convert(array.opt(i), elementType));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            Type valueType = Object.class;
            if (type instanceof ParameterizedType) {
                // Only the value type is read from the generics. Keys stay as the JSON strings,
                // and a raw Map gets plain values.
                valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
            }
            Map<String, Object> map = newMap(raw);
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.opt(key), valueType));
            }
            return map;
        }
        // A bean. Servers send [] for an empty object, which gives null here.
        if (!(value instanceof JSONObject)) {
            return null;
        }
        // toBean creates the bean and fills it from the JSON object.
        return toBean((JSONObject) value, raw);
    }

    private static Object toBean(JSONObject object, Class<?> clazz) throws Exception {
        // The bean is created before any field is read, so keys missing from the JSON leave
        // whatever the constructor set.
        Object bean = newInstance(clazz);
        for (Field field : filterAllFields(clazz)) {
            int modifiers = field.getModifiers();
            // Static, final and transient fields are never written, even when the JSON has a key
            // of that name.
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
                continue;
            }
            // A missing key leaves the field unchanged. An explicit JSON null still reaches the
            // set below and clears an object field.
            if (!object.has(field.getName())) {
                continue;
            }
            Object value = convert(object.opt(field.getName()), field.getGenericType());
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            // Needed for private fields, and for fields of classes from other packages.
            field.setAccessible(true);
            field.set(bean, value);
        }
        return bean;
    }

    private static Object newInstance(Class<?> clazz) throws Exception {
        try {
            // A declared no-argument constructor is used even when private, so field initializers
            // run.
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // Without one, the object is allocated without running any constructor or initializer.
            // Fields absent from the JSON then stay zero, false or null, and each such bean
            // repeats the lookups inside create().
            return UnsafeAllocator.create().newInstance(clazz);
        }
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> raw) throws Exception {
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            // A concrete class must declare a no-argument constructor of its own. If it does not,
            // the NoSuchMethodException reaches parse, which logs it and returns null.
            return (Collection<Object>) raw.getDeclaredConstructor().newInstance();
        }
        // Abstract types get the first match: List, Collection and AbstractList get an ArrayList,
        // Set gets a LinkedHashSet, SortedSet gets a TreeSet, and Queue or Deque get a LinkedList.
        if (raw.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<>();
        }
        if (raw.isAssignableFrom(LinkedHashSet.class)) {
            return new LinkedHashSet<>();
        }
        if (raw.isAssignableFrom(TreeSet.class)) {
            return new TreeSet<>();
        }
        return new LinkedList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> newMap(Class<?> raw) throws Exception {
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            return (Map<String, Object>) raw.getDeclaredConstructor().newInstance();
        }
        // Map gets a HashMap. SortedMap, NavigableMap and any other abstract type not assignable
        // from HashMap get a TreeMap.
        if (raw.isAssignableFrom(HashMap.class)) {
            return new HashMap<>();
        }
        return new TreeMap<>();
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            // A generic array such as List<String>[] resolves to List[].class by creating a
            // zero-length array of the component class.
            Class<?> component = rawClass(((GenericArrayType) type).getGenericComponentType());
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        return null;
    }

    private static Type elementType(Type type, Class<?> raw) {
        if (raw.isArray()) {
            if (type instanceof GenericArrayType) {
                // For T[] or List<String>[], the generic component type is kept so elements
                // convert with their own type arguments.
                return ((GenericArrayType) type).getGenericComponentType();
            }
            return raw.getComponentType();
        }
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        // A raw collection has no element type, so its elements become plain values.
        return Object.class;
    }

    /** A JSON value as plain Java: String, Number, Boolean, Map or List. */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            // A nested object becomes a HashMap through newMap, with its values made plain again,
            // so key order is not kept; arrays below become ArrayLists.
            return convert(value, Map.class);
        }
        if (value instanceof JSONArray) {
            return convert(value, List.class);
        }
        return value;
    }

    private static Number number(Object value) {
        if (value instanceof Number) {
            // The tokenizer already yields Integer, Long or Double for JSON numbers, so these pass
            // straight through.
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                // Long is tried first to keep large integers exact. "12.5" and "1e3" fall through
                // to Double, giving 12.5 and 1000.0, and "abc" gives null.
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Boolean bool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 2 gives true and 0.0 gives false.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            // An empty or blank string counts as false, not as missing.
            if ("false".equalsIgnoreCase(s) || s.isEmpty()) {
                return false;
            }
            Number n = number(s);
            // Numeric text follows the number rule: "1" gives true, "0" gives false, and "yes"
            // gives null, so a boolean field keeps its value.
            return n == null ? null : n.doubleValue() != 0;
        }
        return null;
    }
}
