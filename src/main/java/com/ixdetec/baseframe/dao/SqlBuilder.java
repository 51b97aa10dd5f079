/*
 * Turns the column layout that TableInfo derives for an entity class into SQLite statements.
 * CREATE, SELECT and the id- or where-based DELETE are returned as plain strings. Insert, update
 * and entity delete return a SqlInfo, whose bind arguments are added in the same order as their ?
 * placeholders. The rule that decides whether an entity already has a key lives in idValue, and
 * insert, update and delete all share it. Only columnInfos is used, so link and collection fields
 * never appear in any statement.
 */
package com.ixdetec.baseframe.dao;

import com.ixdetec.baseframe.dao.table.ColumnInfo;
import com.ixdetec.baseframe.dao.table.TableInfo;

/**
 * 根据实体类生成sql语句；实体的值都以 ? 参数传入
 */
public class SqlBuilder {

    private SqlBuilder() {
    }

    /**
     * 建表语句；整数主键自增
     */
    public static String createTable(Class<?> clazz) {
        // Both the primary key and the column list come from the cached TableInfo. An implicit _id
        // key reports INTEGER, so a class without an id field still gets an autoincrement key.
        TableInfo table = TableInfo.get(clazz);
        ColumnInfo id = table.getPrimaryKey();
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sb.append(table.getTableName()).append(" (").append(id.getColumnName());
        // For example, a class com.a.B with fields int id and String name gives "CREATE TABLE IF
        // NOT EXISTS com_a_B (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)". Any non-INTEGER
        // key, such as TEXT, is a plain primary key.
        if ("INTEGER".equals(id.getSqlType())) {
            sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sb.append(' ').append(id.getSqlType()).append(" PRIMARY KEY");
        }
        // columnInfos never contains the key, so the key column is not declared twice. Its
        // LinkedHashMap order fixes the column order of the table.
        for (ColumnInfo column : table.columnInfos.values()) {
            sb.append(", ").append(column.getColumnName()).append(' ').append(column.getSqlType());
        }
        return sb.append(')').toString();
    }

    /**
     * 插入语句；自增主键为 null 或 0 时不插入主键，由数据库生成
     */
    public static SqlInfo insert(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        SqlInfo info = new SqlInfo();
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // When idValue is null, the key column is left out, which lets SQLite assign an
        // autoincrement value.
        Object id = idValue(table, entity);
        if (id != null) {
            columns.append(table.getPrimaryKey().getColumnName());
            values.append('?');
            info.addBindArg(id);
        }
        for (ColumnInfo column : table.columnInfos.values()) {
            // The comma goes before every item except the first, whether the first item is the key
            // or a column. Checking the builder's length covers both cases.
            if (columns.length() > 0) {
                columns.append(',');
                values.append(',');
            }
            columns.append(column.getColumnName());
            values.append('?');
            info.addBindArg(column.getValue(entity));
        }
        // If there is neither a key value nor any column, a column list of "()" would be invalid,
        // so DEFAULT VALUES is used instead.
        if (columns.length() == 0) {
            info.setSql("INSERT INTO " + table.getTableName() + " DEFAULT VALUES");
        } else {
            // For example, an entity with id 0 and name "a" gives "INSERT INTO T (name) VALUES
            // (?)" with the arguments ["a"].
            info.setSql("INSERT INTO " + table.getTableName() + " (" + columns + ") VALUES (" + values + ")");
        }
        return info;
    }

    /**
     * 按主键更新全部列；没有主键值时返回 null
     */
    public static SqlInfo update(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        Object id = idValue(table, entity);
        // With no key value, no row can be targeted. With no columns, the SET list would be empty.
        // Callers must handle the null return in both cases.
        if (id == null || table.columnInfos.isEmpty()) {
            return null;
        }
        SqlInfo info = new SqlInfo();
        StringBuilder sb = new StringBuilder("UPDATE ").append(table.getTableName()).append(" SET ");
        boolean first = true;
        for (ColumnInfo column : table.columnInfos.values()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(column.getColumnName()).append("=?");
            // Null field values are bound as they are, so an update also writes NULLs.
            info.addBindArg(column.getValue(entity));
        }
        sb.append(" WHERE ").append(table.getPrimaryKey().getColumnName()).append("=?");
        // The key argument is added last because its ? comes after all the SET placeholders.
        info.addBindArg(id);
        info.setSql(sb.toString());
        return info;
    }

    /**
     * 按主键删除；没有主键值时删除各列值都相同的行；表没有任何列时返回 null
     */
    public static SqlInfo delete(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        SqlInfo info = new SqlInfo();
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(table.getTableName()).append(" WHERE ");
        Object id = idValue(table, entity);
        if (id != null) {
            sb.append(table.getPrimaryKey().getColumnName()).append("=?");
            info.addBindArg(id);
        } else {
            // The fallback match needs at least one column, otherwise "WHERE" would be left with
            // nothing after it.
            if (table.columnInfos.isEmpty()) {
                return null;
            }
            boolean first = true;
            for (ColumnInfo column : table.columnInfos.values()) {
                if (!first) {
                    sb.append(" AND ");
                }
                first = false;
                Object value = column.getValue(entity);
                // "col=?" bound to null never matches in SQL, so null fields become IS NULL and
                // get no bind argument. For example, name=null and age=3 give "name IS NULL AND
                // age=?" with the arguments [3].
                if (value == null) {
                    sb.append(column.getColumnName()).append(" IS NULL");
                } else {
                    sb.append(column.getColumnName()).append("=?");
                    info.addBindArg(value);
                }
            }
        }
        info.setSql(sb.toString());
        return info;
    }

    public static String deleteWhere(Class<?> clazz, String whereCause) {
        // whereCause is appended as given, without bind arguments. A null or blank clause deletes
        // every row of the table.
        return "DELETE FROM " + TableInfo.get(clazz).getTableName() + where(whereCause);
    }

    public static String deleteById(Class<?> clazz, int id) {
        TableInfo table = TableInfo.get(clazz);
        // The int id is concatenated directly into the text, so the result has no bind arguments.
        return "DELETE FROM " + table.getTableName() + " WHERE "
                + table.getPrimaryKey().getColumnName() + "=" + id;
    }

    public static String selectAll(Class<?> clazz) {
        return "SELECT * FROM " + TableInfo.get(clazz).getTableName();
    }

    public static String selectWhere(Class<?> clazz, String whereCause) {
        // A null or blank clause gives the same result as selectAll.
        return selectAll(clazz) + where(whereCause);
    }

    public static String selectById(Class<?> clazz, int id) {
        TableInfo table = TableInfo.get(clazz);
        return "SELECT * FROM " + table.getTableName() + " WHERE "
                + table.getPrimaryKey().getColumnName() + "=" + id;
    }

    private static String where(String whereCause) {
        // Trimming means a clause of only spaces also counts as empty.
        return whereCause == null || whereCause.trim().length() == 0 ? "" : " WHERE " + whereCause;
    }

    /**
     * 主键值；隐式主键、null、自增主键为 0 时视为没有
     */
    private static Object idValue(TableInfo table, Object entity) {
        ColumnInfo id = table.getPrimaryKey();
        // An implicit _id key has no field, so getValue returns null here.
        Object value = id.getValue(entity);
        // The zero check applies only to numeric values of an INTEGER key. For example, a Long 0
        // means "not yet stored", while a String key "0" is kept as a real value.
        if (value instanceof Number && "INTEGER".equals(id.getSqlType())
                && ((Number) value).longValue() == 0) {
            return null;
        }
        return value;
    }
}
