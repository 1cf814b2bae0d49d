/*
 * Edits the user's first name and phone, with its country, and hands the saved values to the
 * hosting activity through ProfileSettingsListener. The form is filled from AppState when the
 * content view is built and kept current by store events: USER_INFO refills the name and COUNTRIES
 * refills the phone codes. refresh asks ApiRequests to reload activation, short info, flags and
 * countries, and balance. onStart calls it only before the content is shown. The host activity is
 * required at attach time and released at detach.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import app.media.image.PendingFileCleaner;

import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class ProfileSettingsFragment extends StoreAwareFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {
    public static final String TAG = ProfileSettingsFragment.class.getName();

    public EditText nameInput;
    public PhoneLayout phoneLayout;
    public Button saveButton;
    public ScrollView scrollView;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is usable only while the
     * fragment is attached.
     */
    public ProfileSettingsListener listener;

    /**
     * Sends the trimmed name with the phone and country id from PhoneLayout. Only the phone is
     * validated, so an empty name is passed on as "".
     */
    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = nameInput.getText().toString().trim();
            String phone = phoneLayout.getPhone();
            String countryId = phoneLayout.getCountryId();

            // PhoneLayout.validatePhone decides whether saving goes ahead, and a failed check just
            // returns without calling the listener.
            if (!phoneLayout.validatePhone())
                return;

            listener.saveProfile(name, phone, countryId);
        }
    };

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Sets the title on the activity's toolbar, then lets StoreAwareFragment build the view.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_settings_toolbar_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds the form views, then fills them from AppState. The country codes are given to
     * PhoneLayout before the stored phone and country id are set on it.
     */
    @Override
    public View createContentView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_settings, container, false);

        nameInput = view.findViewById(R.id.profile_settings_name);
        phoneLayout = view.findViewById(R.id.profile_settings_phone_layout);
        saveButton = view.findViewById(R.id.profile_settings_save);
        scrollView = view.findViewById(R.id.profile_settings_scroll_view);

        fillName(AppState.getInstance().userInfo);
        BaseUserInfo user = AppState.getInstance().userInfo;
        phoneLayout.setPhoneCodes(AppState.getInstance().countries);
        phoneLayout.setPhoneWithCountry(user.countryId, user.phone);

        saveButton.setOnClickListener(saveClickListener);

        return view;
    }

    /**
     * Events other than USER_INFO and COUNTRIES are ignored. The USER_INFO branch repeats
     * fillName's null checks, since the event may arrive before the views exist.
     */
    @Override
    public void handleStoreEvent(final AppState.StateEvent event, Bundle extraData) {
        switch (event) {
            case USER_INFO:
                BaseUserInfo user = AppState.getInstance().userInfo;
                if (user != null && nameInput != null) {
                    nameInput.setText(user.firstName);
                }
                break;

            case COUNTRIES:
                phoneLayout.setPhoneCodes(AppState.getInstance().countries);
                break;
        }
    }

    /**
     * True only once the scroll view has moved down from its top. Before the content view exists
     * it returns false.
     */
    @Override
    public boolean canScroll() {
        return scrollView != null && scrollView.getScrollY() > 0;
    }

    @Override
    public void refresh() {
        // Fires four independent requests. Their results arrive later through AppState events, not
        // through return values.
        ApiRequests apiRequests = new ApiRequests(getContext());
        apiRequests.checkActivated();
        apiRequests.loadShortInfo();
        apiRequests.loadFlagsAndCountries();
        apiRequests.loadBalance();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.PROFILE;
    }

    /**
     * Fails at attach with a RuntimeException when the host activity does not implement
     * ProfileSettingsListener, so a missing listener shows up before any click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileSettingsListener) {
            listener = (ProfileSettingsListener) context;
        } else {
            throw new RuntimeException(context +
                    " must implement DashboardFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Asks the shared PendingFileCleaner to delete its file if unused, before the listener
        // reference is dropped.
        PendingFileCleaner.instance.deleteIfUnused();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Load data only while the content is not shown yet
        if (!contentShown) {
            refresh();
        }
    }

    /**
     * Does nothing if there is no user yet or the name input has not been bound. Otherwise the
     * input shows only the first name.
     */
    public final void fillName(BaseUserInfo user) {
        if (user != null && nameInput != null) {
            nameInput.setText(user.firstName);
        }
    }

    public interface ProfileSettingsListener {
        void saveProfile(String name, String phone, String countryId);
    }
}
