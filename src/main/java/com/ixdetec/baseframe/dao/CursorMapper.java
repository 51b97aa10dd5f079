/*
 * Turns the row a Cursor is currently on into a new instance of an entity class, using the column
 * metadata that TableInfo holds for that class. Row values are read as strings and passed to each
 * column's setter. Relation fields receive lazy loaders that keep the SqliteDao for later queries.
 */
package com.ixdetec.baseframe.dao;

import android.database.Cursor;

import com.ixdetec.baseframe.dao.table.ColumnInfo;
import com.ixdetec.baseframe.dao.table.CollectionInfo;
import com.ixdetec.baseframe.dao.table.LinkInfo;
import com.ixdetec.baseframe.dao.table.TableInfo;

public class CursorMapper {

    /**
     * Does not move the cursor, so the caller must position it first. Returns null when the cursor
     * is null, when it has no columns, or when any step throws, such as a class without an
     * accessible no-argument constructor.
     */
    public static <T> T fromCursor(Cursor cursor, Class<T> clazz,
                                   SqliteDao finalDb) {
        if (null != cursor) {
            try {
                TableInfo tableInfo = TableInfo.get(clazz);
                int columnCount = cursor.getColumnCount();
                if (columnCount > 0) {
                    T entitiy = clazz.newInstance();
                    for (int i = 0; i < columnCount; i++) {
                        // columnName or aliasName
                        String columnName = cursor.getColumnName(i);
                        ColumnInfo columnInfo = tableInfo.columnInfos.get(
                                columnName);
                        // The primary key is tried only when no ordinary column matches the name;
                        // a result column known to neither is skipped.
                        if (null != columnInfo) {
                            String value = cursor.getString(i);
                            columnInfo.setValue(entitiy, value);
                        } else if (tableInfo.getPrimaryKey().getColumnName()
                                .equals(columnName)) {
                            tableInfo.getPrimaryKey().setValue(entitiy,
                                    cursor.getString(i));
                        }
                    }
                    for (LinkInfo linkInfo : tableInfo.linkInfos.values()) {
                        // Only relations whose loader class is exactly LazyOneLoader get a value
                        // here; the others keep the new instance's defaults.
                        if (linkInfo.getLoaderClass() == LazyOneLoader.class) {
                            linkInfo.setValue(entitiy, new LazyOneLoader(
                                    entitiy, clazz, linkInfo.getForeignKey(),
                                    finalDb));
                        }
                    }
                    for (CollectionInfo collectionInfo : tableInfo
                            .collectionInfos.values()) {
                        if (collectionInfo.getLoaderClass() == LazyManyLoader.class) {
                            collectionInfo.setValue(entitiy,
                                    new LazyManyLoader(entitiy, clazz,
                                            collectionInfo.getForeignKey(),
                                            finalDb));
                        }
                    }
                    return entitiy;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
