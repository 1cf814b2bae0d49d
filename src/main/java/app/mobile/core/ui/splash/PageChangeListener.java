/*
 * Forwards each page selection, together with the activity it was built for, to
 * SplashActivity.selectDot. Only a selection changes the dot row.
 */
package app.mobile.core.ui.splash;

import androidx.viewpager.widget.ViewPager;

import ru.valvator.doctor.ui.splash.SplashActivity;

/**
 * Marks the dot of the selected intro page; scroll events are ignored.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final SplashActivity activity;

    public PageChangeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is the new page's zero-based index, passed on unchanged.
        SplashActivity.selectDot(activity, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
