/*
 * A GridView that measures itself to the full height of all its rows, so a ScrollView around it
 * can do the scrolling.
 */
package com.evralio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全部展开、自身不滚动的 GridView，用于 ScrollView 中
 */
public class MenuGridView extends GridView {

    public MenuGridView(Context context) {
        super(context);
    }

    public MenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec stores its size in the low 30 bits, so MAX_VALUE shifted right by two is
        // the largest size it can hold. With AT_MOST, the grid grows to its content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
