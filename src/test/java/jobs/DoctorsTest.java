/*
 * Drives the app under Robolectric to check the doctor list's search and filters, a doctor's
 * profile tabs, adding and removing a favourite, and the request form for a doctor with no free
 * slots. Each test starts an AppHost, either as a guest past the intro slides or signed in through
 * SignIn. It then acts on views directly and waits with app.until until the screen reaches the
 * expected state. The helpers read doctor names from the list adapter, and walk the visible view
 * tree to find rows, certificate lists, schedule items and calendar days. The tests expect a
 * backend seeded with four doctors with fixed last names, categories and slots.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.doctor.list.ui.DoctorListController;
import host.AppHost;
import ru.valvator.calendar.DayView;
import ru.valvator.doctor.ui.doctor.DoctorProfileActivity;
import ru.valvator.doctor.ui.doctor.PendingRequestDialogFragment;
import ru.valvator.doctor.ui.doctor.ScheduleNoSlotsDialogFragment;
import ru.valvator.doctor.ui.favoritedoctors.FavoriteDoctorsActivity;
import ru.valvator.doctor.ui.image.ImageActivity;
import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.user.FilterActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.meltetra.R;

/** J11 search and filters, J12 a doctor's profile, J13 favourites, J15 a request for a doctor without slots. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

    /**
     * Starts the app as a guest: waits for the splash screen, taps next once, then waits until the
     * home activity is on top and its list already holds doctors, so callers can read names at
     * once.
     */
    static AppHost guestHome() {
        AppHost app = new AppHost().launch();
        app.until("the intro slides", () -> app.top() instanceof SplashActivity);
        app.click(R.id.splash_next);
        // Waiting for a non-empty list as well as the activity keeps the helper from returning
        // while the doctors are still loading.
        app.until("the home screen with doctors", () -> app.top() instanceof UserActivity && !names(app).isEmpty());
        return app;
    }

    /** The last names the shown doctor list holds (its adapter's rows, in order). */
    static List<String> names(AppHost app) {
        List<String> names = new ArrayList<>();
        RecyclerView list = app.top().findViewById(R.id.doctor_list_recycler_view);
        // Returning an empty list when there is no list or no adapter yet lets until conditions
        // poll this before the list exists, without a null dereference.
        if (list == null || list.getAdapter() == null) return names;
        // Reading the adapter's doctors field gives every row, including those scrolled off
        // screen, unlike row, which sees only laid-out children; null entries are skipped.
        for (Doctor d : ((DoctorListController.DoctorListAdapter) list.getAdapter()).doctors) {
            if (d != null) names.add(d.getLastName());
        }
        return names;
    }

    /**
     * Collects every visible view with this id into out, depth first, and returns out; a
     * non-visible view ends its branch, so nothing beneath it is collected even if it is visible
     * itself.
     */
    static List<View> byId(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byId(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    /** The shown row of the doctor list with this last name, or null. */
    static View row(AppHost app, String lastName) {
        RecyclerView list = app.top().findViewById(R.id.doctor_list_recycler_view);
        if (list == null) return null;
        // Only the RecyclerView's attached children are checked, so a row scrolled out of view
        // gives null until it is scrolled in; openDoctor scrolls first for that reason.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.doctor_item_second_name);
            if (name != null && lastName.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Scrolls the list to the doctor's adapter position, waits for the row to be laid out, taps
     * it, waits until the profile activity is on top and shows the last name, and returns that
     * activity.
     */
    static DoctorProfileActivity openDoctor(AppHost app, String lastName) {
        RecyclerView list = app.top().findViewById(R.id.doctor_list_recycler_view);
        int at = names(app).indexOf(lastName);
        // If the adapter lacks the name, no scroll happens and the wait below has to find the row
        // among those already shown.
        if (at >= 0) list.scrollToPosition(at);
        app.until("the row of " + lastName, () -> row(app, lastName) != null);
        // The row is looked up again because the wait's condition keeps no result.
        app.click(row(app, lastName));
        app.until("the profile of " + lastName, () -> app.top() instanceof DoctorProfileActivity && app.shows(lastName));
        return (DoctorProfileActivity) app.top();
    }

    /** In the open filter screen: the name query, the type (its radio's text), the unchecked qualifications. */
    static void filter(AppHost app, String name, String type, String... uncheckedQualifications) {
        app.top(FilterActivity.class);
        ((SearchView) app.view(R.id.doctor_search_name)).setQuery(name, false);
        ViewGroup types = (ViewGroup) app.view(R.id.doctor_search_radio_group);
        for (int i = 0; i < types.getChildCount(); i++) {
            RadioButton b = (RadioButton) types.getChildAt(i);
            // Only the radio whose text equals type is checked. If none matches, the earlier
            // choice stays, so passing "Все" is how a caller resets the type.
            if (type.contentEquals(b.getText())) b.setChecked(true);
        }
        ViewGroup quals = (ViewGroup) app.view(R.id.doctor_search_qual_checkbox_holder);
        for (int i = 0; i < quals.getChildCount(); i++) {
            CheckBox c = (CheckBox) quals.getChildAt(i);
            // Every qualification box is set, checked unless listed. With no extra arguments all
            // are checked, which undoes unchecks made on an earlier pass.
            c.setChecked(!Arrays.asList(uncheckedQualifications).contains(c.getText().toString()));
        }
    }

    /**
     * Each step reopens the filter from the dashboard button, applies one criterion and waits for
     * the home list to hold exactly the expected names; it ends with the drawer list's separate
     * filter.
     */
    @Test
    public void searchAndFiltersNarrowTheDoctorList() {
        AppHost app = guestHome();
        // Sorted because order is not under test here; all four seeded doctors must be present.
        assertEquals(Arrays.asList("Абенов", "Жумабеков", "Ким", "Сейткали"), sorted(names(app)));

        // by name
        app.click(R.id.dashboard_search_button);
        filter(app, "Ким", "Все");
        app.click(R.id.fragment_filter_accept);
        app.until("only Kim", () -> app.top() instanceof UserActivity && names(app).equals(Arrays.asList("Ким")));

        // the type (children's doctors); the screen keeps the name typed before
        app.click(R.id.dashboard_search_button);
        // The filter screen reopens with the earlier name query still set, so the next call passes
        // an empty name to clear it before picking the type.
        assertEquals("Ким", ((SearchView) app.view(R.id.doctor_search_name)).getQuery().toString());
        filter(app, "", "Детский");
        app.click(R.id.fragment_filter_accept);
        app.until("the children's doctor", () -> app.top() instanceof UserActivity && names(app).equals(Arrays.asList("Сейткали")));

        // qualifications and a profession
        app.click(R.id.dashboard_search_button);
        // Unchecking only "Высшая категория" must leave just the two doctors with another
        // category.
        filter(app, "", "Все", "Высшая категория");
        app.click(R.id.fragment_filter_accept);
        app.until("the doctors below the top category", () -> app.top() instanceof UserActivity
                && sorted(names(app)).equals(Arrays.asList("Абенов", "Жумабеков")));
        app.click(R.id.dashboard_search_button);
        filter(app, "", "Все");
        AutoCompleteTextView profession = (AutoCompleteTextView) app.view(R.id.doctor_search_professions_search_view);
        profession.setText("Терапевт ("); // the typed text is taken as it stands, bracket and all
        // Settling lets the app handle the bracketed text before it is replaced with the plain
        // profession name.
        app.settle();
        profession.setText("Терапевт");
        profession.getOnItemClickListener().onItemClick(null, null, 0, 0); // the matching suggestion
        app.click(R.id.fragment_filter_accept);
        app.until("the therapists", () -> app.top() instanceof UserActivity
                && sorted(names(app)).equals(Arrays.asList("Жумабеков", "Ким")));

        // "clear" brings every doctor back
        app.click(R.id.dashboard_search_button);
        app.click(R.id.fragment_filter_clear);
        // Only the count is checked after clearing; the names were compared in full at the start.
        app.until("every doctor", () -> app.top() instanceof UserActivity && names(app).size() == 4);

        // the drawer's doctor list has its own filter, from its toolbar menu
        NavigationView nav = app.top().findViewById(R.id.user_navigation);
        // The drawer item is triggered through its menu rather than a tap; the toolbar's filter
        // action then opens the filter for this list.
        nav.getMenu().performIdentifierAction(R.id.menu_user_doctors, 0);
        app.settle();
        Toolbar toolbar = app.top().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_doctor_filter, 0);
        app.settle();
        // A lowercase partial name is given, and the test expects it to match Абенов.
        filter(app, "абен", "Все");
        app.click(R.id.fragment_filter_accept);
        app.until("only Abenov", () -> app.top() instanceof UserActivity && names(app).equals(Arrays.asList("Абенов")));
    }

    /**
     * Returns a sorted copy, leaving the caller's list unchanged.
     */
    static List<String> sorted(List<String> names) {
        List<String> s = new ArrayList<>(names);
        java.util.Collections.sort(s);
        return s;
    }

    /**
     * As a guest, opens Сейткали, checks the description, then visits the pager tabs by index:
     * reviews, work places, education, certificates with their pictures and full view, and finally
     * a free slot from the calendar.
     */
    @Test
    public void doctorProfileShowsTabsCertificatesAndFreeSlots() {
        AppHost app = guestHome();
        DoctorProfileActivity profile = openDoctor(app, "Сейткали");
        assertTrue(app.texts().toString(), app.shows("Педиатр высшей категории, кандидат медицинских наук."));

        ViewPager pager = (ViewPager) app.view(R.id.doctor_profile_view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        // the reviews tab counts the reviews (other tests of the shared server may have added some)
        assertTrue(titles.toString(), titles.get(1).matches(".*\\(\\d+\\)"));
        pager.setCurrentItem(1);
        app.until("the review", () -> app.shows("Очень внимательный врач"));
        pager.setCurrentItem(2);
        app.until("the work places", () -> app.shows("Детская больница №2"));
        pager.setCurrentItem(3);
        app.until("the education", () -> app.shows("КазНМУ им. Асфендиярова"));

        // certificates: their pictures load; a tap opens one in full
        pager.setCurrentItem(4);
        app.until("the certificates", () -> {
            // The certificate list is searched for by id from the window's decor view, since it
            // sits inside a pager page; the wait needs exactly two laid-out rows.
            List<View> lists = byId(app.top().getWindow().getDecorView(), R.id.certificate_list_view, new ArrayList<>());
            return !lists.isEmpty() && ((RecyclerView) lists.get(0)).getChildCount() == 2;
        });
        // Looked up once after the wait and kept, so the next conditions poll this same list.
        RecyclerView certs = (RecyclerView) byId(app.top().getWindow().getDecorView(), R.id.certificate_list_view, new ArrayList<>()).get(0);
        // A drawable on the first row's image means its picture has loaded.
        app.until("the certificate pictures", () -> ((ImageView) certs.getChildAt(0).findViewById(R.id.list_item_certificate_image)).getDrawable() != null);
        app.click(certs.getChildAt(0));
        ImageActivity image = app.top(ImageActivity.class);
        app.until("the certificate in full", () -> ((ImageView) image.findViewById(R.id.image_fragment_image)).getDrawable() != null);
        image.onBackPressed();
        // Back from the image screen must return to the same profile instance, compared by
        // reference.
        app.until("the profile", () -> app.top() == profile);

        // the calendar marks the days with free slots; a tap lists that day's free times
        List<View> days = new ArrayList<>();
        // Clickable DayViews are taken as the calendar's free days; the first one is tapped.
        collectDays(app.top().getWindow().getDecorView(), days);
        assertTrue("no free day in the calendar", !days.isEmpty());
        app.click(days.get(0));
        app.until("the free times", () -> !byId(app.top().getWindow().getDecorView(), R.id.schedule_item_date, new ArrayList<>()).isEmpty());
        TextView slot = (TextView) byId(app.top().getWindow().getDecorView(), R.id.schedule_item_date, new ArrayList<>()).get(0);
        // The first schedule item must contain a time in two-digit hours and minutes, such as
        // "10:30".
        assertTrue(slot.getText().toString(), slot.getText().toString().matches(".*\\d\\d:\\d\\d.*"));
    }

    /**
     * Depth-first over visible views, adding each DayView that has a click listener; hidden
     * subtrees are skipped, as in byId.
     */
    static void collectDays(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof DayView && v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectDays(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Signs in with the seeded account and adds Сейткали through the profile's heart. It then
     * checks the favourites list reached via the drawer header and profile, removes the doctor
     * from there, and expects the list to empty.
     */
    @Test
    public void favouriteDoctorIsAddedListedAndRemoved() {
        AppHost app = new AppHost().launch();
        UserActivity home = SignIn.logInToHome(app, SignIn.SEEDED_PHONE);
        app.until("the doctors", () -> !names(app).isEmpty());
        openDoctor(app, "Сейткали");
        Toolbar toolbar = (Toolbar) app.view(R.id.doctor_profile_toolbar);
        // The heart item must be visible on the profile of a signed-in user before it is
        // triggered.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_doctor_profile_favorite).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_doctor_profile_favorite, 0);
        app.settle();
        app.top().onBackPressed();
        app.until("home", () -> app.top() == home);

        // header -> profile -> favourites
        NavigationView nav = home.findViewById(R.id.user_navigation);
        app.click(nav.getHeaderView(0).findViewById(R.id.header_layout));
        app.click(R.id.profile_favorite_view_holder);
        // The favourites screen uses the same list id, so names reads it too.
        app.until("the favourite doctors", () -> app.top() instanceof FavoriteDoctorsActivity && names(app).equals(Arrays.asList("Сейткали")));

        // from the list to the profile, where the heart now removes the doctor
        openDoctor(app, "Сейткали");
        toolbar = (Toolbar) app.view(R.id.doctor_profile_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_doctor_profile_favorite, 0);
        app.settle();
        app.top().onBackPressed();
        // Coming back from the profile must refresh the favourites list to empty, showing that the
        // second heart tap removed the doctor.
        app.until("an empty favourite list", () -> app.top() instanceof FavoriteDoctorsActivity && names(app).isEmpty());
    }

    /**
     * Opening Абенов brings up the no-slots notice, whose button opens the request form. The form
     * is submitted empty, then with bad values, and finally valid.
     */
    @Test
    public void requestForDoctorWithoutSlotsChecksFieldsAndIsStored() {
        AppHost app = guestHome();
        DoctorProfileActivity profile = openDoctor(app, "Абенов");
        app.until("the no-slots notice", () -> profile.getSupportFragmentManager().findFragmentByTag(ScheduleNoSlotsDialogFragment.TAG) != null);
        DialogFragment notice = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(ScheduleNoSlotsDialogFragment.TAG);
        app.click(notice.getDialog().findViewById(R.id.schedule_no_slots_button));
        app.until("the request form", () -> {
            PendingRequestDialogFragment f = (PendingRequestDialogFragment) profile.getSupportFragmentManager().findFragmentByTag(PendingRequestDialogFragment.TAG);
            // The form counts as shown only once its holder view is visible, not merely when the
            // fragment is added.
            return f != null && f.holder != null && f.holder.getVisibility() == View.VISIBLE;
        });
        PendingRequestDialogFragment form = (PendingRequestDialogFragment) profile.getSupportFragmentManager().findFragmentByTag(PendingRequestDialogFragment.TAG);

        // empty fields: each one says what is wrong, nothing is sent
        app.click(form.submit);
        // An all-empty submit puts an error on each of the four input layouts.
        assertNotNull(form.nameTil.getError());
        assertNotNull(form.emailTil.getError());
        assertNotNull(form.dateTil.getError());
        assertNotNull(form.phoneNumberTil.getError());

        // a wrong e-mail and a short phone
        form.nameEditText.setText("Алия");
        form.emailEditText.setText("aliya@");
        form.phoneNumberEditText.setText("70012");
        form.dateEditText.setText("20.12.2026");
        app.click(form.submit);
        // Once a name is given, its error is cleared, to null or to empty text.
        assertTrue(form.nameTil.getError() == null || form.nameTil.getError().length() == 0);
        assertNotNull(form.emailTil.getError());
        assertEquals(profile.getString(R.string.wrong_phone_length), form.phoneNumberTil.getError().toString());
        // Neither failed submit stored anything for "104" on the backend.
        assertTrue(AppHost.backend.pendingDoctorRequests("104").isEmpty());

        form.emailEditText.setText("aliya@example.com");
        form.phoneNumberEditText.setText("7001234567");
        app.click(form.submit);
        // The form closing is the sign that the request was sent; the stored record is read back
        // after that.
        app.until("the form to close", () -> profile.getSupportFragmentManager().findFragmentByTag(PendingRequestDialogFragment.TAG) == null);
        List<JsonObject> stored = AppHost.backend.pendingDoctorRequests("104");
        assertEquals(1, stored.size());
        assertEquals("Алия", stored.get(0).get("username").getAsString());
        assertEquals("aliya@example.com", stored.get(0).get("email").getAsString());
        // The stored phone has a leading 7 in front of the ten typed digits.
        assertEquals("77001234567", stored.get(0).get("phone").getAsString());
        assertEquals("20.12.2026", stored.get(0).get("date").getAsString());
    }
}
