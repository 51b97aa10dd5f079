/*
 * Auto-advancing image carousel built on a ViewPager, with one indicator dot per image.
 * Construction inflates the layout, hooks up the page listener and sends a signed request for the
 * image list. The success callback copies the returned models into modelList, and initUI then
 * builds the dots, installs the adapter and starts the timer. A Handler message loop advances the
 * page every SWITCH_TIME, and currentItem is shared between that loop and the page listener.
 * Attaching and detaching the view restart and cancel the pending message, so the loop runs while
 * the view is in a window.
 */
package com.evralio.memberpublic.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.SlideShowViewAdapter;
import com.evralio.memberpublic.bean.ImageArrayBaseModel;
import com.evralio.memberpublic.bean.ImageArrayModel;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限轮播自定义控件
 */
public class SlideShowView extends FrameLayout {

    private ViewPager viewPager;

    private List<View> dotViewsList = new ArrayList<View>();
    /**
     * Next page the timer will show; the handler displays it and then moves it one step forward,
     * wrapping at modelList.size().
     */
    private int currentItem = 0;
    public static final int SWITCH_IMAGE = 0;
    private LinearLayout dotLayout = null;
    private static final long SWITCH_TIME = 10000;// 图片切换时间 单位毫秒
    private Context context;


    private List<ImageArrayModel> modelList = new ArrayList<>();

    /**
     * Each SWITCH_IMAGE message shows currentItem and queues the next one, so one pending message
     * keeps the cycle going; onAttachedToWindow checks hasMessages so it does not start a second
     * chain, which would switch twice per period.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SWITCH_IMAGE:
                    viewPager.setCurrentItem(currentItem);
                    // Example with three images: showing page 2 sets currentItem to (2+1)%3 = 0,
                    // so the next tick wraps back to the first page.
                    currentItem = ++currentItem % modelList.size();// 循环切换
                    handler.sendEmptyMessageDelayed(SWITCH_IMAGE, SWITCH_TIME);
                    break;
            }
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Any failure here, including while building the signed request, is printed rather than
        // thrown, so the view still inflates; only the steps before the failing one take effect.
        try {
            initView();
            initListener();
            getImageArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        // The layout is attached to this FrameLayout, so the findViewById calls below search the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);


    }

    private void initListener() {
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
    }


    /**
     * 开始轮播效果
     */
    private void startPlay() {
        // Page 0 is already visible once the adapter is set, so the counter is advanced before
        // scheduling; starting from 0, the first tick shows page 1. initUI calls this only with a
        // non-empty list.
        currentItem = ++currentItem % modelList.size();
        handler.sendEmptyMessageDelayed(SWITCH_IMAGE, SWITCH_TIME);
    }

    private void initUI() {

        // Returning on an empty list keeps startPlay from taking a modulus by zero, and it leaves
        // any previously installed adapter and dots in place.
        if (modelList == null || modelList.isEmpty()) {
            log("没有数据，返回。");
            return;
        }
        // Clearing first lets a repeated response rebuild the dots instead of appending to the old
        // ones.
        dotLayout.removeAllViews();
        dotViewsList.clear();
        // 热点个数与图片特殊相等
        for (int i = 0; i < modelList.size(); i++) {
            ImageView dotView = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are in raw pixels, not density-independent units.
            params.leftMargin = 4;
            params.rightMargin = 4;
            dotLayout.addView(dotView, params);

            dotViewsList.add(dotView);
        }

        viewPager.setAdapter(new SlideShowViewAdapter(getContext(), modelList));
        startPlay();

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * False while the user drags (state 1) and true once the pager settles (state 2); it is
         * read when scrolling goes idle.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 1:// 手势滑动
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换
                    isAutoPlay = true;
                    break;
                // A drag against either end cannot change the page, so the pager goes idle without
                // settling and isAutoPlay is still false; that case becomes a wrap to the opposite
                // end. A drag that reaches a new page settles first and is left alone.
                case 0:// 滑动结束
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter()
                                .getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageSelected(int pos) {
            // Syncing currentItem here redirects the timer after a manual swipe: its next tick
            // re-selects the swiped-to page and then advances from there.
            currentItem = pos;
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.drawable.ic_dot_focus);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.ic_dot_blur);
                }
            }
        }
    }

    /**
     * 向服务器发起请求
     */
    private void getImageArray() throws Exception {
        String httpTag = "getImageUrls" + System.currentTimeMillis();
        String time = HttpUtils.getSystemTime();
        // The signature is derived from the secret key and the current time string; the parameters
        // carry the signature and the app id.
        String sign = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        ArrayMap<String, Object> param = new ArrayMap<String, Object>();
        param.put("S", sign);
        param.put("A", HttpMethodPublicConstants.getAppId());

        MemberAppProvider memberAppProvider = new MemberAppProvider(context, new HttpActionListener() {
            @Override
            public void handleActionStart(String s, Object o) {

            }

            @Override
            public void handleActionFinish(String s, Object o) {

            }

            @Override
            public void handleActionError(String s, Object o) {

            }

            @Override
            public void handleActionSuccess(String s, Object o) {
                log("数据请求成功");
                // The list is cleared even when the response carries no data, so an empty response
                // leaves modelList empty and initUI returns at once.
                modelList.clear();
                ImageArrayBaseModel resultBean = (ImageArrayBaseModel) o;
                if (resultBean != null) {
                    List<ImageArrayModel> tmp = resultBean.getData();
                    if (tmp != null && !tmp.isEmpty()) {
                        modelList.addAll(tmp);
                    }
                }
                initUI();
            }
        });

        memberAppProvider.getImageUrls(httpTag, param);

    }

    /**
     * 当不需要滑动时，停止滑动
     */
    public void stop() {
        // Only drops pending switches. Auto-play resumes when initUI runs again or the view is reattached.
        handler.removeMessages(SWITCH_IMAGE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cycle restarts after a reattach only when data exists and no switch is pending, so
        // reattaching does not add a second chain.
        if (!modelList.isEmpty() && !handler.hasMessages(SWITCH_IMAGE)) {
            handler.sendEmptyMessageDelayed(SWITCH_IMAGE, SWITCH_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending switch so the handler stops rescheduling while the view is out of
        // the window.
        handler.removeMessages(SWITCH_IMAGE);
        super.onDetachedFromWindow();
    }

    private void log(String msg) {
        // Every message is logged at error level under one fixed tag.
        MLog.e("getImageUrls", msg);
    }


}
