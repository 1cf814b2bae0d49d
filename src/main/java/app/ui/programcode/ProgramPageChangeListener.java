/*
 * Keeps the toolbar menu in step with the pager. Every page selection clears the parent fragment's
 * toolbar menu and has the parent build it again; scroll callbacks do nothing.
 */
package app.ui.programcode;

import androidx.viewpager.widget.ViewPager;

/**
 * Rebuilds the toolbar menu when another page is selected, since the list page and the other
 * pages have different menus; scroll events are ignored.
 */
public class ProgramPageChangeListener implements ViewPager.OnPageChangeListener {

    public final ProgramParentFragment parent;

    public ProgramPageChangeListener(ProgramParentFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Skipped while the parent has no toolbar, so a selection before the toolbar exists
        // changes nothing.
        if (parent.toolbar != null) {
            parent.toolbar.getMenu().clear();
            parent.setupMenu();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
