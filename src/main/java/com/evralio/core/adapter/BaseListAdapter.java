/*
 * Supplies list rows for an Android list widget from a list of items and one row layout. getView
 * gets a ViewHolder for the row through ViewHolder.get, passes it with the item to the subclass's
 * getViews, and returns the holder's root view. Any exception thrown while filling is sent to
 * exception.
 */
package com.evralio.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evralio.core.logger.MLog;

import java.util.List;

/**
 *
 *封装BaseAdapter，只用泛型传递你的T，不用在定义取ViewHolder的方法；
 *BaseListAdapter封装了ViewHolder的get方式和缓存，有需求的话可以在getViews()方法中使用
 */

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, so later changes to the caller's list show once the adapter is notified.
     */
    protected List<T> mData = null;
    protected Context mContext = null;
    protected int mLayoutId = 0;

    public BaseListAdapter(final Context context, final List<T> data, final int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows instead of failing on
        // size().
        if (mData != null && !mData.isEmpty()) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    /**
     * 固定写法
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception from filling the row is logged and swallowed; the row's view is still
        // returned, so the list never gets null.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        try {
            getViews(viewHolder, getItem(position),position);
        } catch (Exception e) {
            exception(e);
        }
        return viewHolder.getConvertView();
    }

    /**
     * 接口，继承BaseListAdapter之后需要实现此方法
     *
     * @param viewHolder
     * @param item
     * @param position
     */
    public abstract void getViews(ViewHolder viewHolder, T item, int position) throws Exception;

    /**
     * Subclasses may override this to change how fill errors are reported; the default logs the
     * message and prints the stack trace.
     */
    protected void exception(Exception e){
        MLog.e("yyg","Adapter有异常:"+e.getMessage());
        e.printStackTrace();
    }

}
