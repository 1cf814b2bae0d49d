/*
 * Reacts only to page selection. When the pager settles on a tab, it gets the current fragment
 * from the owner's TabsAdapter and calls its onProfileChanged, which for the education tab scrolls
 * it back to the top.
 */
package app.doctor.profile;

import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener{

    public final DoctorProfileFragment owner;

    public PageChangeListener(DoctorProfileFragment owner){
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing do to...
    }

    @Override
    public void onPageScrolled(int position, float offset, int pixels) {
        // Nothing do to...
    }

    @Override
    public void onPageSelected(int position) {
        DoctorProfileFragment.TabsAdapter adapter = (DoctorProfileFragment.TabsAdapter) owner.viewPager.getAdapter();
        if (adapter != null) {
            ((DoctorProfileFragment.ProfileListener) adapter.getItem(owner.viewPager.getCurrentItem())).onProfileChanged();
        }
    }
}
