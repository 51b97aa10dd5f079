/*
 * Shows the user's saved doctors and saved articles as two swipeable pages, with two tab labels
 * above them and an underline view moved under the selected tab. initViewFromXML builds the pager
 * and finds the views, and initListener wires tab taps and page scrolling to selectDoctorTab and
 * selectArticleTab. Both of those size and place the underline from tabTVWidth, which is only
 * known after layout, so a posted task measures a label first and then draws the first underline.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.fragment.MyFollowArticleFragment;
import com.evralio.memberpublic.fragment.MyFollowDoctorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class MyCollectActivity extends BaseMemberActivity{
    private View oneTabTV = null;
    private ViewPager mViewPager = null;
    private View tv_collect_doctor, tv_collect_article;
    private View iv_scoller_line;
    private List<Fragment> mData = new ArrayList<>();
    /**
     * Width in pixels of one tab label, read after layout; it stays 0 until the posted task in
     * initListener runs, so the underline has zero width before then.
     */
    private int tabTVWidth = 0;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getString(R.string.my_collect_activity_title_text));
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        // The add order fixes the pager indices: 0 is doctors and 1 is articles, the same numbers
        // used by the page listener and the tab clicks.
        mData.add(new MyFollowDoctorFragment());
        mData.add(new MyFollowArticleFragment());
        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), mData));
        tv_collect_doctor = findViewById(R.id.tv_collect_doctor);
        tv_collect_article = findViewById(R.id.tv_collect_article);
        iv_scoller_line = findViewById(R.id.iv_scoller_line);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        tv_collect_doctor.setOnClickListener(this);
        tv_collect_article.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the leftmost visible page, so while dragging from doctors to
                // articles position stays 0. The line jumps to the article tab only once the
                // second page fully covers the screen; the offset is ignored, so the line snaps
                // instead of sliding.
                switch (position) {
                    case 0://医生
                        selectDoctorTab();
                        break;
                    case 1://文章
                        selectArticleTab();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        oneTabTV = findViewById(R.id.oneTabTV);
        // post defers the read until the label has been laid out; calling getWidth directly here
        // would give 0.
        oneTabTV.post(new Runnable() {
            @Override
            public void run() {
                tabTVWidth = oneTabTV.getWidth();
                selectDoctorTab();
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.tv_collect_doctor) {
                mViewPager.setCurrentItem(0);
                selectDoctorTab();
            } else if (v.getId() == R.id.tv_collect_article) {
                mViewPager.setCurrentItem(1);
                selectArticleTab();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 选中医生
     */
    private void selectDoctorTab() {
        // Each label is centred in its half of the screen, so the gap before the first one is a
        // quarter of the width the two labels leave free. With display 1080 and tab 200: (1080 -
        // 400) / 4 = 170, with integer division dropping any remainder.
        int leftMargin = (BaseMemberApplication.getInstance().getDiaplayWidth() - tabTVWidth * 2) / 4;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                iv_scoller_line.getLayoutParams();
        lp.width = tabTVWidth;
        lp.leftMargin = leftMargin;
        iv_scoller_line.setLayoutParams(lp);
    }

    /**
     * 选中文章
     */
    private void selectArticleTab() {
        // Three gaps plus one tab width puts the line under the second label: 170 * 3 + 200 = 710,
        // which is half the screen (540) plus 170.
        int leftMargin = ((BaseMemberApplication.getInstance().getDiaplayWidth() - tabTVWidth * 2) / 4) * 3 + tabTVWidth;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                iv_scoller_line.getLayoutParams();
        lp.width = tabTVWidth;
        lp.leftMargin = leftMargin;
        iv_scoller_line.setLayoutParams(lp);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }


}
