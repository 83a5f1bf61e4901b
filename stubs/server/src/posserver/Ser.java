/*
 * Stand-in for: the POS server's side of the app's Java-serialised objects (part of the POS-server replacement).
 * Builds and reads the app's own classes (com.ixvibex.sync.Serial*, com.ixvibex.pos.bills.Conto,
 * com.ixvibex.pos.happy_hour.HappyHours, OperatorList.Operator) by reflection: their constructors read the
 * device's SQLite database, so objects are allocated without a constructor and every field the client reads
 * is set explicitly.
 */
package posserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

final class Ser {

	static final String SYNC = "com.ixvibex.sync.";
	static final Gson GSON = new Gson();
	private static Object unsafe;
	private static java.lang.reflect.Method allocate;

	private Ser() {}

	static Class<?> cls(String name) {
		try {
			return Class.forName(name, true, Ser.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a new instance of the class, without running any of its constructors */
	static Object alloc(Class<?> c) {
		try {
			if (allocate == null) {
				Class<?> u = Class.forName("sun.misc.Unsafe");
				Field f = u.getDeclaredField("theUnsafe");
				f.setAccessible(true);
				unsafe = f.get(null);
				allocate = u.getMethod("allocateInstance", Class.class);
			}
			return allocate.invoke(unsafe, c);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object alloc(String className) {
		return alloc(cls(className));
	}

	/** a new instance built by the class's own no-argument constructor (any visibility) */
	static Object make(String className) {
		try {
			Constructor<?> k = cls(className).getDeclaredConstructor();
			k.setAccessible(true);
			return k.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Field field(Class<?> c, String name) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		throw new IllegalArgumentException(c.getName() + " has no field " + name);
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o.getClass(), name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object get(Object o, String name) {
		try {
			return field(o.getClass(), name).get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static int getInt(Object o, String name) {
		Object v = get(o, name);
		return v == null ? 0 : ((Number) v).intValue();
	}

	static String getStr(Object o, String name) {
		Object v = get(o, name);
		return v == null ? null : v.toString();
	}

	static boolean getBool(Object o, String name) {
		Object v = get(o, name);
		return v != null && (Boolean) v;
	}

	/**
	 * Sets every instance field of o that the JSON object names, converted to the field's own type.
	 * CharSequence fields take a string.
	 */
	static void fill(Object o, JsonObject json) {
		if (json == null)
			return;
		for (Class<?> k = o.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || f.isSynthetic())
					continue;
				JsonElement e = json.get(f.getName());
				if (e == null)
					continue;
				Object v;
				if (f.getType() == CharSequence.class)
					v = e.isJsonNull() ? null : e.getAsString();
				else
					v = GSON.fromJson(e, f.getGenericType());
				f.setAccessible(true);
				try {
					f.set(o, v);
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
	}

	/** sets the enclosing-instance field (this$0) of an inner-class object */
	static void setOuter(Object inner, Object outer) {
		for (Field f : inner.getClass().getDeclaredFields()) {
			if (f.isSynthetic() && f.getName().startsWith("this$")) {
				f.setAccessible(true);
				try {
					f.set(inner, outer);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** a Serial* container (field "items") whose inner item class is itemClass, one item per JSON object */
	static Object list(String outerClass, String itemClass, Iterable<JsonObject> rows, Object... defaults) {
		Object outer = alloc(SYNC + outerClass);
		ArrayList<Object> items = new ArrayList<>();
		for (JsonObject row : rows)
			items.add(item(outer, SYNC + outerClass + "$" + itemClass, row, defaults));
		set(outer, "items", items);
		return outer;
	}

	/** an (inner) item: defaults given as name/value pairs, then the JSON fields, this$0 set to outer */
	static Object item(Object outer, String itemClass, JsonObject row, Object... defaults) {
		Object it = alloc(itemClass);
		setOuter(it, outer);
		for (int i = 0; i + 1 < defaults.length; i += 2)
			set(it, (String) defaults[i], defaults[i + 1]);
		fill(it, row);
		return it;
	}
}
