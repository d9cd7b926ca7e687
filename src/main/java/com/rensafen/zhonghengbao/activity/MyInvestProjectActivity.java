/*
 * Shows two swipeable tabs, investment records and held claims, with a tab strip bound to a
 * ViewPager. The pager adapter creates each page fragment on first request and caches it in
 * mFragments, and later requests reuse the cached one.
 */
package com.rensafen.zhonghengbao.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.fragment.MyInvestProjectOneFragment;
import com.rensafen.zhonghengbao.fragment.MyInvestProjectTwoFragment;
import com.rensafen.zhonghengbao.util.Utils;
import com.rensafen.zhonghengbao.widget.PagerSlidingTabStrip;

/**
 * 我的投资：投资记录和我的债权两个页签
 */
public class MyInvestProjectActivity extends BaseActivity {
    /**
     * Cache of the two page fragments, filled lazily by MyPagerAdapter.getItem.
     */
    private Fragment[] mFragments = new Fragment[2];

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"投资记录", "我的债权"};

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
            // The pager asks for a page only when it has no fragment for that position. The null
            // check keeps one instance per position. Position 0 gives the records page, and any
            // other position gives the claims page.
            if (mFragments[position] == null) {
                mFragments[position] = position == 0 ? new MyInvestProjectOneFragment() : new MyInvestProjectTwoFragment();
            }
            return mFragments[position];
        }
    }

    @Override
    public void init() {
        baseSetTitle("我的投资");
        setContentView(R.layout.zhb_activity_project_details_info);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps both pages alive while the user swipes, so neither is rebuilt on
        // return.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // The strip reads its titles from getPageTitle, so the adapter must be set before binding.
        // Utils.setTabsValue is applied once both are bound.
        tabs.setViewPager(viewPager);
        Utils.setTabsValue(getContext(), tabs);
    }
}
