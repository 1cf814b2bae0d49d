/*
 * Base screen that ties a ScrollableSwipeRefreshLayout to a set of fragment containers.
 * bindRefreshLayout must run after the content view is set, because it looks the layout up by id
 * and supplies the container ids that canChildScrollUp reads. A pull asks every Refreshable
 * fragment to reload and records its tag in loadingKeys. Each fragment reports back through
 * finishLoading, and the spinner stops once the list is empty.
 */
package ru.valvator.doctor.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.chat.call.BaseActivity;
import app.chat.call.Refreshable;
import app.format.LocaleDates;

import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class ScrollableSwipeRefreshActivity extends BaseActivity implements ScrollableSwipeRefreshLayout.CanChildScrollUpCallback {

    public int[] fragmentIds;
    public ScrollableSwipeRefreshLayout refreshLayout;

    public final List<String> loadingKeys = new ArrayList<>();

    /**
     * Removes one occurrence of the key; an unknown key changes nothing but still stops the
     * spinner if no loads remain. With keys [a, b], finishLoading(a) keeps it spinning and
     * finishLoading(b) stops it.
     */
    public void finishLoading(String loadingKey) {
        if (loadingKeys.contains(loadingKey)) {
            loadingKeys.remove(loadingKey);
        }
        if (loadingKeys.isEmpty()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // The results are ORed, so the layout treats the content as scrollable when any bound
        // fragment can scroll up; fragments that are absent or lack CanScrollCallback count as not
        // scrollable.
        boolean result = false;

        for (int i = 0; i < fragmentIds.length; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentIds[i]);
            if (fragment instanceof ScrollableSwipeRefreshLayout.CanScrollCallback) {
                result |= ((ScrollableSwipeRefreshLayout.CanScrollCallback) fragment).canScroll();
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears a spinner left running when the screen comes back.
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    public void bindRefreshLayout(int refreshLayoutResId, int... fragmentIds) {
        this.fragmentIds = fragmentIds;

        refreshLayout = findViewById(refreshLayoutResId);
        refreshLayout.setCanChildScrollUpCallback(this);
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            refreshLayout.setColorSchemeResources(R.color.colorAccent);
        } else {
            refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // each bound fragment reloads; its tag stays in loadingKeys until finishLoading
                    for (int id : ScrollableSwipeRefreshActivity.this.fragmentIds) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(id);
                        if (fragment instanceof Refreshable) {
                            loadingKeys.add(fragment.getTag());
                            ((Refreshable) fragment).refresh();
                        }
                    }
                }
            });
        }
    }
}
