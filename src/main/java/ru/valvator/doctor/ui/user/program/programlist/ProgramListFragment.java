/*
 * Shows the signed-in user's programs from the shared AppState in a list inside a scroll view,
 * keeping only programs that have at least one codeword, and shows a stub when there are none. The
 * host activity must implement ProgramListListener. It is asked to reload programs on attach and
 * on pull-to-refresh when logged in, and it receives every program and codeword action from the
 * adapters. Store events either rebuild the list or redraw single rows after an image arrives.
 * Search queries from the parent ProgramParentFragment filter the adapters, so the fragment must
 * live inside that parent, which also supplies the query and the fragment manager.
 */
package ru.valvator.doctor.ui.user.program.programlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.data.NavigationAction.Screen;
import app.doctor.data.AppState;
import app.doctor.data.AppState.StateEvent;
import app.chat.call.StoreAwareFragment;
import app.ui.programcode.ProgramParentFragment;
import app.program.subscribe.ParamsByCodeClickListener;
import app.ui.adapter.SearchCallback;
import app.program.list.ActiveProgramAdapter;
import app.program.list.CodewordListener;
import app.program.list.ProgramActionListener;
import app.program.list.ProgramAdapter;
import app.format.LocaleDates.Brand;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class ProgramListFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback, SearchCallback, ProgramActionListener
{
    /**
     * Host callbacks; the codeword checked and details calls forwarded below come from the
     * inherited CodewordListener.
     */
    public interface ProgramListListener extends CodewordListener
    {
        void refreshPrograms();
        void onProgramSelected(Program program);
        void onCodewordSelected(Program program, Program.Codeword codeword);
    }

    /**
     * Set in onAttach from the host context and cleared in onDetach, so the forwarding callbacks
     * below expect the fragment to be attached.
     */
    public ProgramListListener listener;
    /**
     * This and the view fields below are assigned by ProgramListFragment_ViewBinding when
     * createContentView binds the layout, and stay null until then.
     */
    public NestedScrollView mScroll;
    public TextView mActiveListTitle;
    public RecyclerView mProgramActiveList;
    public Space mSpace;
    public TextView mProgramListTitle;
    public RecyclerView mProgramList;
    public Button mButtonAddProgram;
    public View mProgramStub;

    @Override
    public Screen createObserver()
    {
        return Screen.PROGRAMS;
    }

    @Override
    public void onStateChanged(StateEvent event, Bundle extra)
    {
        // A subscription change reloads the screen content unless it is already shown, so
        // repeated events do not rebuild it again.
        if (event == StateEvent.SUBSCRIPTION)
        {
            if (!contentShown)
            {
                refreshContent(Screen.PROGRAMS);
            }
        }

        super.onStateChanged(event, extra);
    }

    @Override
    public void handleStoreEvent(StateEvent event, Bundle extra)
    {
        // Program and subscription changes both rebuild the whole list from AppState.
        if (event == StateEvent.PROGRAM) updateLists();
        if (event == StateEvent.SUBSCRIPTION) updateLists();
        if (event == StateEvent.PROGRAM_IMAGE)
        {
            // An image event must carry a Bundle with the program id under this key; a null extra
            // fails here.
            String programId = extra.getString("extra_id");

            if (mProgramList != null && mProgramList.getAdapter() != null)
            {
                ProgramAdapter adapter = (ProgramAdapter) mProgramList.getAdapter();

                // Every row whose program id matches is redrawn, not just the first, so duplicates
                // of one program all refresh; null entries are skipped.
                for (int i = 0; i < adapter.programs.size(); i++)
                {
                    Program program = adapter.programs.get(i);

                    if (program != null && program.id.equals(programId))
                    {
                        adapter.notifyItemChanged(i);
                    }
                }
            }

            // The active list gets the same treatment, since the changed program can sit in either
            // adapter.
            if (mProgramActiveList != null && mProgramActiveList.getAdapter() != null)
            {
                ActiveProgramAdapter adapter = (ActiveProgramAdapter) mProgramActiveList.getAdapter();

                for (int i = 0; i < adapter.programs.size(); i++)
                {
                    Program program = adapter.programs.get(i);

                    if (program != null && program.id.equals(programId))
                    {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh is blocked when any of the three scrollables can still scroll up. If every
     * view is missing or already at its top, this returns false.
     */
    @Override // ScrollableSwipeRefreshLayout
    public boolean canScroll()
    {
        return (mScroll != null && mScroll.canScrollVertically(-1))
                || (mProgramList != null && mProgramList.canScrollVertically(-1))
                || (mProgramActiveList != null && mProgramActiveList.canScrollVertically(-1));
    }

    @Override
    public void refresh()
    {
        // Without a logged-in user no reload is requested, so pull-to-refresh does nothing.
        if (AppState.getInstance().logged) listener.refreshPrograms();
    }

    @Override
    public FragmentManager getFragmentManagerCompat()
    {
        // Anything opened through this manager lands in the parent fragment's child manager;
        // getParentFragment is null for an unnested fragment, and this call would then fail.
        return getParentFragment().getChildFragmentManager();
    }

    @Override
    public void onSearchCleared()
    {
        // Clearing the search returns the outer scroll view to its top.
        if (mScroll != null) mScroll.scrollTo(0, 0);
    }

    @Override
    public void onQueryChanged(String query)
    {
        // The same query goes to both adapters; a list that has no adapter yet is skipped.
        if (mProgramActiveList != null)
        {
            ActiveProgramAdapter adapter = (ActiveProgramAdapter) mProgramActiveList.getAdapter();
            if (adapter != null) adapter.filter(query);
        }

        if (mProgramList != null)
        {
            ProgramAdapter adapter = (ProgramAdapter) mProgramList.getAdapter();
            if (adapter != null) adapter.filter(query);
        }
    }

    /**
     * Makes every codeword in the active list selectable at once; nothing happens before the
     * active adapter exists.
     */
    public void expandAll()
    {
        if (mProgramActiveList != null)
        {
            ActiveProgramAdapter adapter = (ActiveProgramAdapter) mProgramActiveList.getAdapter();

            if (adapter != null)
            {
                // Walks the keyed collection of per-program codeword adapters by position, reads
                // each key, looks the adapter up by it, and redraws that adapter with the new
                // flag.
                for (int i = 0; i < adapter.codewordAdapters.size(); i++)
                {
                    int key = adapter.codewordAdapters.keyAt(i);
                    ActiveProgramAdapter.CodewordAdapter value = adapter.codewordAdapters.get(key);
                    value.selectable = true;
                    value.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds the visible state from AppState.programs; it reads the bound views, so it must run
     * only after createContentView has bound them.
     */
    public final void updateLists()
    {
        List<Program> listActivePrograms = new ArrayList<>();
        List<Program> listDisabledPrograms = new ArrayList<>();

        for (Program program : AppState.getInstance().programs)
        {
            // A program counts as active when it has at least one codeword: programs A with 2
            // codewords, B with none and C with 1 give an active list of A and C.
            if (program.codewords.isEmpty()) listDisabledPrograms.add(program);
            else listActivePrograms.add(program);
        }

        // With no active program, the stub replaces the scroll view and the active title.
        if (listActivePrograms.isEmpty())
        {
            mProgramStub.setVisibility(View.VISIBLE);
            mScroll.setVisibility(View.GONE);
            mActiveListTitle.setVisibility(View.GONE);
        }
        else
        {
            mProgramStub.setVisibility(View.GONE);
            mScroll.setVisibility(View.VISIBLE);
            mActiveListTitle.setVisibility(View.VISIBLE);
        }

        // The second list, its title and the spacer between the lists are hidden on every rebuild.
        mProgramListTitle.setVisibility(View.GONE);
        mProgramList.setVisibility(View.GONE);
        mSpace.setVisibility(View.GONE);

        // An existing adapter is reused: its full list is replaced and the parent's current query
        // is applied again, so a running search keeps filtering after a reload.
        if (mProgramActiveList.getAdapter() != null)
        {
            ActiveProgramAdapter adapter = (ActiveProgramAdapter) mProgramActiveList.getAdapter();
            adapter.allPrograms.clear();
            adapter.allPrograms.addAll(listActivePrograms);
            adapter.notifyDataSetChanged();

            // The parent must be a ProgramParentFragment, or this cast throws.
            adapter.filter(((ProgramParentFragment) getParentFragment()).getQuery());
        }
        else
        {
            // The first rebuild creates the adapter with this fragment as its action listener and
            // the active title view.
            ActiveProgramAdapter programAdapter = new ActiveProgramAdapter(getContext(), listActivePrograms, this, mActiveListTitle);
            mProgramActiveList.setAdapter(programAdapter);

            programAdapter.filter(((ProgramParentFragment) getParentFragment()).getQuery());
        }
    }

    // ProgramActionListener
    @Override
    public void onProgramClick(Program program)
    {
        listener.onProgramSelected(program);
    }

    @Override
    public void onCodewordDelete(Program program, Program.Codeword codeword)
    {
        // A delete request from a row reaches the host as onCodewordSelected.
        listener.onCodewordSelected(program, codeword);
    }

    @Override
    public void onCodewordChecked(Program program, Program.Codeword codeword, boolean checked)
    {
        listener.onCodewordChecked(program, codeword, checked);
    }

    @Override public void onCodewordDetails(Program.Codeword codeword)
    {
        listener.onCodewordDetails(codeword);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host context must implement ProgramListListener, otherwise attaching throws.
        if (context instanceof ProgramListListener)
        {
            this.listener = (ProgramListListener) context;

            // A logged-in user triggers a program reload as soon as the fragment attaches, before
            // any view exists.
            if (AppState.getInstance().logged)
            {
                this.listener.refreshPrograms();
            }
        }
        else throw new RuntimeException(context + " must implement OnProgramListFragmentListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // After detach the host reference is gone, so a later action callback would have no
        // listener to reach.
        this.listener = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_program, container, false);
        ButterKnife.bind(this, root);

        mProgramList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProgramActiveList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off, so the lists do not scroll on their own and the outer
        // NestedScrollView moves them together.
        mProgramList.setNestedScrollingEnabled(false);
        mProgramActiveList.setNestedScrollingEnabled(false);

        // The add-program button hands control to ParamsByCodeClickListener with this fragment.
        mButtonAddProgram.setOnClickListener(new ParamsByCodeClickListener(this));

        // The add-program button is hidden for two brand tags.
        if (Brand.hasTag(Brand.MELTETRA) || Brand.hasTag(Brand.IMEDICUS))
        {
            mButtonAddProgram.setVisibility(View.GONE);
        }

        // Fills the list at once from whatever AppState already holds, before any reload finishes.
        updateLists();

        return root;
    }
}
