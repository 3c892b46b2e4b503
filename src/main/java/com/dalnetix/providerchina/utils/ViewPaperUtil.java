/*
 * Connects a ViewPager to a fixed list of page views and can slide an indicator line under a row
 * of five equal tabs as pages are selected. The constructor looks up the view with id v_tab_line
 * and, when animation is on, sizes it and places it under the first tab. bind then installs an
 * adapter over the given views, plus a listener that moves the line and reports the selected index
 * to the caller's callback. bind must be called before the pager shows anything, since the adapter
 * reads the list it stores.
 */
package com.dalnetix.providerchina.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnetix.providerchina.R;

import java.util.List;

/**
 * 用来更新,当viewPath滑动的时候-->获取当前选择的tab索引,然后通知上层页面更新数据
 */
public class ViewPaperUtil {

    private ViewPager mViewPager;/* view pager */
    private List<View> mListViews;

    private Context mContext;/* 上下文 */

    private View mVTabLine;
    /** 是否处理滑动时tab的动画 */
    private boolean isScroll = false;

    /**
     * @param isScroll   是否处理底部划动的动画,如果这里设为true,布局的下面就一定要包含一个id为v_tab_line的view
     */
    public ViewPaperUtil(Activity mContext, ViewPager mViewPager, boolean isScroll) {
        this.mViewPager = mViewPager;
        mVTabLine = mContext.findViewById(R.id.v_tab_line);
        this.mContext = mContext;
        this.isScroll = isScroll;
        // With animation on, the layout must hold v_tab_line inside a LinearLayout, because both
        // helpers cast its layout params to LinearLayout.LayoutParams.
        if (isScroll) {
            initTabLine();
            calTabLinePosition(0);
        }
    }

    public ViewPaperUtil(Activity mContext, ViewPager mViewPager) {
        // Defaults to animating the line.
        this(mContext, mViewPager, true);
    }

    /**
     * 初始化tab通知的动画
     */
    private void initTabLine() {
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) mVTabLine
                .getLayoutParams();
        // The line is 40 times the value AppUtil.getdensityDpi returns, truncated to whole pixels.
        lineParams.width = (int) (40 * AppUtil.getdensityDpi(mContext));
        mVTabLine.setLayoutParams(lineParams);

    }

    /**
     * 计算划动的时候,view的margin-left
     *
     * @param curTabIndex //当前的tab索引
     */
    private void calTabLinePosition(int curTabIndex) {
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) mVTabLine
                .getLayoutParams();

        // Centers the line under tab curTabIndex of five. For a 1000 px wide screen and an 80 px
        // line, index 2 gives 200 * 2 + 100 - 40 = 460, putting the line's middle at 500, the
        // center of the third fifth. Both divisions are integer, so remainders are dropped on
        // widths not divisible by 10.
        lineParams.leftMargin = AppUtil.getPixelWidth(mContext) / 5
                * curTabIndex + AppUtil.getPixelWidth(mContext) / 10
                - lineParams.width / 2;

        mVTabLine.setLayoutParams(lineParams);

    }

    /**
     * 绑定数据
     *
     * @param listViews         holder view进行绑定
     * @param getcurSeletcIndex 用来回调访问上层页面数据
     */
    public void bind(List<View> listViews,
                     final IGetCurrentSelectIndex getcurSeletcIndex) {
        mListViews = listViews;
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (isScroll) {
                    calTabLinePosition(position);
                }
                // The callback may be null, in which case only the line moves.
                if (getcurSeletcIndex != null) {
                    getcurSeletcIndex.getSelectIndex(position);

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.d("k", "destroyItem");
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
            Log.d("k", "finishUpdate");
        }

        @Override
        public int getCount() {
            Log.d("k", "getCount");
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.d("k", "instantiateItem");
            // Pads the pager itself, not the page, by 10 times the getdensityDpi value, and does
            // so again on every page creation.
            int paddingWidth = (int) (10 * AppUtil.getdensityDpi(mContext));
            container.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);

            ((ViewPager) container).addView(mListViews.get(position), 0);
            // The page is added at index 0 and the view itself is returned as its key, which is
            // why isViewFromObject compares by identity.
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            Log.d("k", "isViewFromObject");
            return container == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.d("k", "restoreState");
        }

        @Override
        public Parcelable saveState() {
            Log.d("k", "saveState");
            // Returning null means the adapter saves no state of its own, and restoreState ignores
            // whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
            Log.d("k", "startUpdate");
        }
    }

    public interface IGetCurrentSelectIndex {
        void getSelectIndex(int selectIndex);
    }

}
