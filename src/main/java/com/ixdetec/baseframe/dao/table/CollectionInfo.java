/*
 * Records a LazyManyLoader-typed field. The ColumnInfo constructor makes the field accessible, and
 * the field name doubles as the foreign-key name.
 */
package com.ixdetec.baseframe.dao.table;

import java.lang.reflect.Field;

/**
 * 一对多关联字段（字段类型为 LazyManyLoader），不存为列，查询时放入延迟加载器
 */
public class CollectionInfo extends ColumnInfo {
    private final String foreignKey;

    public CollectionInfo(Field field) {
        super(field.getName(), field);
        this.foreignKey = field.getName();
    }

    /**
     * 外键列名（取字段名）
     */
    public String getForeignKey() {
        return foreignKey;
    }

    /**
     * This is always LazyManyLoader.class, because TableInfo creates this object only for fields
     * of exactly that type.
     */
    public Class<?> getLoaderClass() {
        return getField().getType();
    }
}
