/*
 * Lets the user switch the interface between Russian and Kazakh by tapping one of two rows, each
 * with a selection icon. onCreateView inflates the layout, creates the preference store, wires
 * both rows to one shared click listener and draws the icons from the stored code. A tap saves the
 * code locally, sends the matching language tag to the server through ApiRequests, redraws the
 * icons and notifies the host. The host is notified only if it implements LocaleChangeListener.
 * The listener is taken in onAttach and cleared in onDetach, so each use is null-guarded.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.chat.call.BaseCallFragment;
import app.data.ApiRequests;
import app.prefs.UserPreferences;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class ChangeLocaleFragment extends BaseCallFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    public static final String TAG = ChangeLocaleFragment.class.getName();

    public View russianHolder;
    public View kazakhHolder;
    public ImageView russianIcon;
    public ImageView kazakhIcon;

    public UserPreferences localeStore;

    public LocaleChangeListener listener;

    // Stored locale codes: 1 is Russian, 5 is Kazakh
    public final void updateSelectionIcons() {
        // Any stored code other than 5, including 1 or an unexpected value, marks the Russian row
        // as selected, so Russian is what shows by default.
        if (5 == localeStore.getLocale()) {
            russianIcon.setImageResource(R.drawable.ic_unselected);
            kazakhIcon.setImageResource(R.drawable.ic_selected);
        } else {
            russianIcon.setImageResource(R.drawable.ic_selected);
            kazakhIcon.setImageResource(R.drawable.ic_unselected);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional here: a context without the interface leaves listener null and
        // clicks still save and send the locale.
        if (context instanceof LocaleChangeListener) {
            listener = (LocaleChangeListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_locale, container, false);

        notifyCallAction(R.string.change_locale_title);

        // The store is created only here, so updateSelectionIcons and the click listener must not
        // run before onCreateView or they hit a null store.
        localeStore = new UserPreferences(getContext());

        russianHolder = rootView.findViewById(R.id.russian_locale_holder);
        russianHolder.setOnClickListener(localeClickListener);

        kazakhHolder = rootView.findViewById(R.id.kazakh_locale_holder);
        kazakhHolder.setOnClickListener(localeClickListener);

        russianIcon = (ImageView) rootView.findViewById(R.id.russian_selection_icon);
        kazakhIcon = (ImageView) rootView.findViewById(R.id.kazakh_selection_icon);

        updateSelectionIcons();

        return rootView;
    }



    public View.OnClickListener localeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Identity comparison against the two bound holder views picks the language; a click
            // from any other view does nothing.
            if (v == russianHolder) {
                localeStore.saveLocale(1);
                new ApiRequests(getContext()).changeLocale("ru");
                // Runs after saveLocale because it reads the freshly stored code back from
                // localeStore.
                updateSelectionIcons();
                if (null != listener) {
                    listener.onLocaleChanged();
                }
            } else if (v == kazakhHolder) {
                localeStore.saveLocale(5);
                new ApiRequests(getContext()).changeLocale("kk");
                updateSelectionIcons();
                if (null != listener) {
                    listener.onLocaleChanged();
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean canScroll() {
        // Always reports that this screen cannot scroll.
        return false;
    }

    public interface LocaleChangeListener {
        void onLocaleChanged();
    }
}
