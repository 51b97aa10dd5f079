/*
 * Reflects over an entity class once and caches the result per class. get is the entry point that
 * SqlBuilder calls for every statement. create sorts each field into exactly one role: primary
 * key, plain column, link or collection, or no role at all. The maps are filled only during create
 * and are read afterwards. checked is the only mutable state, a flag that callers set once the
 * table is known to exist in the database.
 */
package com.ixdetec.baseframe.dao.table;

import com.ixdetec.baseframe.dao.LazyManyLoader;
import com.ixdetec.baseframe.dao.LazyOneLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体类的表信息（反射得出，按类缓存）。
 * 主键：名为 id 或 _id 的字段；没有时用隐式自增列 _id。
 * 普通列：非 static、非 transient 的基本类型/包装类/String/Date 字段，列名即字段名（含父类字段）。
 */
public class TableInfo {
    /**
     * The cache is keyed by Class, so a subclass gets its own entry and its own table name even
     * when it shares fields with its parent.
     */
    private static final Map<Class<?>, TableInfo> tables = new ConcurrentHashMap<Class<?>, TableInfo>();

    /** 普通列（不含主键），按列名 */
    public final Map<String, ColumnInfo> columnInfos = new LinkedHashMap<String, ColumnInfo>();
    /** 多对一关联字段 */
    public final Map<String, LinkInfo> linkInfos = new LinkedHashMap<String, LinkInfo>();
    /** 一对多关联字段 */
    public final Map<String, CollectionInfo> collectionInfos = new LinkedHashMap<String, CollectionInfo>();

    private String tableName;
    private ColumnInfo primaryKey;
    /** 已确认数据库中存在此表 */
    private volatile boolean checked;

    private TableInfo() {
    }

    public static TableInfo get(Class<?> clazz) {
        // A null class is rejected with a RuntimeException rather than being passed on to
        // reflection.
        if (clazz == null) {
            throw new RuntimeException("table info get error, because the clazz is null");
        }
        TableInfo info = tables.get(clazz);
        // The lookup and the put are two separate map calls, so two threads can each call create
        // for the same class. The second put replaces the first entry.
        if (info == null) {
            info = create(clazz);
            tables.put(clazz, info);
        }
        return info;
    }

    private static TableInfo create(Class<?> clazz) {
        TableInfo info = new TableInfo();
        info.tableName = TableName.get(clazz);
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        // Superclass fields are added first. A subclass field with the same name replaces that
        // entry in the LinkedHashMap but keeps the parent's position, so its column keeps the
        // parent's place in the column order.
        Collections.reverse(hierarchy);
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer object, are
                // skipped together with static and transient fields.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    fields.put(f.getName(), f);
                }
            }
        }
        // If a field named id exists, _id is not looked up at all, even when id has an unsupported
        // type.
        Field idField = fields.containsKey("id") ? fields.get("id") : fields.get("_id");
        // An unsupported id type, such as a List, falls back to the implicit _id column.
        if (idField != null && !ColumnInfo.isSupported(idField.getType())) {
            idField = null;
        }
        info.primaryKey = idField != null ? new ColumnInfo(idField.getName(), idField)
                : new ColumnInfo("_id", null);
        for (Field f : fields.values()) {
            Class<?> type = f.getType();
            // With the implicit key, a field that is itself named _id is skipped by name, so the
            // table never gets two _id columns.
            if (f == idField || f.getName().equals(info.primaryKey.getColumnName())) {
                continue;
            }
            // Loader types are compared exactly, so subclasses of the loader classes are not
            // recognised. A field of any other unsupported type gets no role and is ignored.
            if (type == LazyOneLoader.class) {
                info.linkInfos.put(f.getName(), new LinkInfo(f));
            } else if (type == LazyManyLoader.class) {
                info.collectionInfos.put(f.getName(), new CollectionInfo(f));
            } else if (ColumnInfo.isSupported(type)) {
                info.columnInfos.put(f.getName(), new ColumnInfo(f.getName(), f));
            }
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    public ColumnInfo getPrimaryKey() {
        return primaryKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
