/*
 * Pairs a SQL string with its bind arguments. SqlBuilder adds the arguments in the same
 * left-to-right order as the ? placeholders, and the SQL text may be set before or after them.
 */
package com.ixdetec.baseframe.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * sql语句及其 ? 占位符对应的参数
 */
public class SqlInfo {
    private String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void addBindArg(Object arg) {
        bindArgs.add(arg);
    }

    public Object[] getBindArgs() {
        // ArrayList.toArray returns a new array, so a caller who changes the result does not
        // affect this object.
        return bindArgs.toArray();
    }
}
