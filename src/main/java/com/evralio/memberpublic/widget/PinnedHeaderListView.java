package com.evralio.memberpublic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表，顶部固定显示当前分组的标题；下一组到达时标题被推上去。
 * 标题内容和状态由实现 PinnedHeaderAdapter 的 adapter 提供，滚动时调用 controlPinnedHeader。
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        /** 隐藏 */
        int PINNED_HEADER_GONE = 0;
        /** 固定显示 */
        int PINNED_HEADER_VISIBLE = 1;
        /** 被下一组推上去 */
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 设置固定在顶部的标题 View（不加入列表） */
    public void setPinnedHeader(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            if (mHeaderView.getLayoutParams() == null) {
                mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        controlPinnedHeader(getFirstVisiblePosition());
    }

    /**
     * 按第一个可见项的位置更新标题：内容、透明度和上推的位置
     */
    public void controlPinnedHeader(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                layoutHeader(0);
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View first = getChildAt(0);
                if (first == null) {
                    mHeaderViewVisible = false;
                    break;
                }
                int bottom = first.getBottom();
                int y = 0;
                int alpha = MAX_ALPHA;
                if (bottom < mHeaderViewHeight) {
                    y = bottom - mHeaderViewHeight;
                    alpha = MAX_ALPHA * (mHeaderViewHeight + y) / Math.max(1, mHeaderViewHeight);
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                layoutHeader(y);
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
        invalidate();
    }

    /** 标题不在 View 树中，内容改变后需自行测量、布局 */
    private void layoutHeader(int y) {
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeaderViewHeight, MeasureSpec.EXACTLY));
        mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            canvas.save();
            canvas.translate(0, mHeaderView.getTop());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }
}
