/*
 * Maps a class to its table name. For example, com.a.User becomes com_a_User.
 */
package com.ixdetec.baseframe.dao.table;

/**
 * 实体类对应的表名：类的全名，'.' 换成 '_'
 */
public final class TableName {

    private TableName() {
    }

    public static String get(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }
}
