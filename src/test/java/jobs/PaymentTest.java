/*
 * Drives the app under Robolectric to check paying for an urgent consultation, a payment that is
 * never confirmed, and promo codes, while AppHost.backend both prepares and inspects the server's
 * state. Each test launches a fresh AppHost, signs in a seeded user and reaches the consult screen
 * through openConsult; tapConsult then sends the request. payInWebView is also used by other test
 * classes: it waits for the payment page, checks its URL against the backend's newest order,
 * fetches that page over HTTP and hands the page's return link to the web view's client, which
 * moves the app to the waiting screen. row and withText find tappable views by the text they show.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.doctor.profile.PromoDialogFragment;
import app.ui.payment.web.PaymentWebFragment;
import host.AppHost;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.medicalcard.MedicalCardActivity;
import ru.valvator.doctor.ui.payment.PaymentActivity;
import ru.valvator.doctor.ui.payment.PaymentAwaitingActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.doctor.ui.user.doctors.FastConsultActivity;
import ru.valvator.meltetra.R;

/** J17 urgent consultation, J19 paying in the web view, J20 promo codes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** Seeded users without money: a mother with her child's card, and one for the promo codes. */
    static final String PHONE = "77015550301";
    /**
     * A second user whose promo top-ups cannot change the zero starting balance that the consult
     * test relies on.
     */
    static final String PROMO_PHONE = "77015550302";

    /** J17 + J19: no money, so the consult is paid in the web view; once paid, it starts and opens its chat. */
    @Test
    public void urgentConsultIsPaidInWebViewThenStarted() throws Exception {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, PHONE);
        String user = AppHost.backend.userIdByPhone(PHONE);

        openConsult(app, R.id.fast_consult_therapist_button, "Айша Ахметова");
        // With a zero balance the screen shows the price and the pay label; the list of all
        // visible texts is the failure message, so a wrong screen can be diagnosed.
        assertTrue(app.texts().toString(), app.shows("2500 ₽") && app.shows(string(app, R.string.request_pay)));
        tapConsult(app);

        String order = payInWebView(app, PHONE);
        // markPaid confirms the order on the server side as the gateway would; it returns false if
        // the order is not found as payable.
        assertTrue(AppHost.backend.markPaid(order));
        app.until("the payment to be taken", () -> app.top() instanceof UserActivity);
        // Paying credits the balance instead of starting the consult: 0 + 2500 = 2500, which the
        // second visit below then spends.
        assertEquals(2500, AppHost.backend.balance(user));

        openConsult(app, R.id.fast_consult_therapist_button, "Айша Ахметова");
        // Now that the balance covers the price, the same button is labelled for starting rather
        // than paying.
        assertTrue(app.texts().toString(), app.shows(string(app, R.string.request_start)));
        tapConsult(app);
        app.until("the consultation's chat", () -> app.top() instanceof ChatActivity);
        List<String> requests = AppHost.backend.requestIds(user);
        // Exactly one request was created, so the earlier paid visit did not also open one.
        assertEquals(1, requests.size());
        assertEquals("Айша Ахметова (2020-11-11)", AppHost.backend.requestMedicalCard(requests.get(0)));
        // Starting the consult spends the credit: 2500 - 2500 = 0.
        assertEquals(0, AppHost.backend.balance(user));
    }

    /** J19: the stand-in's page answers unpaid, so the wait ends in the error dialog and nothing is charged. */
    @Test
    public void unpaidPaymentEndsInError() throws Exception {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, PHONE);
        openConsult(app, R.id.fast_consult_pediatrician_button, "Гульнара Ахметова");
        tapConsult(app);
        // The returned order id is ignored because this order is never marked paid.
        payInWebView(app, PHONE);

        // Advances the paused main looper's clock by 91 seconds so that delayed work posted by the
        // waiting screen runs; because no one called markPaid, the wait ends in the error dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        app.until("the error dialog", () -> app.top() instanceof InfoDialogActivity);
        assertTrue(app.texts().toString(), app.shows(string(app, R.string.payment_awaiting_error)));
    }

    /** J20: a too short code is stopped by the dialog, a wrong one is refused, a valid one tops up the balance once. */
    @Test
    public void promoCodeChangesBalance() {
        AppHost app = new AppHost().launch();
        SignIn.logInToHome(app, PROMO_PHONE);
        String user = AppHost.backend.userIdByPhone(PROMO_PHONE);
        openConsult(app, R.id.fast_consult_therapist_button, "Нурлан Бекенов");

        PromoDialogFragment promo = enterPromo(app, "AB");
        // A two-letter code is rejected in the dialog itself: the error sits on its input layout
        // and nothing goes to the server.
        assertEquals(string(app, R.string.promo_too_short), String.valueOf(promo.promoLayout.getError()));
        promo.getDialog().cancel();
        // settle lets the cancellation finish before the promo button is tapped again.
        app.settle();

        enterPromo(app, "NOSUCHCODE");
        app.until("the refusal", () -> app.top() instanceof InfoDialogActivity);
        assertTrue(app.texts().toString(), app.shows(string(app, R.string.wrong_code)));
        // The refused code leaves the balance at zero.
        assertEquals(0, AppHost.backend.balance(user));
        app.click(R.id.dialog_activity_btn_ok);
        // Going back to the consult screen is required because enterPromo casts the top activity
        // to FastConsultActivity.
        app.until("the consult screen", () -> app.top() instanceof FastConsultActivity);

        enterPromo(app, "WELCOME1000");
        // Waits for both amounts: the 1000 credit and 1500, which equals the 2500 price less that
        // credit.
        app.until("the new balance", () -> app.shows("1000 ₽") && app.shows("1500 ₽"));
        assertEquals(1000, AppHost.backend.balance(user));

        enterPromo(app, "WELCOME1000");
        // Entering the same code a second time leaves the balance at 1000, so each code credits a
        // user once.
        assertEquals(1000, AppHost.backend.balance(user));
    }

    // ------------------------------------------------------------------ steps a user takes

    /** Taps an urgent consultation button on the home screen and picks the patient's card. */
    static void openConsult(AppHost app, int button, String card) {
        // Waits for the button itself and not just the activity, because the home screen can be on
        // top before its buttons are attached.
        app.until("the home screen", () -> app.top() instanceof UserActivity && app.top().findViewById(button) != null);
        app.click(button);
        app.until("the medical cards", () -> app.top() instanceof MedicalCardActivity && app.shows(card));
        // The card's text view has no click listener of its own, so row climbs up to the ancestor
        // that does.
        app.click(row(app, card));
        // The ruble sign appears only once the price has loaded, which marks the consult screen as
        // ready.
        app.until("the consult's price", () -> app.top() instanceof FastConsultActivity && app.shows("₽"));
    }

    /** Accepts the terms and taps the consult button. */
    static void tapConsult(AppHost app) {
        ((CompoundButton) app.view(R.id.create_consult_accept_switch)).setChecked(true);
        // The accept switch is set directly because the consult button needs it turned on.
        app.click(R.id.create_consult_button);
    }

    /**
     * On the payment screen: checks that the web view loaded the page that the payment-links call
     * named for the new order, then follows the page's own link back to the app (as the gateway sends
     * the payer back), which brings up the waiting screen. Returns the order id.
     */
    static String payInWebView(AppHost app, String phone) throws Exception {
        // All three conditions are needed: the activity must be on top, the fragment must be
        // attached, and a URL must have been loaded before it can be compared.
        app.until("the payment page", () -> app.top() instanceof PaymentActivity && webView(app) != null
                && shadowOf(webView(app)).getLastLoadedUrl() != null);
        // The order id comes from the backend as the user's latest payment, because the app does
        // not expose it.
        String order = AppHost.backend.lastPaymentId(AppHost.backend.userIdByPhone(phone));
        WebView web = webView(app);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page must be exactly the backend's base URL, then /payment/, the order id and a
        // closing slash.
        assertEquals(AppHost.backend.url() + "/payment/" + order + "/", page);
        String html;
        // Robolectric's WebView does not load pages, so the page is read here over a real
        // connection and decoded as UTF-8.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The pattern expects the id attribute to come right before href on the return link.
        Matcher back = Pattern.compile("id=\"return\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, back.find());
        // Calling the client directly takes the place of the web view following the link; true
        // means the app handled the URL itself rather than loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1)));
        app.until("the payment wait", () -> app.top() instanceof PaymentAwaitingActivity);
        return order;
    }

    /**
     * Returns null until PaymentWebFragment is attached. The cast means this may only be called
     * while PaymentActivity is on top, which is why the wait in payInWebView checks the activity
     * first.
     */
    static WebView webView(AppHost app) {
        PaymentWebFragment f = (PaymentWebFragment) ((PaymentActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag(PaymentWebFragment.TAG);
        return f == null ? null : f.webView;
    }

    /**
     * Taps the promo button, finds the dialog by its tag, types the code and taps activate; the
     * fragment is returned so callers can read its error. The consult screen must be on top.
     */
    static PromoDialogFragment enterPromo(AppHost app, String code) {
        app.click(R.id.create_consult_promo);
        PromoDialogFragment promo = (PromoDialogFragment) ((FastConsultActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag("ActivatePromoDialogFragment");
        promo.promoEdit.setText(code);
        app.click(promo.activateButton);
        return promo;
    }

    static String string(AppHost app, int id) {
        // Resolves through the top activity, so the text is in that activity's current language.
        return app.top().getString(id);
    }

    /** The tappable row (a view with a click listener) that shows this text. */
    static View row(AppHost app, String text) {
        // Searches from the window's decor view, so the whole screen of the top activity is
        // covered.
        View v = withText(app.top().getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // The failure lists everything on screen, whether the text was missing or had no tappable
        // ancestor.
        if (v == null) throw new AssertionError("no row with " + text + " in " + app.texts());
        return v;
    }

    /**
     * Depth-first search in child order that returns the first visible TextView whose text equals
     * the given one character for character. Views that are not VISIBLE are skipped along with all
     * their children, so hidden copies of a text never match.
     */
    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
