/*
 * Records a LazyOneLoader-typed field. The ColumnInfo constructor makes the field accessible, and
 * the field name doubles as the foreign-key name.
 */
package com.ixdetec.baseframe.dao.table;

import java.lang.reflect.Field;

/**
 * 多对一关联字段（字段类型为 LazyOneLoader），不存为列，查询时放入延迟加载器
 */
public class LinkInfo extends ColumnInfo {
    private final String foreignKey;

    public LinkInfo(Field field) {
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
     * This is always LazyOneLoader.class, because TableInfo creates this object only for fields of
     * exactly that type.
     */
    public Class<?> getLoaderClass() {
        return getField().getType();
    }
}
