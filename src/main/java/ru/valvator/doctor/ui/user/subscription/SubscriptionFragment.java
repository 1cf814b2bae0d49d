/*
 * Shows the current brand's subscription program as a single-entry list inside a
 * StoreAwareFragment, supplying its content view, observer screen and show-content check. The
 * program comes from AppState's beelineProgram or subscriptionProgram, depending on the brand tag.
 * updateSubscriptionList rebuilds the list on PROGRAM and SUBSCRIPTION store events. Codeword
 * actions from the ActiveProgramAdapter are forwarded to the host activity through
 * OnSubscriptionFragmentListener. The host is also told onSubscriptionReady whenever a logged-in
 * user is seen.
 */
package ru.valvator.doctor.ui.user.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import app.format.LocaleDates;
import app.program.list.ActiveProgramAdapter;
import app.program.list.CodewordListener;
import app.program.list.ProgramActionListener;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class SubscriptionFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback, ProgramActionListener {

    public NestedScrollView scroll;
    public TextView title;
    public RecyclerView subscriptionList;



    public OnSubscriptionFragmentListener listener37;

    /**
     * Host callbacks. onCodewordConfirmed receives a codeword that the list asks to delete.
     */
    public interface OnSubscriptionFragmentListener extends CodewordListener
    {
        void onCodewordConfirmed(Program program, Program.Codeword codeword);

        void onSubscriptionReady();
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle bundle) {
        // If contentShown is false, a SUBSCRIPTION event refreshes the NO_CODE content before the
        // base class handles the event.
        if (event == AppState.StateEvent.SUBSCRIPTION && !contentShown) {
            refreshContent(NavigationAction.Screen.NO_CODE);
        }
        super.onStateChanged(event, bundle);
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle bundle) {
        // Both program and subscription updates can change the codewords, so either event rebuilds
        // the list.
        if (event == AppState.StateEvent.PROGRAM || event == AppState.StateEvent.SUBSCRIPTION) {
            updateSubscriptionList();
        }
        if (event == AppState.StateEvent.PROGRAM_IMAGE) {
            bundle.getString("extra_id");
        }
    }

    @Override
    public boolean canScroll() {
        // The null check covers calls made before createContentView binds the views.
        return scroll != null && scroll.canScrollVertically(-1);
    }

    @Override
    public void refresh() {
        if (AppState.getInstance().logged) {
            listener37.onSubscriptionReady();
        }
    }

    @Override
    public boolean shouldShowContent() {
        // BEELINE is checked first, so if both tags are set, beelineProgram decides. With neither
        // tag, no content is shown.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            return AppState.getInstance().beelineProgram != null;
        }

        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {

            return AppState.getInstance().subscriptionProgram != null;
        }
        return false;
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.NO_CODE;
    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        // Uses the parent fragment's child manager, so this fragment must be nested in another
        // fragment.
        return getParentFragment().getChildFragmentManager();
    }

    /**
     * Shows the brand's program as the only entry in the list. A missing program calls refresh
     * instead, which asks the host to reload if the user is logged in. A program without codewords
     * hides the list.
     */
    public final void updateSubscriptionList() {
        Program setOfCodewords = null;
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            setOfCodewords =
                AppState.getInstance().beelineProgram;
        }
        else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)){
            setOfCodewords = AppState.getInstance().subscriptionProgram;
        }

        if (setOfCodewords == null) {
            refresh();
            return;
        }

        if (setOfCodewords.codewords.isEmpty()) {
            subscriptionList.setVisibility(View.GONE);
        } else {
            subscriptionList.setVisibility(View.VISIBLE);

            List<Program> setOfProgram = new ArrayList<>();
            setOfProgram.add(setOfCodewords);

            // Reuses the existing adapter by replacing its list in place and notifying it, instead
            // of creating a new adapter on each update.
            if (subscriptionList.getAdapter() != null) {
                ActiveProgramAdapter activeProgramAdapter = (ActiveProgramAdapter) subscriptionList.getAdapter();
                activeProgramAdapter.allPrograms.clear();
                activeProgramAdapter.allPrograms.addAll(setOfProgram);

                activeProgramAdapter.notifyDataSetChanged();
            }
            else{
                ActiveProgramAdapter activeProgramAdapter = new ActiveProgramAdapter(getContext(), setOfProgram, this, null);
                subscriptionList.setAdapter(activeProgramAdapter);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSubscriptionFragmentListener) {
            listener37 = (OnSubscriptionFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSubscriptionFragmentListener");
        }
        // A logged-in user triggers onSubscriptionReady as soon as the host is known.
        if (AppState.getInstance().logged) listener37.onSubscriptionReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar title is set after the base view is built. This requires a Toolbar with
        // R.id.toolbar in the activity.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(R.string.subscription_title);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener37 = null;
    }

    @Override
    public void onProgramClick(Program program) {

    }

    @Override
    public void onCodewordDelete(Program program, Program.Codeword codeword) {
        // A delete request from the list reaches the host as onCodewordConfirmed.
        listener37.onCodewordConfirmed(program, codeword);
    }

    @Override
    public void onCodewordChecked(Program program, Program.Codeword codeword, boolean checked) {
        listener37.onCodewordChecked(program, codeword, checked);
    }

    @Override
    public void onCodewordDetails(Program.Codeword codeword) {
        listener37.onCodewordDetails(codeword);
    }



    @Override
    public void onStart() {
        super.onStart();
    }




    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        ButterKnife.bind(this, view);

        // The layout manager is set before updateSubscriptionList attaches an adapter. Nested
        // scrolling is turned off so that the list moves with the enclosing scroll view that
        // canScroll checks.
        subscriptionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        subscriptionList.setNestedScrollingEnabled(false);
        updateSubscriptionList();
        return view;
    }

}
