/*
 * A ViewPager that never reacts to touch, so its pages change only through code such as
 * setCurrentItem.
 */
package com.evralio.kangs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的页面容器：不能左右滑动切换，只能通过底部导航切换页面
 */
public class HomePageViewPager extends ViewPager {

    public HomePageViewPager(Context context) {
        super(context);
    }

    public HomePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because it never intercepts, touches still reach the child views of the current page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
