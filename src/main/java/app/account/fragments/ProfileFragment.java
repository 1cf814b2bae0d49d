/*
 * Main profile screen: shows name, phone, email, balance and avatar from the shared AppState and
 * turns taps into calls on the host's DashboardFragmentListener, which onAttach requires.
 * createContentView binds the views once from AppState. handleStoreEvent rebinds them on
 * USER_INFO, AVATAR and IS_MOBILE_APPROVED events. onStart calls refresh, which starts five
 * ApiRequests loads, and asks the host to load the profile unless AppState is already updating.
 * The toolbar is looked up on the activity in onCreateView, and its menu is cleared in
 * onDestroyView.
 */
package app.account.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.chat.call.StoreAwareFragment;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.data.NavigationAction;
import app.format.LocaleDates;
import ru.valvator.doctor.ui.profile.ProfileActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;
import androidx.core.content.ContextCompat;

public class ProfileFragment extends StoreAwareFragment
        implements ScrollableSwipeRefreshLayout.CanScrollCallback {

    //region Logging tag
    public static final String TAG = ProfileFragment.class.getName();
    //endregion

    //region Callback interface
    public interface DashboardFragmentListener {
        void onMobileApproveClicked();

        void onProfileLoadRequested();

        void onPhoneEditClicked();

        void onChangePasswordRequested();

        void onCreatePasswordRequested();

        void onSetEmailClicked();

        void onAvatarClicked();

        void onFavoritesClicked();
    }

    public DashboardFragmentListener dashboardListener;
    //endregion

    //region Fields and Views
    public Toolbar toolbar;
    public TextView emailInfoView;
    public TextView emailView;
    public TextView nameView;
    public TextView phoneView;
    public TextView balanceView;
    public ImageView avatarView;
    public ImageButton mobileApproveButton;
    public ScrollView scrollView;
    public View phoneEditHolder;
    public View favoriteHolder;
    public View changePasswordHolder;
    public TextView changePasswordTextView;
    public View setEmailHolder;
    public TextView setEmailTextView;
    public View balanceTitleView;

    /**
     * Most click handlers call dashboardListener with no null check; it is set while the fragment
     * is attached because onAttach throws for hosts without the interface.
     */
    public final View.OnClickListener mobileApproveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dashboardListener.onMobileApproveClicked();
        }
    };

    public View.OnClickListener phoneEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dashboardListener.onPhoneEditClicked();
        }
    };

    public View.OnClickListener changePasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picks the change or create flow from passwordExist; with no user info loaded yet the
            // tap does nothing.
            BaseUserInfo user = AppState.getInstance().userInfo;
            if (user != null) {
                if (user.passwordExist) {
                    dashboardListener.onChangePasswordRequested();
                } else {
                    dashboardListener.onCreatePasswordRequested();
                }
            }
        }
    };

    public View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dashboardListener.onAvatarClicked();
        }
    };

    public View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dashboardListener.onFavoritesClicked();
        }
    };

    public View.OnClickListener nameEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Name editing opens the settings screen through ProfileActivity.start rather than
            // through the host listener.
            ProfileActivity.start(getActivity(), ProfileSettingsFragment.TAG);
        }
    };

    public View.OnClickListener setEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the other handlers, this one checks both the source view and the listener
            // before calling.
            if (v == setEmailHolder) {
                if (dashboardListener != null) {
                    dashboardListener.onSetEmailClicked();
                }
            }
        }
    };
    //endregion

    //region Lifecycle
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        emailInfoView = (TextView) rootView.findViewById(R.id.profile_email_info);
        emailView = (TextView) rootView.findViewById(R.id.profile_email);
        nameView = (TextView) rootView.findViewById(R.id.profile_name);
        phoneView = (TextView) rootView.findViewById(R.id.profile_phone_number);
        balanceTitleView = rootView.findViewById(R.id.profile_balance_title);
        balanceView = (TextView) rootView.findViewById(R.id.profile_balance);
        avatarView = (ImageView) rootView.findViewById(R.id.profile_avatar);
        mobileApproveButton = (ImageButton) rootView.findViewById(R.id.profile_mobile_approve);
        scrollView = (ScrollView) rootView.findViewById(R.id.profile_scroll);
        phoneEditHolder = rootView.findViewById(R.id.phone_edit_view_holder);
        changePasswordHolder = rootView.findViewById(R.id.profile_change_password_view_holder);
        changePasswordTextView = (TextView) rootView.findViewById(R.id.profile_change_password_text);
        setEmailHolder = rootView.findViewById(R.id.profile_set_email_view_holder);
        setEmailTextView = (TextView) rootView.findViewById(R.id.profile_set_email_text);
        favoriteHolder = rootView.findViewById(R.id.profile_favorite_view_holder);

        // If userInfo is still null here, bindUserInfo asks the host to load the profile instead
        // of filling the views.
        bindUserInfo(AppState.getInstance().userInfo);
        showAvatar(AppState.getInstance().getAvatar());
        updateMobileApproveVisibility();

        mobileApproveButton.setOnClickListener(mobileApproveClickListener);
        phoneEditHolder.setOnClickListener(phoneEditClickListener);
        changePasswordHolder.setOnClickListener(changePasswordClickListener);
        setEmailHolder.setOnClickListener(setEmailClickListener);
        avatarView.setOnClickListener(avatarClickListener);
        favoriteHolder.setOnClickListener(favoriteClickListener);
        nameView.setOnClickListener(nameEditClickListener);

        // For any of these brand tags the balance value and its title are hidden; bindUserInfo
        // still writes the balance text into the hidden view.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE) ||
            LocaleDates.Brand.hasTag(LocaleDates.Brand.MF) ||
            LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM) ||
            LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) ||
            LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
                balanceView.setVisibility(View.GONE);
                balanceTitleView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle data) {
        switch (event) {
            case USER_INFO:
                bindUserInfo(AppState.getInstance().userInfo);
                break;
            case AVATAR:
                showAvatar(AppState.getInstance().getAvatar());
                break;
            case IS_MOBILE_APPROVED:
                updateMobileApproveVisibility();
                break;
        }
    }

    @Override
    public boolean canScroll() {
        // True only once the profile scroll view has moved below its top; false before the view is
        // bound.
        return scrollView != null && scrollView.getScrollY() > 0;
    }

    @Override
    public void refresh() {
        // Each refresh builds a new ApiRequests and starts loads for activation, short info, flags
        // and countries, balance and the avatar image.
        ApiRequests apiRequests = new ApiRequests(getContext());
        apiRequests.checkActivated();
        apiRequests.loadShortInfo();
        apiRequests.loadFlagsAndCountries();
        apiRequests.loadBalance();
        apiRequests.requestUserpic();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.PROFILE;
    }

    public final void updateMobileApproveVisibility() {
        // Store events can arrive before createContentView binds the button, so an unbound button
        // makes this a no-op.
        if (mobileApproveButton == null) {
            return;
        }

        // Three cases: no user info hides the button, mobileApproved false shows it, and true
        // hides it. The button therefore appears only for a loaded user who is not
        // mobile-approved.
        if (AppState.getInstance().userInfo == null) {
            mobileApproveButton.setVisibility(View.GONE);
        } else if (AppState.getInstance().mobileApproved == false) {
            mobileApproveButton.setVisibility(View.VISIBLE);
        } else {
            mobileApproveButton.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Fragment lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch mode 6 asks for the balance tab: the balance with its top-up opens over the profile.
        if (savedInstanceState == null && getArguments() != null && "extra_tab_balance".equals(getArguments().getString("extra_tab"))) {
            // The savedInstanceState check keeps a fragment recreated from saved state, for
            // example after rotation, from opening the balance screen a second time.
            ProfileActivity.start(getActivity(), RefillFragment.TAG);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DashboardFragmentListener) {
            dashboardListener = (DashboardFragmentListener) context;
        } else {
            // Failing here is what lets the click handlers and onStart call dashboardListener
            // without null checks.
            throw new RuntimeException(context.toString() + " must implement DashboardFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar belongs to the activity, so it must already be in the activity's layout when
        // this view is created; the title is reset on every view creation.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_fragment_toolbar_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity's toolbar outlives this view, so its menu is cleared when the view goes
        // away.
        toolbar.getMenu().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dashboardListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
        // refresh runs on every start, but the host's profile load is skipped while
        // AppState.isUpdating is true.
        if (!AppState.getInstance().isUpdating) {
            dashboardListener.onProfileLoadRequested();
        }
    }
    //endregion

    //region Data binding
    public final void bindUserInfo(BaseUserInfo user) {
        // Each view is null-checked because store events can call this before createContentView.
        // The emailView check also covers setEmailTextView and emailInfoView, which are bound in
        // the same pass.
        if (user != null) {
            if (emailView != null) {
                // A null or empty email hides both email rows and labels the holder as "set
                // email"; otherwise the address is shown under a "change email" label.
                if (user.email == null || user.email.isEmpty()) {
                    setEmailTextView.setText(R.string.profile_set_email_view_text);
                    emailInfoView.setVisibility(View.GONE);
                    emailView.setVisibility(View.GONE);
                } else {
                    setEmailTextView.setText(R.string.profile_change_email_view_text);
                    emailView.setText(user.email);
                    emailInfoView.setVisibility(View.VISIBLE);
                    emailView.setVisibility(View.VISIBLE);
                }
            }
            if (nameView != null) {
                nameView.setText(user.firstName);
            }

            if (phoneView != null) {
                // The stored phone is shown with a leading plus: a stored value of 12345 displays
                // as "+12345".
                String phone = "+" + user.phone;
                phoneView.setText(phone);
            }
            if (balanceView != null) {
                // Example: a balance of 150 displays as "150" followed by a space and the short
                // currency string from resources.
                String balance = user.balance + " " + getString(R.string.roubles_short);
                balanceView.setText(balance);
            }
            if (changePasswordHolder != null) {
                if (!user.passwordExist) {
                    changePasswordTextView.setText(R.string.profile_create_password_view_text);
                } else {
                    changePasswordTextView.setText(R.string.profile_change_password_view_text);
                }
            }
        } else {
            // A null user leaves the views unchanged and asks the host for a profile load; the
            // views refresh when the next USER_INFO event arrives.
            dashboardListener.onProfileLoadRequested();
        }
    }

    public final void showAvatar(Bitmap avatarPreview) {
        if (avatarView != null) {
            // A null bitmap falls back to the default avatar drawable, so the view never keeps an
            // earlier user's picture.
            if (avatarPreview != null) {
                avatarView.setImageBitmap(avatarPreview);
            } else {
                avatarView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_avatar));
            }
        }
    }
    //endregion
}
