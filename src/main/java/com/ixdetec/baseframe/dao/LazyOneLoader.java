/*
 * Only stores its four constructor arguments, all final. TableInfo recognises fields of exactly
 * this type and records them as LinkInfo, so such fields never become table columns.
 */
package com.ixdetec.baseframe.dao;

/**
 * 多对一关联的延迟加载器：记住所属对象、其类、外键列名和数据库，关联对象在用到时才查询
 */
public class LazyOneLoader {
    private final Object ownerEntity;
    private final Class<?> ownerClazz;
    private final String foreignKey;
    private final SqliteDao db;

    public LazyOneLoader(Object ownerEntity, Class<?> ownerClazz, String foreignKey, SqliteDao db) {
        this.ownerEntity = ownerEntity;
        this.ownerClazz = ownerClazz;
        this.foreignKey = foreignKey;
        this.db = db;
    }
}
