/*
 * Drives the home screen through Robolectric as a user would, once as a guest and once signed in,
 * using the shared AppHost to launch, wait, click and read views. Other test classes reuse its
 * helpers. shown reports which fragment fills the user container, and drawer taps a menu item and
 * returns the screen it opened. pull feeds a synthetic drag gesture into the swipe-to-refresh
 * layout, and spinnerDone fires the listener the layout would call when its animation ends. The
 * refresh steps call pull before spinnerDone, because only a pull that passes the trigger puts the
 * layout into the refreshing state that the test later waits to clear.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.about.AboutFragment;
import app.account.fragments.ChangeLocaleFragment;
import app.account.fragments.ProfileFragment;
import app.auth.ui.SupportMessengersFragment;
import app.consult.ui.DashboardFragment;
import app.consult.ui.DoctorListFragment;
import app.document.ui.DocumentListFragment;
import app.offer.OfferFragment;
import app.ui.license.LicenseFragment;
import app.ui.programcode.ProgramParentFragment;
import host.AppHost;
import app.history.HistoryFragment;
import ru.valvator.doctor.ui.chat.ChatInvitationActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.loginsms.SupportActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

/** J03: the home screen (dashboard) and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** This test's own seeded user, so that other tests' consultations don't show on its dashboard. */
    static final String HOME_PHONE = "77015550501";

    /**
     * A null result means no fragment is attached, so the tests' instanceof checks fail instead of
     * throwing.
     */
    static Fragment shown(UserActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.user_fragment_container);
    }

    /** Taps a drawer item as the user would and returns the screen it shows. */
    static Fragment drawer(AppHost app, UserActivity home, int item) {
        NavigationView nav = home.findViewById(R.id.user_navigation);
        // Fails if the item is hidden, so a test cannot pass by invoking an entry the user could
        // not see.
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        // Lets the fragment transaction started by the item's handler run before the container is
        // read; reading at once could still return the previous screen.
        app.settle();
        return shown(home);
    }

    /** A finger pulling the home screen down from its top. */
    static void pull(View layout) {
        // All events share the down time t, which ties them into one gesture; each later event's
        // time grows by 10 ms.
        long t = SystemClock.uptimeMillis();
        // The finger stays at the horizontal centre for the whole drag.
        float x = layout.getWidth() / 2f;
        // Each move is 40 dp in pixels, so ten moves always drag 400 dp: at density 2 a step is 80
        // px, and the finger goes from y 5 to y 805.
        float step = 40 * layout.getResources().getDisplayMetrics().density;
        // The finger goes down at y 5, just inside the top edge, where a pull-down gesture must
        // begin; meta state is 0.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 5 + step * i, 0));
        }
        // Lifting at the last move's position, 120 ms after the down event, ends the drag; a
        // release past the layout's trigger distance is what starts refreshing.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 5 + step * 10, 0));
    }

    /**
     * The spinner's animation ends and the layout tells its listener, as on a phone (Robolectric
     * draws no frames, so the view animation that ends in this call never finishes by itself).
     */
    static void spinnerDone(SwipeRefreshLayout layout) {
        try {
            // Reads the private listener field by name; if the library renames it, the lookup
            // throws a ReflectiveOperationException here.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes a test failure, so callers do not have to declare a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void guestHomeShowsConsultsDoctorsAndDrawer() {
        // DoctorsTest's guestHome brings the app to its home screen without signing in.
        AppHost app = DoctorsTest.guestHome();
        UserActivity home = app.top(UserActivity.class);
        // For a guest, the container first shows the dashboard.
        assertTrue(shown(home) instanceof DashboardFragment);

        // the consult buttons with their prices (MELTETRA shows a fixed 6900 for any price above 0)
        app.until("the prices", () -> ((TextView) app.view(R.id.fast_consult_therapist_price)).length() > 0);
        assertTrue(((TextView) app.view(R.id.fast_consult_pediatrician_price)).getText().toString().contains("6900"));
        assertTrue(((TextView) app.view(R.id.fast_consult_therapist_price)).getText().toString().contains("6900"));
        // the doctors, each with its nearest free slot ("<day>, от HH:MM")
        RecyclerView list = (RecyclerView) app.view(R.id.doctor_list_recycler_view);
        // The doctor row and its nested date list appear in stages, so each level is checked for
        // null and type before its children are counted.
        app.until("a slot", () -> list.getChildAt(0) != null
                && list.getChildAt(0).findViewById(R.id.doctor_item_date_list) instanceof RecyclerView
                && ((RecyclerView) list.getChildAt(0).findViewById(R.id.doctor_item_date_list)).getChildCount() > 0);
        TextView slot = ((RecyclerView) list.getChildAt(0).findViewById(R.id.doctor_item_date_list)).getChildAt(0).findViewById(R.id.list_item_doctor_date_text);
        // The slot text is the failure message, so a mismatch shows what was rendered; the pattern
        // needs some day text, a comma, then two-digit hours and minutes.
        assertTrue(slot.getText().toString(), slot.getText().toString().matches(".+, от \\d\\d:\\d\\d"));

        // the toolbar: promo hidden for this brand, support opens the support screen
        Menu menu = ((Toolbar) app.view(R.id.toolbar)).getMenu();
        // The promo entry stays in the toolbar menu but must not be visible.
        assertFalse(menu.findItem(R.id.menu_user_promo).isVisible());
        // Invokes the support action the way a tap on the toolbar would.
        menu.performIdentifierAction(R.id.menu_user_support, 0);
        app.until("support", () -> app.top() instanceof SupportActivity);
        app.top().onBackPressed();
        // Back must return to the same home activity instance, not a newly created one.
        app.until("home", () -> app.top() == home);

        // the guest's drawer
        NavigationView nav = home.findViewById(R.id.user_navigation);
        // For a guest the consults entry is missing from the menu altogether, so findItem returns
        // null; the hospitals entry exists but is hidden.
        assertNull(nav.getMenu().findItem(R.id.menu_user_consults));
        assertFalse(nav.getMenu().findItem(R.id.menu_user_hospitals).isVisible());
        // drawer also asserts visibility, so each of these lines checks both that the item shows
        // and which screen it opens; the last one returns to the dashboard.
        assertTrue(drawer(app, home, R.id.menu_user_doctors) instanceof DoctorListFragment);
        assertTrue(drawer(app, home, R.id.menu_user_about) instanceof AboutFragment);
        assertTrue(drawer(app, home, R.id.menu_user_license) instanceof LicenseFragment);
        assertTrue(drawer(app, home, R.id.menu_user_support) instanceof SupportMessengersFragment);
        assertTrue(drawer(app, home, R.id.menu_locale_settings) instanceof ChangeLocaleFragment);
        assertTrue(drawer(app, home, R.id.menu_user_main) instanceof DashboardFragment);

        // the header asks a guest to log in
        assertEquals(home.getString(R.string.header_navigation_login_account),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.header_navigation_title)).getText().toString());
        // For a guest, tapping the header is the way to the login screen.
        app.click(nav.getHeaderView(0).findViewById(R.id.header_layout));
        app.until("the login screen", () -> app.top() instanceof LoginOrRegisterActivity);
    }

    @Test
    public void signedInHomeRefreshesShowsTheUnreadBadgeAndTheUsersDrawer() {
        AppHost app = DoctorsTest.guestHome();
        UserActivity guest = app.top(UserActivity.class);
        // Starts as a guest and taps the header, the route a user takes to log in, before SignIn
        // completes the login.
        app.click(((NavigationView) guest.findViewById(R.id.user_navigation)).getHeaderView(0).findViewById(R.id.header_layout));
        // HOME_PHONE is this test's own user, so the consultation count taken below is not changed
        // by other tests' requests.
        UserActivity home = SignIn.logInToHome(app, HOME_PHONE);
        NavigationView nav = home.findViewById(R.id.user_navigation);
        TextView title = nav.getHeaderView(0).findViewById(R.id.header_navigation_title);
        // The header shows the user's phone with a leading plus once the profile has loaded.
        app.until("the user's phone in the header", () -> ("+" + HOME_PHONE).contentEquals(title.getText()));

        // a consultation opened elsewhere shows after a pull to refresh
        String userId = AppHost.backend.userIdByPhone(HOME_PHONE);
        RecyclerView.Adapter<?> shown = ((RecyclerView) app.view(R.id.dashboard_inited_consults_list)).getAdapter();
        // The adapter may still be null if nothing has loaded; that counts as zero, so the check
        // below always expects exactly one more item.
        int before = shown == null ? 0 : shown.getItemCount();
        // The request is opened on the backend directly, so the screen does not change until a
        // refresh.
        String requestId = AppHost.backend.openRequest(userId);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) app.view(R.id.user_refresh);
        pull(refresh);
        // Fails early if the gesture fell short of the trigger, which would otherwise show only as
        // a timeout further down.
        assertTrue("the pull did not start a refresh", refresh.isRefreshing());
        spinnerDone(refresh);
        // Both the visible section title and a count of before + 1 are needed; with two
        // consultations before, for example, the test waits for three.
        app.until("the open consultation", () -> app.view(R.id.dashboard_inited_consults_title).getVisibility() == View.VISIBLE
                && ((RecyclerView) app.view(R.id.dashboard_inited_consults_list)).getAdapter().getItemCount() == before + 1);
        // The spinner must stop as well, so the refresh has finished and the list has not merely
        // changed.
        app.until("the spinner to stop", () -> !refresh.isRefreshing());

        // the doctor writes: the consults item of the drawer counts the unread message
        AppHost.backend.doctorMessage(requestId, "Здравствуйте");
        app.until("the invitation to the chat", () -> app.top() instanceof ChatInvitationActivity);
        // Closing the invitation instead of opening the chat keeps the message unread.
        app.clickText(home.getString(R.string.dialog_chat_invite_close));
        app.until("home", () -> app.top() == home);
        // A second pull and listener call reload the data behind the badge.
        pull(refresh);
        spinnerDone(refresh);
        app.until("the unread badge", () -> {
            // The badge is the action view of the consults item; its text must be visible and read
            // exactly 1, for the one unread message.
            View badge = nav.getMenu().findItem(R.id.menu_user_consults).getActionView();
            TextView text = badge == null ? null : badge.findViewById(R.id.badge_text);
            return text != null && text.getVisibility() == View.VISIBLE && "1".contentEquals(text.getText());
        });

        // the user's drawer items and the header, which now opens the profile
        assertTrue(drawer(app, home, R.id.menu_user_consults) instanceof HistoryFragment);
        assertTrue(drawer(app, home, R.id.menu_user_documents) instanceof DocumentListFragment);
        assertTrue(drawer(app, home, R.id.menu_user_programs) instanceof ProgramParentFragment);
        assertTrue(drawer(app, home, R.id.menu_user_offers) instanceof OfferFragment);
        app.click(nav.getHeaderView(0).findViewById(R.id.header_layout));
        // After login the header tap swaps the fragment in the same activity, and the container is
        // read straight away with no wait.
        assertTrue(shown(home) instanceof ProfileFragment);
    }
}
