/*
 * ListView-style holder that reuses the view lookup methods of RecyclerViewHoler. get inflates a
 * row and stores the holder as the row view's tag; later calls return the tag found on the
 * recycled convertView.
 */
package com.evralio.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * BaseListAdapter 使用的 ViewHolder：查找和操作子View的方法都来自 RecyclerViewHoler，
 * 实例以 tag 的方式存放在 convertView 上，复用 convertView 时直接取出。
 */
public class ViewHolder extends RecyclerViewHoler {

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
        itemView.setTag(this);
    }

    /**
     * convertView 为空时加载新的条目布局，否则取出其中缓存的 ViewHolder
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A convertView carrying a different kind of tag is not reused, and a new row is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    /**
     * The adapter must return this view so the holder tag travels with the recycled row.
     */
    public View getConvertView() {
        return itemView;
    }
}
