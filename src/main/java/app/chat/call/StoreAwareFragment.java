/*
 * Fragment that shows either its real content or a placeholder. It picks the content only when the
 * AppState field named by createObserver is ready and shouldShowContent agrees. It registers a
 * field watcher and a state listener on attach and removes both on detach. When readiness changes,
 * it detaches and re-attaches itself so onCreateView decides again. State events reach
 * handleStoreEvent only while content is shown, and LOGGED also calls refresh.
 */
package app.chat.call;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.ApiClient;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import ru.valvator.meltetra.R;

public abstract class StoreAwareFragment extends BaseCallFragment implements Refreshable, AppState.StateListener {
    public static final String TAG = StoreAwareFragment.class.getName();
    /**
     * Records which view onCreateView last built. It is reset in onDestroyView, so events arriving
     * without a view are not forwarded.
     */
    public boolean contentShown = false;
    public NavigationAction observer;

    public void refreshContent(final NavigationAction.Screen update) {
        // Example: content is shown and the field stops being ready, so show is false and differs
        // from true, and the view is rebuilt. When both values match, no transaction runs.
        boolean show = AppState.getInstance().updateFlags.isFieldReady(update) && shouldShowContent();
        if (show != contentShown) {
            if (!isDetached()) {
                // detach and re-attach the fragment so its view is created again
                FragmentManager fm = getFragmentManagerCompat();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.detach(this);
                transaction.attach(this);
                // commitAllowingStateLoss lets the rebuild run even after the activity has saved
                // its state.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Called both in onAttach and in every onCreateView, so it must name the same screen each
     * time.
     */
    public abstract NavigationAction.Screen createObserver();

    public boolean shouldShowContent() {
        return true;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public FragmentManager getFragmentManagerCompat() {
        return getActivity().getSupportFragmentManager();
    }

    public abstract void handleStoreEvent(AppState.StateEvent event, Bundle extras);

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The watcher's navigate calls go to refreshContent with the screen it reports.
        observer = new NavigationAction(createObserver()) {
            @Override
            public void navigate(final NavigationAction.Screen screen) {
                refreshContent(screen);
            }
        };

        AppState.getInstance().fieldWatchers.add(observer);

        AppState.getInstance().listeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the same instance that onAttach added; a new one is built on each attach.
        AppState.getInstance().fieldWatchers.remove(observer);

        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view;
        if (AppState.getInstance().updateFlags.isFieldReady(createObserver()) && shouldShowContent()) {
            contentShown = true;
            view = createContentView(inflater, container, savedInstanceState);
        } else {
            contentShown = false;
            view = inflater.inflate(R.layout.placeholder_view, container, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentShown = false;
    }

    @Override
    public void onStateChanged(final AppState.StateEvent event, final Bundle extras) {
        // refresh is called on LOGGED whether or not content is shown.
        if (event == AppState.StateEvent.LOGGED) {
            refresh();
        }
        if (contentShown) {
            handleStoreEvent(event, extras);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppState.getInstance().logged) {
            final Context context = getContext();
            // The client is given the application context rather than the fragment's context.
            final ApiClient client = new ApiClient(context.getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("uri", "/mobile/user/isloggedin/");
            client.sendRequest(bundle);
        }
    }
}
