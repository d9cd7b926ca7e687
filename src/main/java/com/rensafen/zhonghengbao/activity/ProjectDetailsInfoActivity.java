/*
 * Shows a project's details as three swipeable tabs in a ViewPager linked to a tab strip. The
 * adapter builds each tab's fragment the first time it is asked for and keeps it in mFragments, so
 * later requests for that position get the same instance.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.fragment.ProjectDetails1Fragment;
import com.rensafen.zhonghengbao.fragment.ProjectDetails2Fragment;
import com.rensafen.zhonghengbao.fragment.ProjectDetails3Fragment;
import com.rensafen.zhonghengbao.util.Utils;
import com.rensafen.zhonghengbao.widget.PagerSlidingTabStrip;

public class ProjectDetailsInfoActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabs;
    /**
     * One slot per tab, indexed by pager position 0 to 2 and filled by getItem on first use.
     */
    private Fragment[] mFragments = new Fragment[3];

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * getCount returns this array's length, so the titles and getItem's cases must stay at
         * three together.
         */
        private final String[] titles = {"项目信息", "投标记录", "还款记录"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 would return null, but getCount keeps positions within
            // that range.
            Fragment fragment = null;
            switch (position) {
                case 0:// 项目信息
                    if (mFragments[0] == null) {
                        mFragments[0] = new ProjectDetails1Fragment();
                    }
                    fragment = mFragments[0];
                    break;
                case 1:// 投标记录
                    if (mFragments[1] == null) {
                        mFragments[1] = new ProjectDetails2Fragment();
                    }
                    fragment = mFragments[1];
                    break;
                case 2:// 还款记录
                    if (mFragments[2] == null) {
                        mFragments[2] = new ProjectDetails3Fragment();
                    }
                    fragment = mFragments[2];
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void init() {
        baseSetTitle("项目信息");
        setContentView(R.layout.zhb_activity_project_details_info);
        initView();
    }

    private void initView() {
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 covers both neighbours of any page, so all three pages are created and kept
        // instead of being destroyed when swiped away.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabs.setViewPager(mViewPager);

        // Page callbacks are empty, so switching tabs does nothing beyond the pager's own
        // behaviour.
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Utils.setTabsValue(getContext(), mTabs);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no instance state is saved
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // No view ids are handled, so every click ends here with no effect.
            default:
                break;
        }
    }
}
