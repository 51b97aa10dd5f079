/*
 * Only stores its four constructor arguments, all final. TableInfo recognises fields of exactly
 * this type and records them as CollectionInfo, so such fields never become table columns.
 */
package com.ixdetec.baseframe.dao;

/**
 * 一对多关联的延迟加载器：记住所属对象、其类、外键列名和数据库，关联列表在用到时才查询
 */
public class LazyManyLoader {
    private final Object ownerEntity;
    private final Class<?> ownerClazz;
    private final String foreignKey;
    private final SqliteDao db;

    public LazyManyLoader(Object ownerEntity, Class<?> ownerClazz, String foreignKey, SqliteDao db) {
        this.ownerEntity = ownerEntity;
        this.ownerClazz = ownerClazz;
        this.foreignKey = foreignKey;
        this.db = db;
    }
}
