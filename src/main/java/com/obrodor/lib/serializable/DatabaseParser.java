/*
 * Maps objects to and from Android database rows by reflection. save turns an object's fields into
 * ContentValues, and read fills a new instance from the cursor's current row. Both skip static
 * fields and fields marked DbIgnore, and use the DbKey name, or else the field name, as the
 * column. int, boolean, long, double, float and short map to matching column values, with booleans
 * stored as 1 or 0. Strings are stored as text, and other Serializable values go through Java
 * serialization to a blob (object2byte) and back (byte2object).
 */
package com.obrodor.lib.serializable;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.List;

public class DatabaseParser {

	/**
	 * The cursor must already be positioned on a row; the result is null if any exception escapes
	 * the mapping, and a field whose column is missing is left as the allocated instance had it.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T read(Cursor cursor, Class<T> tClass) {
		try {
			try {
				Constructor<T> declaredConstructor = tClass.getDeclaredConstructor();
				if (!declaredConstructor.isAccessible()) {
					declaredConstructor.setAccessible(true);
				}
				declaredConstructor.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 实例始终由UnsafeAllocator创建
			T t = (T) UnsafeAllocator.create().newInstance(tClass);
			// save takes its fields from the same Parser.filterAllFields call, so both directions
			// walk the same field list and resolve names the same way.
			List<Field> filterAllFields = Parser.filterAllFields(tClass);
			for (int i = 0; i < filterAllFields.size(); i++) {
				Field field = filterAllFields.get(i);
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				DbIgnore ignore = field.getAnnotation(DbIgnore.class);
				if (ignore != null) {// 含有该注解,跳过处理
					continue;
				}
				DbKey key = field.getAnnotation(DbKey.class);
				String name = key != null ? key.name() : field.getName();
				// getColumnIndex gives -1 for an unknown column, so fields without a matching
				// column are skipped instead of failing the whole read.
				if (cursor.getColumnIndex(name) >= 0) {
					Class<?> type = field.getType();
					if (type.isPrimitive()) {
						if (type.getName().equals("int")) {
							field.setInt(t, cursor.getInt(cursor.getColumnIndex(name)));
						} else if (type.getName().equals("boolean")) {
							// save writes true as 1 and false as 0, so any positive value reads as
							// true and zero or a negative value reads as false.
							field.setBoolean(t, cursor.getInt(cursor.getColumnIndex(name)) > 0);
						} else if (type.getName().equals("long")) {
							field.setLong(t, cursor.getLong(cursor.getColumnIndex(name)));
						} else if (type.getName().equals("double")) {
							field.setDouble(t, cursor.getDouble(cursor.getColumnIndex(name)));
						} else if (type.getName().equals("float")) {
							field.setFloat(t, cursor.getFloat(cursor.getColumnIndex(name)));
						} else if (type.getName().equals("short")) {
							field.setShort(t, cursor.getShort(cursor.getColumnIndex(name)));
						}
					} else if (type == String.class) {
						String value = cursor.getString(cursor.getColumnIndex(name));
						// save stores a null String as the text "null" through String.valueOf, so
						// this maps it back to null; a stored literal "null" also comes back as
						// null.
						if ("null".equals(value)) {
							value = null;
						}
						field.set(t, value);
					} else {
						// 序列化对象
						byte[] blob = cursor.getBlob(cursor.getColumnIndex(name));
						// A null blob, or bytes that fail to deserialize, leaves the field
						// unchanged instead of setting it to null.
						Object byte2object = blob != null ? byte2object(blob) : null;
						if (byte2object != null) {
							field.set(t, byte2object);
						}
					}
				}
			}
			return t;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception was caught above, so callers must check for null.
		return null;
	}

	/**
	 * t must not be null, since its runtime class supplies the field list.
	 */
	public static <T> ContentValues save(T t) {
		ContentValues contentValues = new ContentValues();
		List<Field> filterAllFields = Parser.filterAllFields(t.getClass());
		for (int i = 0; i < filterAllFields.size(); i++) {
			Field field = filterAllFields.get(i);
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			DbIgnore ignore = field.getAnnotation(DbIgnore.class);
			if (ignore != null) {// 含有该注解,跳过处理
				continue;
			}
			DbKey key = field.getAnnotation(DbKey.class);
			String name = key != null ? key.name() : field.getName();
			Class<?> type = field.getType();
			try {
				// Primitives other than the six below, and object fields that are neither String
				// nor Serializable, add no entry.
				if (type.isPrimitive()) {
					if (type.getName().equals("int")) {
						contentValues.put(name, field.getInt(t));
					} else if (type.getName().equals("boolean")) {
						contentValues.put(name, field.getBoolean(t) ? 1 : 0);
					} else if (type.getName().equals("long")) {
						contentValues.put(name, field.getLong(t));
					} else if (type.getName().equals("double")) {
						contentValues.put(name, field.getDouble(t));
					} else if (type.getName().equals("float")) {
						contentValues.put(name, field.getFloat(t));
					} else if (type.getName().equals("short")) {
						contentValues.put(name, field.getShort(t));
					}
				} else if (type == String.class) {
					// A null field becomes the text "null" here, which read turns back into null.
					contentValues.put(name, String.valueOf(field.get(t)));
				} else if (Serializable.class.isAssignableFrom(type)) {
					// 序列化对象
					byte[] byteArray = object2byte((Serializable) field.get(t));
					// A null Serializable field adds no entry, so an insert or update leaves that
					// column out instead of clearing it.
					if (byteArray != null) {
						contentValues.put(name, byteArray);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return contentValues;
	}

	/**
	 * Returns null for null input or when serialization throws an IOException, for example on a
	 * non-serializable member object.
	 */
	private static byte[] object2byte(Serializable serializable) {
		if (serializable == null) {
			return null;
		}
		byte[] byteArray = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutput output = null;
		try {
			output = new ObjectOutputStream(byteArrayOutputStream);
			output.writeObject(serializable);
			// Flushing before toByteArray pushes bytes still buffered in the object stream into
			// the array, so the blob is complete.
			output.flush();
			byteArray = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}

	/**
	 * Reverses object2byte; returns null on null input, a read error or a class that cannot be
	 * found.
	 */
	private static Object byte2object(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		Object object = null;
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		ObjectInput input = null;
		try {
			input = new ObjectInputStream(byteArrayInputStream);
			object = input.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				byteArrayInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
