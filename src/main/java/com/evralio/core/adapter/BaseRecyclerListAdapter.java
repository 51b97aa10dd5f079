/*
 * Generic RecyclerView adapter that inflates every row from one layout and hands each row's
 * holder, item and position to the subclass's getView. The data list is held by reference, so
 * callers edit it and then call the notify methods.
 */
package com.evralio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.core.logger.MLog;

import java.util.List;

/**
 * 封装RecyclerView.Adapter，条目布局由构造参数传入，子类只需在getView()中填充数据
 */
public abstract class BaseRecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerViewHoler> {

    protected List<T> mData = null;
    protected Context mContext = null;
    protected int mLayoutId = 0;

    public BaseRecyclerListAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mData = data;
    }

    @Override
    public RecyclerViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row gets the parent's layout params without being added;
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new RecyclerViewHoler(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHoler holder, int position) {
        try {
            // An exception from getView is only logged, so that row keeps whatever a recycled
            // holder showed before.
            getView(holder, mData.get(position), position);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return mData == null ? 0 : mData.size();
    }

    /**
     * 继承BaseRecyclerListAdapter之后需要实现此方法
     */
    public abstract void getView(RecyclerViewHoler holder, T item, int position) throws Exception;

    protected void exception(Exception e) {
        MLog.e("yyg", "Adapter有异常:" + e.getMessage());
        e.printStackTrace();
    }
}
