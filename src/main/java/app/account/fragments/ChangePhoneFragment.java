/*
 * Shows the user's phone number with a country picker and passes an edited, validated number to
 * the host through PhoneChangeListener. onCreateView sets the toolbar title and then delegates to
 * StoreAwareFragment. createContentView builds the view and prefills it from AppState's user info
 * and country list. handleStoreEvent refills the country codes when a COUNTRIES event arrives.
 * refresh asks the server for activation status, short user info, and flags and countries. The
 * listener is optional: it is picked up in onAttach only if the host implements it and is cleared
 * in onDetach.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import app.chat.call.StoreAwareFragment;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.data.NavigationAction;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class ChangePhoneFragment extends StoreAwareFragment implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    //region Logging tag
    public static final String TAG = ChangePhoneFragment.class.getName();
    //endregion

    //region Fields and callback
    public PhoneLayout phoneLayout;
    public Button saveButton;
    public ScrollView scrollView;
    public ApiRequests apiRequests;

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only for the save button and only when PhoneLayout.validatePhone accepts the
            // input; without a host listener a valid save sends nothing.
            if (v == saveButton) {
                if (phoneLayout.validatePhone()) {
                    if (listener != null) {
                        listener.onPhoneChangeRequested(phoneLayout.getPhone(), phoneLayout.getCountryId());
                    }
                }
            }
        }
    };

    @Override
    public boolean canScroll() {
        return scrollView != null && scrollView.getScrollY() > 0;
    }
    //endregion

    //region Business methods

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_phone, container, false);

        apiRequests = new ApiRequests(getContext());

        phoneLayout = (PhoneLayout) rootView.findViewById(R.id.profile_settings_phone_layout);
        saveButton = (Button) rootView.findViewById(R.id.profile_settings_save);
        saveButton.setOnClickListener(saveClickListener);
        scrollView = (ScrollView) rootView.findViewById(R.id.profile_settings_scroll_view);

        // AppState must already hold user info here, because its countryId and phone are read with
        // no null check.
        BaseUserInfo userInfo = AppState.getInstance().userInfo;

        // The country codes are set first, then the stored country id and number are applied to
        // the layout.
        phoneLayout.setPhoneCodes(AppState.getInstance().countries);

        phoneLayout.setPhoneWithCountry(userInfo.countryId, userInfo.phone);

        return rootView;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle params) {
        switch (event) {
            case COUNTRIES:
                // refresh's loadFlagsAndCountries can deliver the country list after the view was
                // built, so the picker is refilled when AppState reports it. Other events are
                // ignored.
                phoneLayout.setPhoneCodes(AppState.getInstance().countries);
                break;
        }
    }

    @Override
    public void refresh() {
        apiRequests.checkActivated();
        apiRequests.loadShortInfo();
        apiRequests.loadFlagsAndCountries();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        // Uses the same PROFILE screen id as ProfileFragment.
        return NavigationAction.Screen.PROFILE;
    }

    //endregion

    //region Interface listener
    public interface PhoneChangeListener {
        void onPhoneChangeRequested(String newPhone, String countryId);
    }

    public PhoneChangeListener listener;
    //endregion

    //region Framework methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhoneChangeListener) {
            listener = (PhoneChangeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set before delegating, so it changes each time the view is recreated.
        notifyCallAction(R.string.change_phone_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so no click can reach the host once detaching starts.
        listener = null;
        super.onDetach();
    }
    //endregion
}
