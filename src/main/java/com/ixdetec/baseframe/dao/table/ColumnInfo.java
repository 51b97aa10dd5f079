/*
 * Links one entity field to one SQLite column and converts values in both directions. getValue
 * turns field contents into bindable values: Date becomes its millisecond time and Character
 * becomes a String. setValue turns values that arrive as Strings back into the field's own type.
 * getSqlType maps the same types to the column types that SqlBuilder declares, so stored values
 * and declared columns stay consistent.
 */
package com.ixdetec.baseframe.dao.table;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 字段与列的对应关系（列名即字段名）
 */
public class ColumnInfo {
    private final String columnName;
    /** 隐式主键 _id 没有对应字段，为 null */
    private final Field field;

    public ColumnInfo(String columnName, Field field) {
        this.columnName = columnName;
        // A null field stands for the implicit key. getValue and setValue then do nothing for it,
        // and getSqlType treats it as long.
        this.field = field;
        if (field != null) {
            // The accessible flag is set once here, so the later reflective get and set calls also
            // work on private fields.
            field.setAccessible(true);
        }
    }

    public String getColumnName() {
        return columnName;
    }

    public Field getField() {
        return field;
    }

    /**
     * 是否是能存为一列的类型：基本类型及其包装类、String、Date
     */
    public static boolean isSupported(Class<?> type) {
        // Number.isAssignableFrom admits every Number subclass, not only the wrapper types.
        // convert, however, returns null for any type it does not list.
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type == Character.class || type == String.class || type == Date.class;
    }

    /**
     * 建表时的列类型
     */
    public String getSqlType() {
        Class<?> type = field == null ? long.class : field.getType();
        // Date and boolean are not listed here and fall through to INTEGER. This matches getValue,
        // which stores a Date as its Long millisecond value.
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    /**
     * 取出字段值，转成可绑定到sql参数的值（Date 存毫秒数，char 存字符串）
     */
    public Object getValue(Object entity) {
        if (field == null || entity == null) {
            return null;
        }
        try {
            Object value = field.get(entity);
            // A Date is converted to a long here, and convert turns it back with new Date(l), so
            // the round trip keeps millisecond precision.
            if (value instanceof Date) {
                return ((Date) value).getTime();
            }
            if (value instanceof Character) {
                return value.toString();
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 给实体的字段赋值；字符串（游标读出的值）按字段类型转换，null 不改基本类型字段
     */
    public void setValue(Object entity, Object value) {
        if (field == null || entity == null) {
            return;
        }
        Class<?> type = field.getType();
        try {
            if (value == null) {
                // A primitive field cannot hold null, so a null value leaves such a field
                // unchanged rather than failing.
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (value instanceof String && type != String.class) {
                Object converted = convert((String) value, type);
                // A null result from convert, such as an empty string for an int, skips primitive
                // fields but clears wrapper fields to null.
                if (converted != null || !type.isPrimitive()) {
                    field.set(entity, converted);
                }
            } else {
                field.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object convert(String s, Class<?> type) {
        if (type == char.class || type == Character.class) {
            // Only the first character is kept, and an empty string gives null.
            return s.length() > 0 ? s.charAt(0) : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only "1" or any case of "true" gives true. Everything else, including an empty
            // string, gives false.
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        // A blank string is treated as "no value" for the numeric and Date types. It is checked
        // after the char and boolean cases because those treat a blank string differently.
        if (s.trim().length() == 0) {
            return null;
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(s);
        }
        long l;
        try {
            l = Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            // A string that is not a whole number is parsed as a double and cut toward zero. For
            // example, "12.9" for an int field gives 12. A non-numeric string throws
            // NumberFormatException from here.
            l = (long) Double.parseDouble(s);
        }
        if (type == int.class || type == Integer.class) {
            // These narrowing casts wrap around when a value is out of range. For example, "300"
            // for a byte field gives 44.
            return (int) l;
        }
        if (type == long.class || type == Long.class) {
            return l;
        }
        if (type == short.class || type == Short.class) {
            return (short) l;
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) l;
        }
        if (type == Date.class) {
            return new Date(l);
        }
        return null;
    }
}
