/*
 * Hosts the program screens in a ViewPager: page 0 is the program store and page 1 the program
 * list, and the second page is counted only while AppState reports the user as logged in.
 * onCreateView builds the adapter, adds a hidden tab layout to the activity's toolbar layout and
 * sets up the toolbar menu and search, which forwards queries to every page through
 * SearchCallback. The fragment registers as an AppState listener in onAttach and unregisters in
 * onDetach, and on a LOGGED event it posts a ProgramPagerRefreshTask. Scroll checks and refresh
 * are delegated to the current page.
 */
package app.ui.programcode;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.doctor.data.AppState;
import app.chat.call.BaseCallFragment;
import app.chat.call.Refreshable;
import app.format.LocaleDates.Brand;
import app.ui.adapter.SearchCallback;

import androidx.fragment.app.FragmentStatePagerAdapter;
import app.util.AgeFormatter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.ui.user.program.programlist.ProgramListFragment;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class ProgramParentFragment extends BaseCallFragment implements AppState.StateListener,
        ScrollableSwipeRefreshLayout.CanScrollCallback, Refreshable {

    public static final String TAG = ProgramParentFragment.class.getName();

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Toolbar toolbar;
    public SearchView searchView;
    public ViewGroup toolbarLayout;

    /**
     * Binds the search action view of the given menu, so it must run after a menu holding
     * progam_menu_search has been inflated; searchView stays null until then.
     */
    public final void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.progam_menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Each text change goes to all pages, including ones not on screen, and each page
                // gets onQueryChanged and then onSearchCleared in that order; every page must
                // implement SearchCallback.
                for (Fragment fragment : ((ProgramPagerAdapter) viewPager.getAdapter()).fragments) {
                    final SearchCallback callback = (SearchCallback) fragment;
                    callback.onQueryChanged(text);
                    callback.onSearchCleared();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // On submit every page gets the final query before AgeFormatter.hideKeyboard is called with the
                // activity.
                for (Fragment fragment : ((ProgramPagerAdapter) viewPager.getAdapter()).fragments)
                    ((SearchCallback) fragment).onQueryChanged(query);
                AgeFormatter.hideKeyboard(getActivity());
                return true;
            }
        });
    }

    @Override
    public boolean canScroll() {
        // The current page is cast to CanScrollCallback; a null page yields false.
        final ScrollableSwipeRefreshLayout.CanScrollCallback callback = (ScrollableSwipeRefreshLayout.CanScrollCallback) currentFragment();
        return callback != null && callback.canScroll();
    }

    @Override
    public void refresh() {
        // Same delegation as canScroll: the current page is refreshed, and a null page is skipped.
        final Refreshable ref = (Refreshable) currentFragment();
        if (ref != null)
            ref.refresh();
    }

    /**
     * Returns the stored instance at the current index of the adapter's list, not a fragment the
     * pager recreated.
     */
    public Fragment currentFragment() {
        return ((ProgramPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
    }

    //Methods for Searchlist
    public String getQuery() {
        // Needs setupSearch to have run first, since searchView is assigned there.
        return searchView.getQuery().toString();
    }

    public final void setupMenu() {
        // When called from onCreateView the pager is still on page 0, because page 1 is selected
        // only afterwards.
        final Fragment currentFragment = currentFragment();
        if (currentFragment instanceof ProgramListFragment) {
            toolbar.inflateMenu(R.menu.menu_program_list);
            setupSearch(toolbar.getMenu());
            final MenuItem item = toolbar.getMenu().findItem(R.id.program_menu_add);
            // The listener keeps this fragment so it can show the code dialog on its activity.
            item.setOnMenuItemClickListener(new ProgramCodeMenuClickListener(this));

            // the add-program item is hidden for these brands
            if (Brand.hasTag(Brand.MF) || Brand.hasTag(Brand.MELTETRA)) {
                item.setVisible(false);
            }

        } else {
            toolbar.inflateMenu(R.menu.menu_program);
            setupSearch(toolbar.getMenu());
        }
    }

    /**
     * Keeps pages and titles in two parallel lists whose indices match; while multiPage is false,
     * getCount hides every page after the first.
     */
    public class ProgramPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();
        public boolean multiPage;

        public ProgramPagerAdapter(FragmentManager fm, boolean multiPage) {
            super(fm);
            this.multiPage = multiPage;
        }

        @Override
        public int getCount() {
            // Example: with two fragments, multiPage true gives 2, and multiPage false gives 1, so
            // only the store page and its tab are shown.
            return multiPage ? fragments.size() : 1;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }


        @Override
        public Parcelable saveState() {
            // Returning null and ignoring restoreState means the pager saves no page state; the
            // pages always come from the fragments list.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Paired with the removal in onDetach, so AppState stops calling this fragment once it is
        // detached.
        AppState.getInstance().listeners.add(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_program_parent, container, false);

        // Inflated without a parent because it is added to the activity's toolbar layout below,
        // not to this fragment's root.
        tabLayout = (TabLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_program_tablayout, null);
        viewPager = (ViewPager) root.findViewById(R.id.program_parent_viewpager);
        // The initial page count follows the current login state; later changes arrive through
        // onStateChanged.
        final ProgramPagerAdapter adapter = new ProgramPagerAdapter(getChildFragmentManager(), AppState.getInstance().logged);
        tabLayout.setVisibility(View.GONE);

        // The store is the first page; the list is the second, which extra_show_program_list selects.
        adapter.fragments.add(new ProgramStoreFragment());
        adapter.titles.add(getString(R.string.program_store));

        final ProgramListFragment programListFragment = new ProgramListFragment();
        final String listProgramTitle = getString(R.string.program_list);
        adapter.fragments.add(programListFragment);
        adapter.titles.add(listProgramTitle);

        // The adapter must be set before setupMenu and setupWithViewPager, which both read it from
        // the pager.
        viewPager.setAdapter(adapter);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        notifyCallAction(R.string.program_toolbar_title);

        toolbarLayout = (ViewGroup) getActivity().findViewById(R.id.toolbar_layout);
        // This view lives outside the fragment's root, so onDestroyView has to remove it again or
        // it stays in the toolbar.
        toolbarLayout.addView(tabLayout);

        viewPager.addOnPageChangeListener(new ProgramPageChangeListener(this));

        setupMenu();

        tabLayout.setupWithViewPager(viewPager);

        // With only one page counted, ViewPager clamps the index and stays on page 0.
        if (getArguments() != null && getArguments().getBoolean("extra_show_program_list", false)) {
            viewPager.setCurrentItem(1);
        }

        return root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the menu inflated by setupMenu and takes the tab layout back out of the
        // activity's toolbar layout, which is looked up again from the activity.
        if (toolbar != null && toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
            toolbarLayout = (ViewGroup) getActivity().findViewById(R.id.toolbar_layout);
            toolbarLayout.removeView(tabLayout);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {
        if (event == AppState.StateEvent.LOGGED) {
            // new Handler() uses the calling thread's looper, so the pager update runs after the
            // current listener dispatch returns, not inside it.
            final Handler handler = new Handler();
            handler.post(new ProgramPagerRefreshTask(this));
        }
    }

}
