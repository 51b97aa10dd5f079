/*
 * Wraps one RecyclerView item view and caches its child views by id, so repeated lookups during
 * binding skip findViewById. Each setter fetches the child through getView, casts it to the
 * expected widget type, changes it and returns this, so calls can be chained. Image URLs are
 * handed to GlideImageLoaderUtils together with the stored context.
 */
package com.evralio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;

/**
 *
 *RecylerView.Adapter中不在使用ViewHoler，而是使用继承此类【RecyclerViewHoler】
 * 在此类中RecylerView.Adapter中createViewHolder()方法返回this即可，
 * 该类作用和ViewHoler一样，可以通过该类找到这个View，并进行一系列操作。
 * 这个是一个核心工具类，
 *
 */
public class RecyclerViewHoler extends RecyclerView.ViewHolder
{

    private View mConvertView;
    private Context mContext = null;

    // 将要对内部子View进行操作，首先将子View存入该SparseArray中以便于其他方法操作
    private SparseArray<View> mViews = new SparseArray<View>();

    // RecylerView.Adapter中的createViewHolder()方法需要返回这个类的实例
    public RecyclerViewHoler(Context context, View convertView) {
        super(convertView);
        mConvertView = convertView;
        mContext = context;
    }

    /**
     * 无论如何，返回子View的唯一方法，通过该方法找到子View，若SparseArray中已经存在，直接调用该子View，
     * 若SparseArray中不存在，则通过id直接找到这个View，并把它放到该SparseArray中，方便以后调用
     *
     * @param viewId
     *            子VIew对应的id
     * @return 返回id对应的View
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A missing id yields null, and that null is stored too; the next call sees null again
            // and searches once more.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong type fails with ClassCastException where the result
        // is assigned, for example in setText when the id names an ImageView.
        return (T) view;
    }

    /**
     * 设置TextView的值
     */
    public RecyclerViewHoler setText(int viewId, String text) throws Exception{
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewHoler setText(int viewId, CharSequence text) throws Exception{
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewHoler setText(int viewId, Spannable text) throws Exception{
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewHoler setImage(int viewId, int resId) throws Exception{
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public RecyclerViewHoler setImage(int viewId, String url) throws Exception{
        ImageView view = getView(viewId);
        // The URL is stored as the view's tag before loading starts, so anything reading the tag
        // later sees the URL last requested for this recycled view.
        view.setTag(url);
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext,view ,url);
        return this;
    }

    /**
     *控制控件显示或隐藏
     */
    public RecyclerViewHoler setGone(int viewId) throws Exception{
        // GONE frees the view's layout space, while setInvisible below keeps it.
        getView(viewId).setVisibility(View.GONE);
        return this;
    }
    public RecyclerViewHoler setInvisible(int viewId) throws Exception{
        getView(viewId).setVisibility(View.INVISIBLE);
        return this;
    }
    public RecyclerViewHoler setVisible(int viewId) throws Exception{
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }
    
}
