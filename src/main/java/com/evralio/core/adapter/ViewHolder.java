package com.evralio.core.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * BaseListAdapter 使用的通用 ViewHolder，和 RecyclerViewHoler 一样，通过它找到并缓存条目中的子View。
 * 实例以 tag 的方式存放在 convertView 上，复用 convertView 时直接取出。
 */
public class ViewHolder {

    private View mConvertView;

    // 将要对内部子View进行操作，首先将子View存入该SparseArray中以便于其他方法操作
    private SparseArray<View> mViews = new SparseArray<View>();

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * convertView 为空时加载新的条目布局，否则取出其中缓存的 ViewHolder
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过id找到子View，找过的View缓存在SparseArray中
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置TextView的值
     */
    public ViewHolder setText(int viewId, String text) throws Exception {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     *控制控件显示或隐藏
     */
    public ViewHolder setGone(int viewId) throws Exception {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }

    public ViewHolder setVisible(int viewId) throws Exception {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }
}
