// Stand-in for LitePal's storage engine (org.litepal; no registry serves it): maps model classes to
// SQLite tables through SQLiteOpenHelper. Used by LitePal, FluentQuery and LitePalSupport only.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One table per model class (named after the class), with an {@code id} primary key and a column per
 * field. Lists of Integer or String are kept as JSON array text. All access is serialized on one lock,
 * and argument values always go in as SQL parameters.
 */
public final class Storage {
    /** Quoted strings and identifiers of a caller's where or order clause. */
    private static final Pattern WORD = Pattern.compile("'[^']*'|\"[^\"]*\"|[A-Za-z_][A-Za-z0-9_]*");
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    private static Helper helper;

    private Storage() {
    }

    /** Reads dbname, version and the mapped classes from assets/litepal.xml. */
    public static void initialize(Context context) {
        String name = null;
        int version = 1;
        List<String> mapping = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("dbname")) name = parser.getAttributeValue(null, "value");
                else if (parser.getName().equals("version")) version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                else if (parser.getName().equals("mapping")) mapping.add(parser.getAttributeValue(null, "class"));
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException("cannot read litepal.xml", e);
        }
        synchronized (LOCK) {
            if (helper != null) helper.close();
            helper = new Helper(context.getApplicationContext(), name + ".db", version, mapping);
        }
    }

    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        synchronized (LOCK) {
            String order = orderBy == null ? "\"id\"" : quoteColumns(modelClass, orderBy);
            Cursor cursor = db().query(table(modelClass), null, where(modelClass, conditions), args(conditions),
                    null, null, order, limit);
            List<T> found = new ArrayList<>();
            try {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T object = constructor.newInstance();
                    ((LitePalSupport) object).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                    for (Field field : columns(modelClass)) {
                        read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field, object);
                    }
                    found.add(object);
                }
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IllegalStateException("cannot load " + modelClass.getName(), e);
            } finally {
                cursor.close();
            }
            return found;
        }
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LOCK) {
            return db().delete(table(modelClass), where(modelClass, conditions), args(conditions));
        }
    }

    static boolean save(LitePalSupport object) {
        synchronized (LOCK) {
            String table = table(object.getClass());
            ContentValues values = values(object);
            if (object.id > 0
                    && db().update(table, values, "\"id\" = ?", new String[]{String.valueOf(object.id)}) > 0) {
                return true;
            }
            long id = db().insert(table, null, values);
            if (id == -1) return false;
            object.id = id;
            return true;
        }
    }

    static boolean saveOrUpdate(LitePalSupport object, String[] conditions) {
        if (conditions == null || conditions.length == 0) return save(object);
        synchronized (LOCK) {
            Class<?> modelClass = object.getClass();
            String where = where(modelClass, conditions);
            Cursor cursor = db().query(table(modelClass), new String[]{"\"id\""}, where, args(conditions),
                    null, null, "\"id\"", "1");
            long id;
            try {
                id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
            if (id == 0) return save(object);
            db().update(table(modelClass), values(object), where, args(conditions));
            object.id = id;
            return true;
        }
    }

    static int delete(LitePalSupport object) {
        synchronized (LOCK) {
            if (object.id <= 0) return 0;
            int rows = db().delete(table(object.getClass()), "\"id\" = ?", new String[]{String.valueOf(object.id)});
            object.id = 0;
            return rows;
        }
    }

    private static SQLiteDatabase db() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize was not called");
        return helper.getWritableDatabase();
    }

    private static String table(Class<?> modelClass) {
        return '"' + modelClass.getSimpleName() + '"';
    }

    private static String createTable(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field));
        }
        return sql.append(')').toString();
    }

    /** The stored fields of a model class and its superclasses below LitePalSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = COLUMNS.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || sqlType(field) == null) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            COLUMNS.put(modelClass, fields);
        }
        return fields;
    }

    /** @return the column type of a field, or null when the field is not stored */
    private static String sqlType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) return "TEXT";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        if (type.isPrimitive() && type != char.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class) return "INTEGER";
        Type element = elementType(field);
        if ((type == List.class || type == ArrayList.class) && (element == Integer.class || element == String.class)) {
            return "TEXT";
        }
        return null;
    }

    private static Type elementType(Field field) {
        Type generic = field.getGenericType();
        return generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
    }

    /** The fields of a model object, keyed by quoted column name (the keys go into the SQL as they are). */
    private static ContentValues values(LitePalSupport object) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(object.getClass())) {
                String column = '"' + field.getName() + '"';
                Object value = field.get(object);
                if (value == null) values.putNull(column);
                else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                else if (value instanceof Float || value instanceof Double) values.put(column, ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(column, ((Number) value).longValue());
                else if (value instanceof List) values.put(column, new JSONArray((List<?>) value).toString());
                else values.put(column, (String) value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void read(Cursor cursor, int index, Field field, Object object)
            throws IllegalAccessException, JSONException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) field.set(object, null);
            return;
        }
        Object value;
        if (type == int.class || type == Integer.class) value = cursor.getInt(index);
        else if (type == long.class || type == Long.class) value = cursor.getLong(index);
        else if (type == short.class || type == Short.class) value = cursor.getShort(index);
        else if (type == byte.class || type == Byte.class) value = (byte) cursor.getInt(index);
        else if (type == boolean.class || type == Boolean.class) value = cursor.getInt(index) != 0;
        else if (type == float.class || type == Float.class) value = cursor.getFloat(index);
        else if (type == double.class || type == Double.class) value = cursor.getDouble(index);
        else if (type == String.class) value = cursor.getString(index);
        else {
            JSONArray array = new JSONArray(cursor.getString(index));
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(elementType(field) == Integer.class ? (Object) array.getInt(i) : array.getString(i));
            }
            value = list;
        }
        field.set(object, value);
    }

    private static String where(Class<?> modelClass, String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : quoteColumns(modelClass, conditions[0]);
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Quotes the words of a caller's clause that name columns of the table (a column may be called "index"). */
    private static String quoteColumns(Class<?> modelClass, String clause) {
        Set<String> names = new HashSet<>();
        names.add("id");
        for (Field field : columns(modelClass)) names.add(field.getName().toLowerCase(Locale.ROOT));
        Matcher matcher = WORD.matcher(clause);
        StringBuffer quoted = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group();
            String replacement = names.contains(word.toLowerCase(Locale.ROOT)) ? '"' + word + '"' : word;
            matcher.appendReplacement(quoted, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(quoted);
        return quoted.toString();
    }

    /** Opens the configured database and creates the mapped tables that do not exist yet. */
    private static class Helper extends SQLiteOpenHelper {
        private final List<String> mapping;

        Helper(Context context, String name, int version, List<String> mapping) {
            super(context, name, null, version);
            this.mapping = mapping;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * The schema stays as it is when the version in litepal.xml rises, and onOpen's CREATE
         * TABLE IF NOT EXISTS only adds missing tables. Real LitePal instead alters the existing
         * tables to match the mapped classes. Here a field added to a model that already has a
         * table gets no column, and find then throws from getColumnIndexOrThrow.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            for (String className : mapping) {
                try {
                    db.execSQL(createTable(Class.forName(className)));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
                }
            }
        }
    }
}
