// Stand-in for xUtils 2 (com.lidroid.xutils), not served: stores annotated entities in SQLite (xUtils.db), values always passed as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table holds every non-static, non-transient String, number or boolean field of the class and its
 * superclasses, named by @Column or else by the field; the field "id" is the auto-increment key.
 */
public class DbUtils {

	/**
	 * Fields of other types, such as Date, short or byte[], are skipped and never stored, whereas
	 * xUtils stores them through its column converters.
	 */
	private static final List<Class<?>> COLUMN_TYPES = Arrays.<Class<?>> asList(String.class, int.class,
			Integer.class, long.class, Long.class, boolean.class, Boolean.class, float.class, Float.class,
			double.class, Double.class);

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Opens a new database handle on every call, where xUtils hands back one shared DbUtils per
	 * database name.
	 */
	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	/** Every row, or null while nothing was ever saved for the class. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			c = db.query(quote(tableName(type)), null, null, null, null, null, null);
			while (c.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field f : fields(type)) {
					int i = c.getColumnIndex(columnName(f));
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public void save(Object entity) throws DbException {
		insert(entity);
	}

	/** Inserts the entity (its own id is not stored) and sets its id field to the new row's id. */
	public boolean saveBindingId(Object entity) throws DbException {
		long rowId = insert(entity);
		try {
			Field id = idField(entity.getClass());
			if (id.getType() == int.class || id.getType() == Integer.class) {
				id.set(entity, (int) rowId);
			} else {
				id.set(entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return true;
	}

	/** Deletes the row with the entity's id. */
	public void delete(Object entity) throws DbException {
		if (!tableExists(entity.getClass())) {
			return;
		}
		try {
			Object id = idField(entity.getClass()).get(entity);
			db.delete(quote(tableName(entity.getClass())), "\"id\"=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		if (tableExists(entityType)) {
			try {
				db.delete(quote(tableName(entityType)), null, null);
			} catch (Exception e) {
				throw new DbException(e);
			}
		}
	}

	private long insert(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			idField(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type)))
					.append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			ContentValues values = new ContentValues();
			for (Field f : fields(type)) {
				String column = columnName(f);
				if ("id".equals(f.getName())) {
					continue;
				}
				Class<?> t = f.getType();
				sql.append(", ").append(quote(column)).append(t == String.class ? " TEXT"
						: t == float.class || t == Float.class || t == double.class || t == Double.class ? " REAL"
								: " INTEGER");
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(column);
				} else if (v instanceof Boolean) {
					values.put(column, (Boolean) v ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(column, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(column, ((Number) v).longValue());
				} else {
					values.put(column, v.toString());
				}
			}
			db.execSQL(sql.append(")").toString());
			return db.insertOrThrow(quote(tableName(type)), null, values);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> type) throws DbException {
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(type) });
			return c.moveToFirst() && c.getInt(0) > 0;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) == 1;
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getDouble(i);
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && COLUMN_TYPES.contains(t)) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field f : fields(type)) {
			if ("id".equals(f.getName())) {
				return f;
			}
		}
		throw new DbException(type.getName() + " has no id field");
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getName().replace('.', '_');
	}

	private static String columnName(Field f) {
		Column column = f.getAnnotation(Column.class);
		return column != null ? column.column() : f.getName();
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
