/*
 * Runs the main user screen: a navigation drawer whose items swap fragments into one container,
 * plus the callbacks that the hosted fragments and dialogs fire back into this activity. Server
 * work goes out through the shared ApiRequests presenter, and results come back as local
 * broadcasts, each handled by an entry of the receivers array; that array is registered in onStart
 * and unregistered in onStop, so broadcasts sent while the activity is stopped are not handled
 * here. AppState is the shared store read throughout, and the activity also listens to its events
 * to rebuild the drawer and the consult badge. Brand tags from LocaleDates.Brand choose between
 * separate flows for programs, subscriptions and consults. Consults that need a medical card first
 * store a Task in the static onDutyCallback, then start MedicalCardActivity with request code 7,
 * and onActivityResult runs that task when the card screen returns RESULT_OK.
 */
package ru.valvator.doctor.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AgeFormatter;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.account.fragments.AddEmailFragment;
import app.account.fragments.ChangeLocaleFragment;
import app.account.fragments.ChangePasswordFragment;
import app.account.fragments.ChangePhoneFragment;
import app.account.fragments.CreatePasswordFragment;
import app.account.fragments.ProfileFragment;
import app.chat.call.PickerListener;
import app.chat.call.Refreshable;
import app.chat.call.StoreAwareFragment;
import app.chat.fragment.CancelRequestDialog;
import app.chat.fragment.SaveFileDialog;
import app.document.ui.AttachDialogFragment;
import app.document.ui.DocumentListFragment;
import app.doctor.profile.PromoDialogFragment;
import app.auth.ui.SupportMessengersFragment;
import app.filter.UserLoginClickListener;
import app.filter.UserLogoutClickListener;
import app.about.AboutFragment;
import app.consult.ui.ConsultMarker;
import app.consult.ui.DashboardFragment;
import app.consult.ui.DoctorListFragment;
import app.consult.ui.ReserveCancelDialog;
import app.consult.ui.ServiceInfoSheet;
import app.consult.ui.UpgradeSubscriptionDialog;
import app.history.HistoryFragment;
import app.hospital.HospitalListFragment;
import app.ui.license.LicenseFragment;
import app.offer.OfferFragment;
import app.offer.OfferSelectable;
import app.ui.programcode.GetParamsByCodeDialogFragment;
import app.ui.programcode.ProgramParentFragment;
import app.program.subscribe.ParamsByCodeDialog;
import app.program.subscribe.ParamsByIdDialog;
import app.program.subscribe.PolicyUnsubscribeDialog;
import app.program.subscribe.ProgramDialogTag;
import app.program.subscribe.ProgramInfoDialog;
import app.program.subscribe.RemoveProgramDialog;
import app.program.subscribe.RemoveSubscriptionDialog;
import app.ui.upgrade.UpgradeDialogFragment;
import app.format.DateChecks;
import app.format.FragmentEntry;
import app.format.LocaleDates;
import app.format.MegatonStatus;
import app.format.Task;
import app.doctor.list.ui.DoctorListController;
import app.doctor.list.ui.OnActionListener;
import app.media.image.ImagePicker;
import app.net.ActionReceiver;
import app.ui.adapter.ProgramSelectionListener;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.confirmmobile.ConfirmMobileActivity;
import ru.valvator.doctor.ui.doctor.DoctorProfileActivity;
import ru.valvator.doctor.ui.favoritedoctors.FavoriteDoctorsActivity;
import ru.valvator.doctor.ui.image.ImageActivity;
import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.loginsms.SupportActivity;
import ru.valvator.doctor.ui.medicalcard.MedicalCardActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.doctor.ui.profile.ProfileActivity;
import ru.valvator.doctor.ui.minetra.MineTraActivity;
import ru.valvator.doctor.ui.start.StartActivity;
import ru.valvator.doctor.ui.user.doctors.FastConsultActivity;
import ru.valvator.doctor.ui.user.hospital.HospitalActivity;
import ru.valvator.doctor.ui.user.program.programlist.ProgramListFragment;
import ru.valvator.doctor.ui.user.program.programstore.ProgramStoreItemActivity;
import ru.valvator.doctor.ui.user.subscription.SubscriptionFragment;
import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.doctor.utils.pojo.okhttp.offers.Offer;
import ru.valvator.doctor.utils.pojo.okhttp.offers.OfferButton;
import ru.valvator.doctor.utils.pojo.okhttp.user.Document;
import ru.valvator.doctor.utils.pojo.okhttp.user.ShortRequestInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramByCodeParamHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.ProgramParamHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;
import ru.valvator.meltetra.R;

/**
 * The activity implements the listener interfaces of its fragments and dialogs, so each of them
 * calls back into this one object instead of navigating on its own. Most callbacks either forward
 * to presenter or start another screen, and the outcome of a presenter call is handled later by
 * one of the receivers below.
 */
public class UserActivity extends ScrollableSwipeRefreshActivity implements DashboardFragment.DashboardFragmentListener,
        HistoryFragment.HistoryListener, DocumentListFragment.DocumentFragmentListener, SaveFileDialog.SaveFileListener,
        AttachDialogFragment.AttachDialogListener, ProgramListFragment.ProgramListListener,
        ParamsByIdDialog.ParamsByIdListener, ConsultMarker, DoctorListController.DoctorListHost,
        AppState.StateListener, ReserveCancelDialog.ReserveDialogListener, ProfileFragment.DashboardFragmentListener,
        RemoveProgramDialog.RemoveProgramListener, OnActionListener, PolicyUnsubscribeDialog.PolicyUnsubscribeListener,
        ProgramSelectionListener, PromoDialogFragment.ActivatePromoDialogListener, CancelRequestDialog.CancelRequestListener,
        GetParamsByCodeDialogFragment.GetParamsByCodeListener, ParamsByCodeDialog.ParamsByCodeListener,
        RemoveSubscriptionDialog.RemoveSubscriptionListener, SubscriptionFragment.OnSubscriptionFragmentListener,
        HospitalListFragment.HospitalSelectListener, LicenseFragment.LicenseListener,
        PickerListener, OfferFragment.OfferListener, OfferSelectable, ProgramDialogTag,
        ChangeLocaleFragment.LocaleChangeListener, ServiceInfoSheet.SheetActionListener,
        UpgradeSubscriptionDialog.UpgradeDialogListener {

    public static final String TAG = UserActivity.class.getSimpleName();
    /**
     * Assigned in onCreate. onIndexPicked and onValuePicked check it for null before they set the
     * title.
     */
    public Toolbar toolbar;
    /**
     * Assigned in onCreate after handleLaunchIntent and buildNavigationMenu have run. Those two
     * calls do not touch it. The drawer listener below closes it on every selection.
     */
    public DrawerLayout drawerLayout;
    /**
     * Looked up again on every buildNavigationMenu call. updateConsultsBadge reads its menu, so
     * buildNavigationMenu must have run before the badge is updated, as onCreate does before
     * onPostResume.
     */
    public NavigationView navigationView;
    /**
     * Built once with this activity and used for every server call. logout also reads its context
     * field to reach shared preferences.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    /**
     * Single entry point for fragment and dialog swaps. See FragmentNavigator for the rule that
     * skips a swap when the same fragment class, or the same dialog tag, is already present.
     */
    public final FragmentNavigator fragmentNavigator = new FragmentNavigator();

    /**
     * Closes the drawer first so it does not stay over the new screen, then maps the chosen item
     * to an action. The method returns true for every id, including ids not listed, which do
     * nothing else. Items routed through fragmentNavigator.replace are ignored when a fragment of
     * the same class already fills the container.
     */
    public final NavigationView.OnNavigationItemSelectedListener navigationItemListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(final MenuItem item) {
            drawerLayout.closeDrawers();
            switch (item.getItemId()) {
                case R.id.menu_user_license:
                    showLicenseFragment();
                    break;
                case R.id.menu_user_main:
                    showMainFragment();
                    break;
                case R.id.menu_user_about:
                    fragmentNavigator.replace(new AboutFragment(), AboutFragment.TAG);
                    break;
                case R.id.menu_user_consults:
                    fragmentNavigator.replace(new HistoryFragment(), HistoryFragment.TAG);
                    break;
                case R.id.menu_user_doctors: {
                    fragmentNavigator.replace(new DoctorListFragment(), DoctorListFragment.TAG);
                    break;
                }
                case R.id.menu_user_offers:
                    fragmentNavigator.replace(new OfferFragment(), OfferFragment.TAG);
                    break;
                case R.id.menu_user_documents: {
                    // The documents screen is tagged with DocumentListFragment.className rather
                    // than a TAG constant. The get_documents receiver passes the same value to
                    // finishLoading, so the two must stay in step.
                    fragmentNavigator.replace(new DocumentListFragment(), DocumentListFragment.className);
                    break;
                }
                case R.id.menu_user_programs: {
                    // Selecting Programs opens ProgramParentFragment without the
                    // extra_show_program_list argument that onNewIntent can add.
                    fragmentNavigator.replace(new ProgramParentFragment(), ProgramParentFragment.TAG);
                    break;
                }
                case R.id.menu_user_exit: {
                    // Only the server request is sent here. The drawer and the current screen are
                    // rebuilt later, by the receiver registered on the logout filter.
                    logout();
                    break;
                }
                case R.id.menu_user_hospitals:
                    fragmentNavigator.replace(new HospitalListFragment(), HospitalListFragment.TAG);
                    break;
                case R.id.menu_locale_settings:
                    // The locale item is visible only for the MELTETRA and IMEDICUS tags (see
                    // buildNavigationMenu). Its fragment reports back through onLocaleChanged.
                    showLocaleSettings();
                    break;
                case R.id.menu_user_subscription:
                    showSubscription();
                    break;
                case R.id.menu_user_support:
                    showSupport();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        toolbar = findViewById(R.id.toolbar);
        // Only the MELTETRA brand replaces the toolbar background with the gradient drawable.
        // Other brands keep the background from the layout.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
            toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.toolbar_gradient));
        }

        // Runs only on a fresh start, not when the activity is recreated from saved state. The
        // TELEDOC status check therefore runs once for the login that launched the screen with
        // extra_is_login_right_now.
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_is_login_right_now", false)) {
            checkTeledocLogin();
        }

        // On a fresh start the ROSTELECOM offer group is loaded once. onNewIntent repeats the load
        // for every new intent delivered to this instance.
        if (savedInstanceState == null && LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            presenter.loadRostelecomOfferGroup();
        }
        bindRefreshLayout(R.id.user_refresh, new int[]{R.id.user_fragment_container});
        // Runs before drawerLayout is looked up. handleLaunchIntent uses only intents, AppState
        // and the fragment manager, not the drawer.
        handleLaunchIntent(getIntent());
        buildNavigationMenu();
        drawerLayout = findViewById(R.id.user_drawer_layout);
        // Each time the drawer opens, the keyboard is hidden and the avatar and short user info
        // are requested again. The header is not redrawn here; it is rebuilt when AppState reports
        // USER_INFO or AVATAR through onStateChanged.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.user_navigation_open, R.string.user_navigation_close) {
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                AgeFormatter.hideKeyboard(UserActivity.this);
                presenter.requestUserpic();
                presenter.loadShortInfo();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // sync the toggle indicator with the current drawer state
        drawerToggle.syncState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so every later getIntent call, including those in
        // checkTeledocLogin and handleLaunchIntent, reads the new extras rather than the launch
        // intent.
        setIntent(intent);
        if (getIntent().getBooleanExtra("extra_is_login_right_now", false)) {
            checkTeledocLogin();
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            presenter.loadRostelecomOfferGroup();
        }
        // Brands that use subscriptions instead of programs (BEELINE, TELEDOC, ROSTELECOM) open
        // the subscription screen. The others open ProgramParentFragment with the flag passed on
        // in its arguments. If a ProgramParentFragment already fills the container,
        // fragmentNavigator.replace keeps that instance and this argument bundle goes unused.
        if (intent.getBooleanExtra("extra_show_program_list", false)) {
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)
                    || LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)
                    || LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
                showSubscription();
            } else {
                final Fragment fragment = new ProgramParentFragment();
                final Bundle bundle = new Bundle();
                bundle.putBoolean("extra_show_program_list", true);
                fragment.setArguments(bundle);
                fragmentNavigator.replace(fragment, ProgramParentFragment.TAG);
            }
        }
        // Runs last, so a chat or profile opened by the launch mode starts after any program
        // screen swap above.
        handleLaunchIntent(intent);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        updateConsultsBadge();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AgeFormatter.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppState.getInstance().listeners.add(this);
        ensureDefaultFragment();
        // Each registration pairs a receiver with its own filter. Several entries share a filter
        // string, and every receiver registered for a broadcast's action receives it.
        for (final ReceiverRegistration registration : receivers) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registration.receiver, registration.filter);
        }
        // The avatar and the short user info are requested only when AppState does not yet hold
        // them, so a plain return to the screen sends no extra requests.
        if (AppState.getInstance().getAvatar() == null) {
            presenter.requestUserpic();
        }
        if (AppState.getInstance().userInfo == null) {
            presenter.loadShortInfo();
        }
        // The request list is loaded only for a known user, and only while the HISTORY flag is not
        // ready. A guest user sends no request for it.
        if (!AppState.getInstance().updateFlags.isFieldReady(NavigationAction.Screen.HISTORY) && AppState.getInstance().userInfo != null) {
            presenter.loadRequests();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener here keeps AppState from calling into a stopped activity. Missed
        // badge changes are recounted in onPostResume.
        AppState.getInstance().listeners.remove(this);
        for (final ReceiverRegistration registration : receivers) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registration.receiver);
        }
    }

    public final void showLocaleSettings() {
        final ChangeLocaleFragment fragment = new ChangeLocaleFragment();
        fragmentNavigator.replace(fragment, ChangeLocaleFragment.TAG);
    }

    /**
     * ROSTELECOM opens the dashboard only when the cached rostelecomProgram has at least one
     * active codeword; a null program or no active codeword opens the subscription screen. For
     * example, codewords with isActive false and true give the dashboard. Every other brand gets
     * the dashboard.
     */
    public final void showStartScreen() {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            boolean isActive = false;
            final Program rostelecomProgram = AppState.getInstance().rostelecomProgram;
            if (rostelecomProgram != null) {
                // The loop does not stop at the first match, but the result is the same: any
                // active codeword sets the flag.
                for (final Program.Codeword codeword : rostelecomProgram.codewords) {
                    if (codeword.isActive) {
                        isActive = true;
                    }
                }
            }
            if (isActive) {
                showMainFragment();
            } else {
                showSubscription();
            }
        } else {
            showMainFragment();
        }
    }

    public final void showSubscription() {
        // The empty tag does not affect stacking: FragmentNavigator's class check still keeps a
        // second SubscriptionFragment from replacing the first.
        fragmentNavigator.replace(new SubscriptionFragment(), "");
    }

    public final void showSupport() {
        // The fragment version of support gets the same logged-in hint text that openSupport puts
        // into the SupportActivity intent.
        final Bundle bundle = new Bundle();
        bundle.putString("extra_message", getResources().getString(R.string.support_messengers_support_hint_logined));
        final Fragment fragment = new SupportMessengersFragment();
        fragment.setArguments(bundle);
        fragmentNavigator.replace(fragment, SupportMessengersFragment.TAG);
    }

    @Override
    public void activatePromo(final String promo) {
        presenter.attachPromo(promo);
    }

    @Override
    public void refreshDashboard() {
        final ApiRequests presenter = this.presenter;
        presenter.requestPrice("1");
        presenter.requestPrice("4");
        presenter.loadRequests();
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            presenter.loadBeelineGroup();
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            presenter.loadMegafonGroup();
            presenter.loadGroups();
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            presenter.loadRostelecomProgram();
        }
        this.presenter.requestDoctorsFilters();
    }

    @Override
    public void onCodeEntered(String programCode) {
        presenter.requestPolicyParamsByCode(programCode);
    }

    /**
     * The static helpers from here on take the activity as a parameter and only forward to an
     * instance method. The broadcast receivers call them with UserActivity.this.
     */
    public static void loadProgramsForProvider(final UserActivity activity) {
        activity.loadPrograms();
    }

    public void logout() {
        // Reads the stored push token from the private user_preferences file. When a token exists
        // it is sent as device_identifier with device type android.fcm. Without a token the logout
        // request goes out with no parameters.
        final ApiRequests presenter = this.presenter;
        final String token = presenter.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("gcm_token", null);
        if (token != null) {
            final Bundle params = new Bundle();
            params.putString("device_identifier", token);
            params.putString("device_type", "android.fcm");
            presenter.sendRequest("/mobile/logout/", params);
        } else {
            presenter.sendRequest("/mobile/logout/", (Bundle) null);
        }
    }

    public static void openProgramsOrMain(final UserActivity activity) {
        activity.showStartScreen();
    }

    public static void refreshNavigation(final UserActivity activity) {
        activity.buildNavigationMenu();
    }

    public final void showMainFragment() {
        fragmentNavigator.replace(new DashboardFragment(), DashboardFragment.TAG);
    }

    public final void showLicenseFragment() {
        final FragmentEntry entry = AgeFormatter.createBrandConfig();
        fragmentNavigator.replace(entry.fragment, entry.title);
    }

    /**
     * Applies two checks. An empty container gets the start screen. A screen that needs a
     * logged-in user (history, documents, profile or programs) is replaced by the start screen
     * once AppState has no userInfo, as after a logout. When the container is empty, fragment is
     * null and matches none of the instanceof checks, so the start screen is requested only once.
     */
    public final void ensureDefaultFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
        if (fragment == null) {
            openProgramsOrMain(this);
        }
        // If the start screen is a fragment class that is already shown, FragmentNavigator.replace
        // turns the second call into no operation.
        if (AppState.getInstance().userInfo == null && (fragment instanceof HistoryFragment || fragment instanceof DocumentListFragment
                || fragment instanceof ProfileFragment || fragment instanceof ProgramParentFragment)) {
            openProgramsOrMain(this);
        }
    }

    /**
     * Like each show*Tab helper below, this only calls finishLoading with the given tag. None of
     * these helpers changes the fragment in the container, despite their names.
     */
    public static void showAboutTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showLicenseTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showDocumentsTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showDoctorsTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showOffersTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showConsultsTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showProgramsTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showBalanceTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showUserInfoTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showBeelineProgramTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showMegafonProgramTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showStoreProgramsTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showStoreProgramTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void showHospitalsTab(final UserActivity activity, String tag) {
        activity.finishLoading(tag);
    }

    public static void openFastConsult(final UserActivity activity, String type) {
        activity.startFastConsult(type);
    }

    public static void ensureFragmentShown(final UserActivity activity) {
        activity.ensureDefaultFragment();
    }

    public static void openProgramParams(final UserActivity activity, final ProgramParamHolder holder) {
        activity.openProgramParamFragment(holder);
    }

    public static void openProgramByCode(final UserActivity activity, final ProgramByCodeParamHolder holder) {
        activity.showProgramByCodeFragment(holder);
    }

    /**
     * Sets extra_show_program_list for callers outside this activity. Only onNewIntent reads that
     * extra, so it takes effect when an existing instance receives the intent.
     * FLAG_ACTIVITY_NEW_TASK is needed when the given context is not an Activity.
     */
    public static void startWithProgramList(final Context context, final boolean newTask) {
        final Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("extra_show_program_list", true);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Acts only when ProgramParentFragment fills the container and its current child is the
     * program list. In that case it calls onSearchCleared on the list; any other screen is left as
     * it is.
     */
    public static void refreshProgramList(final UserActivity activity) {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
        if (fragment instanceof ProgramParentFragment) {
            final Fragment nestedFragment = ((ProgramParentFragment) fragment).currentFragment();
            if (nestedFragment instanceof ProgramListFragment) {
                ((ProgramListFragment) nestedFragment).onSearchCleared();
            }
        }
    }

    @Override
    public void refreshPrograms() {
        loadPrograms();
    }

    @Override
    public void onOffersCleared() {
        presenter.loadBlurb();
    }

    @Override
    public void onOpenDoctorList() {
        showMainFragment();
    }

    @Override
    public void onOpenFile(final Document document) {
        final Bundle bundle = new Bundle();
        bundle.putString("extra_id", document.id);
        bundle.putString("extra_name", document.userFilename);
        final SaveFileDialog fragment = new SaveFileDialog();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), SaveFileDialog.TAG);
    }

    @Override
    public void onDoctorsRefreshed() {
        presenter.requestDoctorsFilters();
    }

    @Override
    public void onUpgrade() {
        presenter.updateMeltetraPhone(AppState.getInstance().userInfo.phone);
    }

    @Override
    public void onDowngrade() {
        presenter.removeMeltetraUpgrade(AppState.getInstance().userInfo.phone);
    }

    @Override
    public void onSubscriptionReady() {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            presenter.loadBeelineGroup();
        } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            presenter.loadMegafonGroup();
        }
    }

    @Override
    public void openTherapistConsult() {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC) && AppState.getInstance().userStatus == MegatonStatus.MEGATON) {
            onDutyCallback = new Task() {
                @Override
                public void execute() {
                    openFastConsult(UserActivity.this, "on_duty_therapist");
                }
            };
            presenter.loadMegafonGroupActive();
        } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            // Long.parseLong throws NumberFormatException on a value that is not a number. A null
            // value skips the branch.
            final String consultsLeft = AppState.getInstance().therapistPrice;
            // Only a value of zero or less leads to the active-group check. For example "0" stores
            // the task and sends the request, while "3" leaves this method with nothing done.
            if (consultsLeft != null && Long.parseLong(consultsLeft) <= 0L) {
                onDutyCallback = new Task() {
                    @Override
                    public void execute() {
                        openFastConsult(UserActivity.this, "on_duty_therapist");
                    }
                };
                presenter.loadActiveRostelecomGroup();
            }
        } else if (MedicalCardActivity.startForResult(this, 7)) {
            onDutyCallback = new Task() {
                @Override
                public void execute() {
                    openFastConsult(UserActivity.this, "on_duty_therapist");
                }
            };
        }
    }

    @Override
    public void onRefresh() {
        presenter.loadRequests();
    }

    @Override
    public void onProfileLoadRequested() {
        LoginOrRegisterActivity.startAsOverlay(this);
    }

    @Override
    public void onFavoritesClicked() {
        FavoriteDoctorsActivity.start(this);
    }

    @Override
    public void openPromo() {
        final DialogFragment fragment = new PromoDialogFragment();
        if (getSupportFragmentManager().findFragmentByTag("ActivatePromoDialogFragment") == null) {
            fragment.show(getSupportFragmentManager(), "ActivatePromoDialogFragment");
        }
    }

    @Override
    public void openSupport() {
        final Intent intent = new Intent(UserActivity.this, SupportActivity.class);
        intent.putExtra("extra_message", getResources().getString(R.string.support_messengers_support_hint_logined));
        startActivity(intent);
    }

    @Override
    public void cancelReserve(String requestId) {
        presenter.cancelReserve(requestId);
    }

    @Override
    public void onDeleteRequested(final Document document) {
        presenter.removeRequestAttachment(document.id);
    }

    @Override
    public void onThumbnailNeeded(final Document document) {
        presenter.downloadDocument(document);
    }

    @Override
    public void onActionClicked() {
        ReserveCancelDialog fragment =
                ReserveCancelDialog.newInstance(AppState.getInstance().views.reserve);
        fragmentNavigator.replace(fragment, ReserveCancelDialog.TAG);
    }

    @Override
    public void onPhoneEditClicked() {
        ProfileActivity.start(this, ChangePhoneFragment.TAG);
    }

    /**
     * Reloads program data in the form the active brand uses. TELEDOC loads two groups, BEELINE
     * one, and ROSTELECOM sends two raw requests. Any other brand gets the generic program list.
     * Every reload after a policy or promo broadcast goes through here via
     * loadProgramsForProvider.
     */
    public final void loadPrograms() {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            presenter.loadMegafonGroup();
            presenter.loadGroups();
        } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            presenter.loadBeelineGroup();
        } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            final ApiRequests presenter = this.presenter;
            presenter.sendRequest("/mobile/our_programs/get_groups/", (Bundle) null);
            presenter.sendRequest("/mobile/our_programs/get_rostelecom_group/", (Bundle) null);
        } else {
            presenter.loadPrograms();
        }
    }

    /**
     * Only TELEDOC builds do anything. A MEGATON user has the subscription checked, an UNDEFINED
     * status triggers a user check, and any other status sends no request.
     */
    public final void checkTeledocLogin() {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            if (AppState.getInstance().userStatus == MegatonStatus.MEGATON) {
                presenter.checkMegafonSubscription();
            } else if (AppState.getInstance().userStatus == MegatonStatus.UNDEFINED) {
                presenter.checkMegafonUser();
            }
        }
    }

    /**
     * Rebuilds the drawer from scratch on each call. The menu is cleared, one of two menu
     * resources is inflated depending on whether userInfo is set, then brand tags toggle items.
     * Later steps override earlier ones: the About item is hidden for ROSTELECOM whatever the
     * login state. Every item id toggled here must exist in the inflated resource, since
     * findItem's result is used without a null check.
     */
    public final void buildNavigationMenu() {
        navigationView = findViewById(R.id.user_navigation);
        // A null tint list shows the menu icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.getMenu().clear();

        if (AppState.getInstance().userInfo != null) {
            navigationView.inflateMenu(R.menu.menu_user_navigation);
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)
                    || LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)
                    || LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
                // Subscription brands swap the Programs item for the Subscription item. The drawer
                // listener maps the Subscription item to showSubscription.
                navigationView.getMenu().findItem(R.id.menu_user_programs).setVisible(false);
                navigationView.getMenu().findItem(R.id.menu_user_subscription).setVisible(true);
            }
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
                navigationView.getMenu().findItem(R.id.menu_user_offers).setVisible(false);
            }
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MF)) {
                navigationView.getMenu().findItem(R.id.menu_user_about).setVisible(false);
            }
        } else {
            // Guests get the reduced menu. ROSTELECOM still shows its Subscription item, which
            // showStartScreen also leads to when no codeword is active.
            navigationView.inflateMenu(R.menu.menu_user_navigation_not_logged);
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
                navigationView.getMenu().findItem(R.id.menu_user_subscription).setVisible(true);
            }
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MF) || LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            navigationView.getMenu().findItem(R.id.menu_user_about).setVisible(false);
        }

        // The hospitals item exists in the menu but is visible only for ROSTELECOM builds.
        if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            navigationView.getMenu().findItem(R.id.menu_user_hospitals).setVisible(false);
        }

        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)
                || LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
            navigationView.getMenu().findItem(R.id.menu_locale_settings).setVisible(true);
        }

        // The listener is attached again after every rebuild, because clearing and inflating
        // replace the menu items.
        navigationView.setNavigationItemSelectedListener(navigationItemListener);
        // Index 0 is the drawer's only header view. It is updated in place and is not inflated
        // again.
        final View header = navigationView.getHeaderView(0);
        // Guest header: a tap goes to UserLoginClickListener, the default avatar is shown, and
        // both the secondary line and the badge are hidden.
        if (AppState.getInstance().userInfo == null) {
            header.findViewById(R.id.header_layout).setOnClickListener(new UserLoginClickListener(UserActivity.this));
            ((ImageView) header.findViewById(R.id.header_navigation_avatar)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_avatar));
            header.findViewById(R.id.header_navigation_secondary).setVisibility(View.GONE);
            final TextView titleView = header.findViewById(R.id.header_navigation_title);
            titleView.setText(R.string.header_navigation_login_account);
            final TextView badgeView = header.findViewById(R.id.header_badge_text);
            badgeView.setVisibility(View.GONE);
        } else {
            // Logged-in header: a tap goes to UserLogoutClickListener. The cached avatar bitmap is
            // used, and the default drawable replaces it when AppState has no avatar.
            header.findViewById(R.id.header_layout).setOnClickListener(new UserLogoutClickListener(UserActivity.this));
            ((ImageView) header.findViewById(R.id.header_navigation_avatar)).setImageBitmap(AppState.getInstance().getAvatar());
            if (AppState.getInstance().getAvatar() == null) {
                ((ImageView) header.findViewById(R.id.header_navigation_avatar)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_avatar));
            }
            final String text;
            // Meltetra shows the stored phone number with a leading "+". Other brands show the first
            // name.
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
                text = "+" + AppState.getInstance().userInfo.phone;
            } else {
                text = AppState.getInstance().userInfo.firstName;
            }
            final TextView titleView = header.findViewById(R.id.header_navigation_title);
            titleView.setText(text);
            final TextView secondaryView = header.findViewById(R.id.header_navigation_secondary);
            secondaryView.setText(getString(R.string.header_navigation_account));
            header.findViewById(R.id.header_navigation_secondary).setVisibility(View.VISIBLE);
            final TextView badgeView = header.findViewById(R.id.header_badge_text);
            // The " ! " badge follows AppState.views.refundRequested and is hidden whenever that
            // flag is false.
            if (AppState.getInstance().views.refundRequested) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(" ! ");
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAvatarClicked() {
        getIntent().putExtra("extra_mode", "extra_avatar");
        final Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_camera_option", true);
        bundle.putBoolean("extra_show_delete_option", true);
        final AttachDialogFragment fragment = new AttachDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), AttachDialogFragment.className);
    }

    @Override
    public void onAddRequested() {
        getIntent().putExtra("extra_mode", "extra_documents");
        final Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_camera_option", true);
        bundle.putBoolean("extra_show_file_option", true);
        final AttachDialogFragment fragment = new AttachDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), AttachDialogFragment.className);
    }

    @Override
    public void onCameraSelected() {
        boolean result = true;
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> listNeededPermissions = new ArrayList<>();
            for (final String p : permissions) {
                final int permissionCheck = UserActivity.this.checkSelfPermission(p);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    listNeededPermissions.add(p);
                }
            }
            if (!listNeededPermissions.isEmpty()) {
                result = false;
                ActivityCompat.requestPermissions(this, listNeededPermissions.toArray(new String[listNeededPermissions.size()]), 1);
            }
        }
        if (result) {
            // Runs only when every listed permission was already granted.
            ImagePicker.instance.launchCamera(UserActivity.this);
        }
    }

    @Override
    public void onGallerySelected() {
        boolean result = true;
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> listNeededPermissions = new ArrayList<>();
            for (final String p : permissions) {
                final int permissionCheck = UserActivity.this.checkSelfPermission(p);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    listNeededPermissions.add(p);
                }
            }
            if (!listNeededPermissions.isEmpty()) {
                result = false;
                ActivityCompat.requestPermissions(this, listNeededPermissions.toArray(new String[listNeededPermissions.size()]), 2);
            }
        }
        if (result) {
            ImagePicker.instance.openGalleryPicker(UserActivity.this, true);
        }
    }

    @Override
    public void onFileSelected() {
        boolean result = true;
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> listNeededPermissions = new ArrayList<>();
            for (final String p : permissions) {
                final int permissionCheck = UserActivity.this.checkSelfPermission(p);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    listNeededPermissions.add(p);
                }
            }
            if (!listNeededPermissions.isEmpty()) {
                result = false;
                ActivityCompat.requestPermissions(this, listNeededPermissions.toArray(new String[listNeededPermissions.size()]), 3);
            }
        }
        if (result) {
            ImagePicker.instance.openFilePicker(UserActivity.this, true);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result goes to ImagePicker first, whatever its request code. The callback routes
        // the picked file by the extra_mode set in onAvatarClicked or onAddRequested. Because the
        // mode holds one value, at most one of the two branches runs.
        ImagePicker.instance.onActivityResult(this, requestCode, resultCode, data, new ImagePicker.ImagePickCallback() {
            @Override
            public void onImagePicked(final Uri uri, final String mimeType) {
                if ("extra_documents".equals(UserActivity.this.getIntent().getStringExtra("extra_mode"))) {
                    presenter.addRequestAttachment(uri, mimeType);
                }
                if ("extra_avatar".equals(UserActivity.this.getIntent().getStringExtra("extra_mode"))) {
                    presenter.updateUserpic(uri, mimeType);
                }
            }
        });
        // Code 7 is the medical card request started by the consult flows and by several
        // receivers. Only RESULT_OK runs the stored task; a cancelled card screen starts no
        // consult.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            final Task callback = onDutyCallback;
            if (callback != null) {
                callback.execute();
            }
        }
    }

    @Override
    public void onMobileApproveClicked() {
        ConfirmMobileActivity.start(this);
    }

    @Override
    public void onRequestResult(final int code) {
        if (1 == code) {
            final String supportPhone = AppState.getInstance().projectInfo.supportPhone;
            if (supportPhone != null) {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportPhone));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException anfe) {
                    Toast.makeText(this, R.string.support_messengers_phone_activity_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (2 == code) {
            presenter.updateMeltetraPhone(AppState.getInstance().userInfo.phone);
        }
    }

    @Override
    public void onIndexPicked(final int index) {
        final Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.setTitle(index);
        }
    }

    @Override
    public void onSaveFile(final String id, final String fileName) {
        boolean showDialog = true;
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> listNeededPermissions = new ArrayList<>();
            for (final String p : permissions) {
                final int permissionCheck = checkSelfPermission(p);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    listNeededPermissions.add(p);
                }
            }
            if (!listNeededPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, listNeededPermissions.toArray(new String[listNeededPermissions.size()]), 4);
                showDialog = false;
            }
        }
        if (showDialog) {
            presenter.saveRequestAttachment(id, fileName);
        } else {
            // remembered until the storage permission is granted
            final Bundle pendingFile = new Bundle();
            pendingFile.putString("id", id);
            pendingFile.putString("name", fileName);
            AgeFormatter.pendingExtras = pendingFile;
        }
    }

    @Override
    public void onLoadMore(final int offset) {
        presenter.loadMoreDocuments(offset);
    }

    @Override
    public void openRequest(final ShortRequestInfo info) {
        openChat(info);
    }

    @Override
    public void onUnsubscribe(final String policyCode, final String ido) {
        presenter.disablePolicy(policyCode, ido);
    }

    /**
     * An active consult in AppState comes first: when consultState has a currentRequest, its chat
     * opens and the launch mode is neither used nor reset. Otherwise extra_launch_mode picks an
     * action, then the mode is set back to 0 and the intent installed again, so a repeat call with
     * this intent does nothing. Extras are read through getIntent(), so callers must install the
     * intent first, as onNewIntent does with setIntent.
     */
    public final void handleLaunchIntent(final Intent intent) {
        final int launchMode = intent.getIntExtra("extra_launch_mode", 0);
        String requestId;
        String doctorId;
        if (AppState.getInstance().consultState != null && AppState.getInstance().consultState.currentRequest != null) {
            requestId = AppState.getInstance().consultState.requestId;
            doctorId = AppState.getInstance().consultState.doctorId;
            final Intent chatIntent = new Intent(UserActivity.this, ChatActivity.class);
            chatIntent.putExtra("extra_request_id", requestId);
            chatIntent.putExtra("extra_doctor_id", doctorId);
            startActivity(chatIntent);
        } else {
            Intent chatIntent;
            switch (launchMode) {
                // Mode 1 looks the conversation up on the server when an id is present, and does
                // nothing when it is absent.
                case 1: {
                    final String conversationId = getIntent().getStringExtra("extra_conversation_id");
                    if (conversationId != null) {
                        presenter.getConversation(conversationId);
                    }
                    break;
                }
                // Modes 2 through 5 all do the same thing: open the chat with the request and
                // doctor ids from the extras. getExtras() is not null here, because the mode
                // itself was read from those extras.
                case 2:
                    requestId = getIntent().getExtras().getString("extra_request_id");
                    doctorId = getIntent().getExtras().getString("extra_doctor_id");
                    chatIntent = new Intent(UserActivity.this, ChatActivity.class);
                    chatIntent.putExtra("extra_request_id", requestId);
                    chatIntent.putExtra("extra_doctor_id", doctorId);
                    startActivity(chatIntent);
                    break;
                case 3:
                    requestId = getIntent().getExtras().getString("extra_request_id");
                    doctorId = getIntent().getExtras().getString("extra_doctor_id");
                    chatIntent = new Intent(UserActivity.this, ChatActivity.class);
                    chatIntent.putExtra("extra_request_id", requestId);
                    chatIntent.putExtra("extra_doctor_id", doctorId);
                    startActivity(chatIntent);
                    break;
                case 4:
                    requestId = getIntent().getExtras().getString("extra_request_id");
                    doctorId = getIntent().getExtras().getString("extra_doctor_id");
                    chatIntent = new Intent(UserActivity.this, ChatActivity.class);
                    chatIntent.putExtra("extra_request_id", requestId);
                    chatIntent.putExtra("extra_doctor_id", doctorId);
                    startActivity(chatIntent);
                    break;
                case 5:
                    requestId = getIntent().getExtras().getString("extra_request_id");
                    doctorId = getIntent().getExtras().getString("extra_doctor_id");
                    chatIntent = new Intent(UserActivity.this, ChatActivity.class);
                    chatIntent.putExtra("extra_request_id", requestId);
                    chatIntent.putExtra("extra_doctor_id", doctorId);
                    startActivity(chatIntent);
                    break;
                // Mode 6 opens the profile on its balance tab. The refund is marked first, so the
                // profile and the header show it.
                case 6: {
                    final Fragment fragment = new ProfileFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putString("extra_tab", "extra_tab_balance");
                    fragment.setArguments(bundle);
                    AppState.getInstance().views.requestRefund();
                    fragmentNavigator.replace(fragment, ProfileFragment.TAG);
                    break;
                }
                // Mode 7 opens the chat with only a request id and no doctor id. It is skipped
                // when the id is absent.
                case 7: {
                    final String requestId1 = getIntent().getExtras().getString("extra_request_id");
                    if (requestId1 != null) {
                        final Intent chatIntent1 = new Intent(UserActivity.this, ChatActivity.class);
                        chatIntent1.putExtra("extra_request_id", requestId1);
                        startActivity(chatIntent1);
                    }
                    break;
                }
                case 8:
                    // Mode 8 hands the request id, doctor id and question from the extras to
                    // MineTraActivity.
                    MineTraActivity.start(this, getIntent().getExtras().getString("extra_request_id"),
                            getIntent().getExtras().getString("extra_doctor_id"), getIntent().getExtras().getString("extra_question"));
                    break;
                default:
                    break;
            }
            // The reset is written to the intent that was passed in. setIntent keeps getIntent
            // returning that same object.
            intent.putExtra("extra_launch_mode", 0);
            setIntent(intent);
        }
    }

    @Override
    public void onValuePicked(final String title) {
        final Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Passes the ido and the whole holder to ParamsByIdDialog. The attach_policy receiver finds
     * this dialog by ParamsByIdDialog.TAG to dismiss it, so both places must use the same tag.
     */
    public final void openProgramParamFragment(final ProgramParamHolder holder) {
        final ParamsByIdDialog dialog = new ParamsByIdDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("ido", holder.data.ido);
        bundle.putParcelable("extra_params", holder);
        dialog.setArguments(bundle);
        fragmentNavigator.replace(dialog, ParamsByIdDialog.TAG);
    }

    /**
     * Passes the code and the holder to ParamsByCodeDialog. The add_program_by_code receiver
     * dismisses it by ParamsByCodeDialog.TAG after a successful attach.
     */
    public final void showProgramByCodeFragment(final ProgramByCodeParamHolder holder) {
        final ParamsByCodeDialog dialog = new ParamsByCodeDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("code", holder.programCode);
        bundle.putParcelable("extra_params", holder);
        dialog.setArguments(bundle);
        fragmentNavigator.replace(dialog, ParamsByCodeDialog.TAG);
    }

    @Override
    public void loadMoreDoctors(final DoctorListSearchInfo info) {
        presenter.updateDoctors(info);
    }

    @Override
    public void onCodewordSelected(final Program program, final Program.Codeword codeword) {
        // Meltetra shows the upgrade dialog in place of the removal confirmation.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
            UpgradeSubscriptionDialog.showUpgradeDialog(getSupportFragmentManager(), true);
        } else {
            // Other brands ask for confirmation first. RemoveProgramDialog gets the program name,
            // the codeword's code and the program id, then calls onRemoveProgram, which sends
            // removePolicy.
            final RemoveProgramDialog dialog = new RemoveProgramDialog();
            final Bundle bundle = new Bundle();
            bundle.putString("extra_name", program.name);
            bundle.putString("extra_cw", codeword.code);
            bundle.putString("extra_ido", program.id);
            dialog.setArguments(bundle);
            fragmentNavigator.replace(dialog, RemoveProgramDialog.TAG);
        }
    }

    @Override
    public void onProgramSelected(final Program program) {
        presenter.requestPolicyParams(program.id);
    }

    @Override
    public void openPediatricianConsult() {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC) && AppState.getInstance().userStatus == MegatonStatus.MEGATON) {
            onDutyCallback = new Task() {
                @Override
                public void execute() {
                    openFastConsult(UserActivity.this, "on_duty");
                }
            };
            presenter.loadMegafonGroupActive();
        } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            final String consultsLeft = AppState.getInstance().pediatricianPrice;
            if (consultsLeft != null && Long.parseLong(consultsLeft) <= 0L) {
                onDutyCallback = new Task() {
                    @Override
                    public void execute() {
                        openFastConsult(UserActivity.this, "on_duty");
                    }
                };
                presenter.loadActiveRostelecomGroup();
            }
        } else if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
            // For Meltetra, a logged-out user is sent to login. A logged-in user who has an active
            // "MOBIDOCTOR" codeword and a positive remaining count gets the upgrade dialog instead
            // of a new consult.
            if (AppState.getInstance().logged) {
                boolean hasCodeword = false;
                // A null program list simply leaves hasCodeword false. The break leaves only the
                // inner loop, so the outer loop keeps scanning, and the result is the same either
                // way.
                final List<Program> programs = AppState.getInstance().programs;
                if (programs != null) {
                    for (final Program program : programs) {
                        if (!program.codewords.isEmpty()) {
                            for (final Program.Codeword codeword : program.codewords) {
                                if (codeword.isActive && "MOBIDOCTOR".equals(codeword.productCode)) {
                                    hasCodeword = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                final String consultsLeft = AppState.getInstance().pediatricianPrice;
                // Thanks to short-circuit evaluation, the price is parsed only when a matching
                // codeword exists. For example, an active MOBIDOCTOR codeword with "2" shows the
                // upgrade dialog, while "0" or no such codeword takes the medical card route.
                if (hasCodeword && consultsLeft != null && Long.parseLong(consultsLeft) > 0L) {
                    UpgradeSubscriptionDialog.showUpgradeDialog(getSupportFragmentManager(), false);
                } else {
                    if (MedicalCardActivity.startForResult(this, 7)) {
                        onDutyCallback = new Task() {
                            @Override
                            public void execute() {
                                openFastConsult(UserActivity.this, "on_duty");
                            }
                        };
                    }
                }
            } else {
                LoginOrRegisterActivity.startAsOverlay(this);
            }
        } else if (MedicalCardActivity.startForResult(this, 7)) {
            onDutyCallback = new Task() {
                @Override
                public void execute() {
                    openFastConsult(UserActivity.this, "on_duty");
                }
            };
        }
    }

    public final void openChat(final ShortRequestInfo info) {
        // is_may_rate is the negation of DateChecks.isOlderThanMonth on the consult's close time.
        // openRequest and onRequestSelected both land here.
        final String requestId = info.id;
        final Intent intent = new Intent(UserActivity.this, ChatActivity.class);
        intent.putExtra("extra_request_id", requestId);
        intent.putExtra("extra_doctor_id", info.doctorId);
        intent.putExtra("is_may_rate", !DateChecks.isOlderThanMonth(info.closeTime));
        startActivity(intent);
    }

    public final void startFastConsult(final String action) {
        // A guest is sent to the login overlay instead of the fast consult screen. The type string
        // ("on_duty" or "on_duty_therapist") is passed through as extra_type.
        if (AppState.getInstance().logged) {
            final Intent intent = new Intent(UserActivity.this, FastConsultActivity.class);
            intent.putExtra("extra_type", action);
            startActivity(intent);
        } else {
            LoginOrRegisterActivity.startAsOverlay(this);
        }
    }

    @Override
    public void onOfferSelected(final Offer offer) {
        final OfferButton button = offer.offerButton;
        if (button != null) {
            Intent intent;
            switch (button.type) {
                case "call_to_phone":
                    final String phoneNumber = offer.offerButton.phone;
                    if (phoneNumber != null) {
                        final String phone;
                        // A bare number gets the tel: scheme added, and a value that already has
                        // it is kept. For example "123" becomes "tel:123", and "tel:123" stays
                        // unchanged.
                        if (!phoneNumber.startsWith("tel:")) {
                            phone = "tel:" + phoneNumber;
                        } else {
                            phone = phoneNumber;
                        }
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(phone));
                        // ACTION_DIAL only fills in the dialer. When no app handles the intent,
                        // the exception is caught and nothing is shown.
                        try {
                            startActivity(intent);
                        } catch (final ActivityNotFoundException anfe) {
                        }
                    }
                    break;
                case "open_link":
                    final String link = offer.offerButton.link;
                    if (link != null) {
                        // The link is parsed as given, with no scheme added, and a missing handler
                        // app is ignored.
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        try {
                            startActivity(intent);
                        } catch (final ActivityNotFoundException anfe) {
                        }
                    }
                    break;
                case "create_consultation":
                    // A consultation button goes through the same brand routing as the dashboard's
                    // therapist action.
                    openTherapistConsult();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDocumentsSelected() {
    }

    @Override
    public void onSendRequested(final List<Document> documents) {
    }

    @Override
    public void onOpenImage(final Document document) {
        ImageActivity.open(this, document.id, document.userFilename);
    }

    @Override
    public void onRequestSelected(final ShortRequestInfo request) {
        openChat(request);
    }

    @Override
    public void onStateChanged(final AppState.StateEvent event, final Bundle data) {
        // only these events change the navigation menu or the consult badge
        if (event == AppState.StateEvent.USER_INFO || event == AppState.StateEvent.AVATAR
                || event == AppState.StateEvent.SHORT_REQUEST_LIST || event == AppState.StateEvent.UNREAD_SHORT
                || event == AppState.StateEvent.TEMP_REFUND) {
            // The badge update must come after the rebuild, because clearing and inflating the
            // menu drops the action view that carries the badge.
            buildNavigationMenu();
            updateConsultsBadge();
        }
    }

    /**
     * Adds up the parsed unreadMessageCount of every consult, plus one for each consult whose
     * resolutionNeeded is true. For example, ("2", false), ("0", true) and ("x", true) give 2 + 1
     * = 3. The "x" entry is skipped whole, flag included, because the parse fails before the flag
     * is read. A total of 0, or no list, hides the badge.
     */
    public final void updateConsultsBadge() {
        final List<ShortRequestInfo> consults = AppState.getInstance().shortRequests;
        final MenuItem item = navigationView.getMenu().findItem(R.id.menu_user_consults);
        if (item != null) {
            // The badge layout is set as the item's action view again on each call, replacing the
            // previous one, and its text view is then looked up inside it.
            item.setActionView(R.layout.badge);
            final TextView badgeText = item.getActionView().findViewById(R.id.badge_text);
            if (consults != null) {
                int count = 0;
                for (final ShortRequestInfo consult : consults) {
                    try {
                        int subscription = Integer.parseInt(consult.unreadMessageCount);
                        count += subscription;
                        final Boolean reserve = consult.resolutionNeeded;
                        if (reserve != null && reserve) {
                            count++;
                        }
                    } catch (final NumberFormatException nfe) {
                    }
                }
                if (count > 0) {
                    badgeText.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(count));
                } else {
                    badgeText.setVisibility(View.GONE);
                }
            } else {
                badgeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadDoctors(final DoctorListSearchInfo doctor) {
        presenter.loadDoctors(doctor);
    }

    @Override
    public void onDoctorSelected(final Doctor doctor) {
        DoctorProfileActivity.start(UserActivity.this, doctor.id);
    }

    @Override
    public void onParamsReady(final Bundle params) {
        presenter.attachPolicyByCode(params);
    }

    @Override
    public void onParamsByIdReady(final Bundle params) {
        presenter.attachPolicy(params);
    }

    @Override
    public void onScheduleSelected(final String doctorId, final Doctor.Schedule schedule) {
        // Meltetra and Imedicus ignore a schedule selection.
        if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)
                && !LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)) {
            // Other brands open the doctor profile at the selected schedule's parsed date.
            DoctorProfileActivity.startWithDate(this, doctorId, schedule.parsedDate);
        }
    }

    @Override
    public void onRemoveProgram(final String codeWord, final String programId) {
        presenter.removePolicy(codeWord, programId);
    }

    @Override
    public void onProgramSelected(final StoreProgram program) {
        ProgramStoreItemActivity.launch(this, program.id);
    }

    @Override
    public void onRemoveSubscription(final String codeWordId) {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            presenter.removeBeelinePolicy(codeWordId);
        }
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            presenter.removeMegafonPolicy(codeWordId);
        }
    }

    @Override
    public void onCodewordConfirmed(final Program program, final Program.Codeword codeword) {
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE) || LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
            final String codewordId = codeword.id;
            final String name = program.name;
            final RemoveSubscriptionDialog dialog = new RemoveSubscriptionDialog();
            final Bundle bundle = new Bundle();
            bundle.putString("extra_codeword_id", codewordId);
            bundle.putString("extra_name", name);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), RemoveSubscriptionDialog.TAG);
        }
    }

    @Override
    public void onCodewordChecked(final Program program, final Program.Codeword codeword, final boolean checked) {
        if (checked) {
            presenter.switchPolicy(codeword.code, program.id);
        } else {
            final String policyCode = codeword.code;
            final String programId = program.id;
            final PolicyUnsubscribeDialog dialog = new PolicyUnsubscribeDialog();
            final Bundle bundle = new Bundle();
            bundle.putString("extra_policy_code", policyCode);
            bundle.putString("extra_program_id", programId);
            dialog.setArguments(bundle);
            fragmentNavigator.replace(dialog, PolicyUnsubscribeDialog.TAG);
        }
    }

    @Override
    public void onCodewordDetails(final Program.Codeword codeword) {
        if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
            final Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_params", new ArrayList<>(codeword.discounts));
            bundle.putString("extra_desc", codeword.productDescription);
            final ProgramInfoDialog dialog = new ProgramInfoDialog();
            dialog.setArguments(bundle);
            fragmentNavigator.replace(dialog, ProgramInfoDialog.TAG);
        }
    }

    @Override
    public void payReserve(final String doctorId, final String medicalCardId) {
        presenter.checkActivatedPayment("chosen", doctorId, 0, medicalCardId);
    }

    @Override
    public void onCreatePasswordRequested() {
        ProfileActivity.start(this, CreatePasswordFragment.TAG);
    }

    @Override
    public void onChangePasswordRequested() {
        ProfileActivity.start(this, ChangePasswordFragment.TAG);
    }

    @Override
    public void onCancelRequest(final String requestId) {
        presenter.cancelRequest(requestId);
    }

    @Override
    public void onSetEmailClicked() {
        ProfileActivity.start(this, AddEmailFragment.TAG);
    }

    @Override
    public void onDeleteSelected() {
        presenter.sendRequest("/mobile/user/userpic/delete/", (Bundle) null);
    }

    @Override
    public void onLicenseAccepted() {
        LicenseActivity.start(this);
    }

    @Override
    public void onLocaleChanged() {
        AppState.getInstance().setLegalAccepted(true);
        finish();
        startActivity(new Intent(this, StartActivity.class));
    }

    @Override
    public void onHospitalSelected(final String hospitalId) {
        HospitalActivity.launch(this, hospitalId);
    }

    /**
     * Pairs a receiver with the filter it is registered with. onStart and onStop walk the
     * receivers array using these pairs.
     */
    public static class ReceiverRegistration {
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        public ReceiverRegistration(final BroadcastReceiver receiver, final IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    /**
     * Static, so one pending task is shared by every instance. Each consult flow overwrites it,
     * and onActivityResult runs whichever task was set last when a code 7 result returns OK.
     */
    public static Task onDutyCallback;

    /**
     * The receivers are registered in this order. Where entries share a filter (get_programs,
     * base_user_info, activate_promo, attach_policy, disable_policy, get_store_program,
     * get_rostelecom_program and the megafon and beeline program filters), all of them receive the
     * same broadcast. ActionReceiver entries handle the broadcast through handleSuccess, and one
     * of them also overrides handleNotOk.
     */
    public ReceiverRegistration[] receivers = {
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showAboutTab(UserActivity.this, AboutFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.about")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // A successful payment-info response opens PaymentActivity with no extras. The
                    // payment data is not passed on from this intent.
                    final Intent paymentIntent = new Intent(UserActivity.this, PaymentActivity.class);
                    UserActivity.this.startActivity(paymentIntent);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_payment_info")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showLicenseTab(UserActivity.this, LicenseFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.license")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // After a login the request list is reloaded, and a StoreAwareFragment in the
                    // container is told to refresh. Other screens are left as they are.
                    presenter.loadRequests();
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
                    if (fragment instanceof StoreAwareFragment) {
                        ((StoreAwareFragment) fragment).refresh();
                    }
                }

                @Override
                public void handleNotOk(final Context context, final Intent intent) {
                    // A failed relogin runs ensureFragmentShown, which replaces login-only screens
                    // once userInfo is null.
                    if (intent.getBooleanExtra("extra_relogin_failed", false)) {
                        ensureFragmentShown(UserActivity.this);
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.login")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showDocumentsTab(UserActivity.this, DocumentListFragment.className);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_documents")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Clears the loading state under both the doctor list tag and the dashboard
                    // tag.
                    showDoctorsTab(UserActivity.this, DoctorListFragment.TAG);
                    finishLoading(DashboardFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.doctor_list")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showOffersTab(UserActivity.this, OfferFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.offer_list")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showConsultsTab(UserActivity.this, HistoryFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_request_list")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showProgramsTab(UserActivity.this, ProgramParentFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_programs")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // Resets the program list only when the broadcast asks for
                    // should_scroll_to_top. The other get_programs receiver always finishes the
                    // loading state.
                    if (intent.getBooleanExtra("should_scroll_to_top", false)) {
                        refreshProgramList(UserActivity.this);
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_programs")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // A newly created request reloads the list, then opens its chat with
                    // extra_first_time set. Unlike openChat, no is_may_rate extra is sent.
                    presenter.loadRequests();
                    final String requestId = intent.getStringExtra("extra_request_id");
                    final String doctorId = intent.getStringExtra("extra_doctor_id");
                    final Context activityContext = UserActivity.this;
                    final Intent chatIntent = new Intent(activityContext, ChatActivity.class);
                    chatIntent.putExtra("extra_request_id", requestId);
                    chatIntent.putExtra("extra_first_time", true);
                    chatIntent.putExtra("extra_doctor_id", doctorId);
                    activityContext.startActivity(chatIntent);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.create_request")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showBalanceTab(UserActivity.this, ProfileFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.balance")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // The holder comes from the broadcast's extra_params. openProgramParams then
                    // reads holder.data.ido.
                    final ProgramParamHolder holder = (ProgramParamHolder) intent.getParcelableExtra("extra_params");
                    openProgramParams(UserActivity.this, holder);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_program_param")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    final ProgramByCodeParamHolder holder = (ProgramByCodeParamHolder) intent.getParcelableExtra("extra_params");
                    // When the code needs no parameters, the policy is attached straight away with
                    // only cw. Otherwise the dialog opens to collect them. For example, an empty
                    // data list sends attachPolicyByCode with just the code.
                    if (holder.data.isEmpty()) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("cw", holder.programCode);
                        presenter.attachPolicyByCode(bundle);
                    } else {
                        openProgramByCode(UserActivity.this, holder);
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_params_by_code")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // Once base user info has arrived, the request list is loaded if the HISTORY
                    // flag is still not ready. This matches the check in onStart, which is skipped
                    // while userInfo was null.
                    if (!AppState.getInstance().updateFlags.isFieldReady(NavigationAction.Screen.HISTORY)) {
                        presenter.loadRequests();
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.base_user_info")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Same filter as the receiver above; this one only clears the profile's
                    // loading state.
                    showUserInfoTab(UserActivity.this, ProfileFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.base_user_info")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // The empty tag is passed to finishLoading as is. The megafon and store
                    // program receivers below do the same.
                    showBeelineProgramTab(UserActivity.this, "");
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_beeline_program")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    showMegafonProgramTab(UserActivity.this, "");
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. get_megafon_program")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // Refreshes whatever fragment implements Refreshable after a promo is
                    // activated. The second activate_promo receiver reloads programs.
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
                    if (fragment instanceof Refreshable) {
                        ((Refreshable) fragment).refresh();
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.activate_promo")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // After a policy is attached, every group of the program list is expanded, but
                    // only when that list is the child shown by ProgramParentFragment.
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
                    if (fragment instanceof ProgramParentFragment) {
                        final Fragment nestedFragment = ((ProgramParentFragment) fragment).currentFragment();
                        if (nestedFragment instanceof ProgramListFragment) {
                            ((ProgramListFragment) nestedFragment).expandAll();
                        }
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.attach_policy")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    loadProgramsForProvider(UserActivity.this);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.activate_promo")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    // Looks the dialog up by the tag used in openProgramParamFragment and
                    // dismisses it if present, then reloads programs.
                    final DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ParamsByIdDialog.TAG);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    loadProgramsForProvider(UserActivity.this);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.attach_policy")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    // Same as the attach_policy case, for the dialog opened by
                    // showProgramByCodeFragment.
                    final DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ParamsByCodeDialog.TAG);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    loadProgramsForProvider(UserActivity.this);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.add_program_by_code")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(final Context context, final Intent intent) {
                    // After a delete, the documents list leaves selection mode, but only when it
                    // fills the container.
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
                    if (fragment instanceof DocumentListFragment) {
                        ((DocumentListFragment) fragment).exitSelectionMode();
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.delete_document")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    loadProgramsForProvider(UserActivity.this);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.remove_policy")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    loadProgramsForProvider(UserActivity.this);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.remove_megafon_policy")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The disable_policy broadcast is handled twice: this receiver expands the
                    // list and the next one reloads programs.
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
                    if (fragment instanceof ProgramParentFragment) {
                        final Fragment nestedFragment = ((ProgramParentFragment) fragment).currentFragment();
                        if (nestedFragment instanceof ProgramListFragment) {
                            ((ProgramListFragment) nestedFragment).expandAll();
                        }
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.disable_policy")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    loadProgramsForProvider(UserActivity.this);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.disable_policy")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Clears the ProgramParentFragment loading state. The second get_store_program
                    // receiver below clears it under an empty tag as well.
                    showStoreProgramsTab(UserActivity.this, ProgramParentFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_store_program")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    boolean isActive;
                    // Only broadcasts with extra_check_beeline_subscription act. A missing
                    // beelineProgram starts the medical card outright. A loaded program starts it
                    // only when some codeword is active, so a program with no active codeword
                    // starts nothing.
                    if (intent.getBooleanExtra("extra_check_beeline_subscription", false)) {
                        final Program beelineProgram = AppState.getInstance().beelineProgram;
                        if (beelineProgram != null) {
                            isActive = false;
                            final List<Program.Codeword> codewords = beelineProgram.codewords;
                            if (!codewords.isEmpty()) {
                                for (final Program.Codeword codeword : codewords) {
                                    if (codeword.isActive) {
                                        isActive = true;
                                        break;
                                    }
                                }
                            }
                            if (isActive) {
                                MedicalCardActivity.startForResult(UserActivity.this, 7);
                            }
                        } else {
                            MedicalCardActivity.startForResult(UserActivity.this, 7);
                        }
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_beeline_program")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. get_megafon_program")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    // Part of the TELEDOC consult route: when the check reports has_active, the
                    // medical card opens with code 7, and the onDutyCallback stored by
                    // openTherapistConsult or openPediatricianConsult runs after RESULT_OK.
                    boolean isChecking = intent.getBooleanExtra("is_checking_for_active", false);
                    if (isChecking) {
                        boolean hasActive = intent.getBooleanExtra("has_active", false);
                        if (hasActive) {
                            MedicalCardActivity.startForResult(UserActivity.this, 7);
                        }
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter. get_megafon_program")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showStoreProgramTab(UserActivity.this, "");
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_store_program")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    // With extra_offer set, showStartScreen picks between the dashboard and the
                    // subscription screen from the freshly loaded rostelecomProgram.
                    final boolean showOffer = intent.getBooleanExtra("extra_offer", false);
                    if (showOffer) {
                        openProgramsOrMain(UserActivity.this);
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_rostelecom_program")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    // Part of the ROSTELECOM consult route. When extra_check_has_active is set and
                    // any codeword of AppState.rostelecomProgram is active, the medical card opens
                    // with code 7.
                    final boolean checkHasActive = intent.getBooleanExtra("extra_check_has_active", false);
                    if (checkHasActive) {
                        boolean hasActive = false;
                        final List<Program.Codeword> codewords = AppState.getInstance().rostelecomProgram.codewords;
                        for (final Program.Codeword codeword : codewords) {
                            if (codeword.isActive) {
                                hasActive = true;
                            }
                        }
                        if (hasActive) {
                            MedicalCardActivity.startForResult(UserActivity.this, 7);
                        }
                    }
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_rostelecom_program")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Clears the loading state of the hospital list.
                    showHospitalsTab(UserActivity.this, HospitalListFragment.TAG);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.hospital_list")),
            new ReceiverRegistration(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // After a logout the drawer is rebuilt for a guest first, then login-only
                    // screens are replaced by the start screen.
                    refreshNavigation(UserActivity.this);
                    ensureFragmentShown(UserActivity.this);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.logout")),
            new ReceiverRegistration(new ActionReceiver() {
                @Override
                public void handleSuccess(Context context, Intent intent) {
                    final String title = intent.getStringExtra("extra_update_title");
                    final String message = intent.getStringExtra("extra_update_message");
                    // Shows the upgrade dialog with the title and message carried by the
                    // broadcast.
                    UpgradeDialogFragment.showUpgrade(getSupportFragmentManager(), title, message);
                }
            }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.upgrade_meltetra_program"))
    };

    /**
     * Its two overloads are chosen at compile time by the argument's declared type. A Fragment
     * replaces the container's content. A DialogFragment is added without a container under its
     * tag. Both commit with commitAllowingStateLoss, so a call from a broadcast after the state is
     * saved does not throw, although that change may be lost if the activity is restored.
     */
    public class FragmentNavigator {
        public void replace(final Fragment fragment, final String tag) {
            final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
            // Same class means no transaction. For example, showMainFragment while
            // DashboardFragment is shown keeps the existing instance, so any new arguments are
            // dropped.
            if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
                return;
            }
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.user_fragment_container, fragment, tag);
            ft.commitAllowingStateLoss();
        }

        public void replace(final DialogFragment fragment, final String tag) {
            // Adds the dialog only when no fragment with this tag exists, which stops repeated
            // callbacks from stacking copies of the same dialog.
            if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(fragment, tag);
                ft.commitAllowingStateLoss();
            }
        }
    }
}
