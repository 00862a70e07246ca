/*
 * Picks the first of three reflective allocation routes that resolves on the running platform and
 * wraps it in an anonymous subclass. Each newInstance call then reuses the Method and target found
 * once by create(). A route whose lookup throws falls through to the next. When none resolves,
 * create() still succeeds, and the returned allocator throws UnsupportedOperationException on each
 * newInstance call.
 */
package com.obrodor.lib.serializable;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Creates an instance of a class without running any of its constructors, so beans without a
 * no-argument constructor can still be filled field by field. Uses sun.misc.Unsafe where it is
 * present (JVM and recent Android), else the allocation hooks of Android's serialization.
 */
public abstract class UnsafeAllocator {

    /**
     * The object comes back with no constructor or field initializer run, so every field starts at
     * zero, false or null.
     */
    public abstract <T> T newInstance(Class<T> c) throws Exception;

    public static UnsafeAllocator create() {
        // sun.misc.Unsafe.allocateInstance(Class)
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            // theUnsafe is a static field, so get(null) reads the shared instance.
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            final Object unsafe = f.get(null);
            // The lookup of allocateInstance is inside the same try, so a platform with the class
            // but without this method moves on to the next route.
            final Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            return new UnsafeAllocator() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T newInstance(Class<T> c) throws Exception {
                    return (T) allocateInstance.invoke(unsafe, c);
                }
            };
        } catch (Exception ignored) {
        }

        // Android: ObjectStreamClass.getConstructorId(Class) + newInstance(Class, int)
        try {
            Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
            getConstructorId.setAccessible(true);
            // The constructor id is looked up once, for Object, and the same id is passed for
            // every class c.
            final int constructorId = (Integer) getConstructorId.invoke(null, Object.class);
            final Method newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, int.class);
            newInstance.setAccessible(true);
            return new UnsafeAllocator() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T newInstance(Class<T> c) throws Exception {
                    return (T) newInstance.invoke(null, c, constructorId);
                }
            };
        } catch (Exception ignored) {
        }

        // Older Android: ObjectInputStream.newInstance(Class, Class)
        try {
            final Method newInstance = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
            newInstance.setAccessible(true);
            return new UnsafeAllocator() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T newInstance(Class<T> c) throws Exception {
                    // Object.class is passed as the second class argument for every c.
                    return (T) newInstance.invoke(null, c, Object.class);
                }
            };
        } catch (Exception ignored) {
        }

        // The last resort defers failure to use time, so callers of create() never get null.
        return new UnsafeAllocator() {
            @Override
            public <T> T newInstance(Class<T> c) {
                throw new UnsupportedOperationException("Cannot allocate " + c);
            }
        };
    }
}
