/*
 * Runs the fast consultation screen for either an on-duty or a regular doctor, chosen by the
 * extra_type argument. onStart asks the server for the balance and the matching price. The
 * user-info and price store events then re-run updateViews, which fills in cost, balance and the
 * amount still to pay once both values are known. The consult button pays or starts the
 * consultation through FastConsultListener, which the host must implement, and it acts only after
 * the license switch is checked. Brand tags decide which hint, promo and money blocks are visible.
 */
package app.consult.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.chat.call.StoreAwareFragment;
import app.format.LocaleDates.Brand;
import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

/**
 * Fragment for starting or paying for a fast consultation.
 */
public class FastConsultFragment extends StoreAwareFragment implements
        ScrollableSwipeRefreshLayout.CanScrollCallback {
    public static final String TAG = FastConsultFragment.class.getName();

    /**
     * Set from the host in onAttach and cleared in onDetach; every button and span callback goes
     * through it.
     */
    public FastConsultListener listener;

    public TextView titleView;
    public TextView infoView;
    public TextView hintView;
    public TextView balanceView;
    public TextView costView;
    public TextView chargedView;
    public TextView licenseInfoView;
    public Button consultButton;
    public Button promoButton;
    public ScrollView scrollView;
    public SwitchCompat acceptSwitch;
    public View moneyInfoView;
    /**
     * Consult kind from the extra_type argument. "on_duty" selects the pediatrician price and
     * price request "1"; any other value selects the therapist price and request "4".
     */
    public String type;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_fast_consult, container, false);

        titleView = (TextView) contentView.findViewById(R.id.create_consult_title);
        infoView = (TextView) contentView.findViewById(R.id.create_consult_info);
        hintView = (TextView) contentView.findViewById(R.id.create_consult_hint);

        // Brand tags adjust the layout: the hint shows only for these two brands, the promo button
        // is hidden for TELEDOC and MF, and the money block is hidden for ROSTELECOM and MF.
        if (Brand.hasTag(Brand.IMEDICUS) || Brand.hasTag(Brand.MELTETRA))
            hintView.setVisibility(View.VISIBLE);

        costView = (TextView) contentView.findViewById(R.id.create_consult_cost);
        balanceView = (TextView) contentView.findViewById(R.id.create_consult_balance);
        chargedView = (TextView) contentView.findViewById(R.id.create_consult_charged_for);
        consultButton = (Button) contentView.findViewById(R.id.create_consult_button);
        promoButton = (Button) contentView.findViewById(R.id.create_consult_promo);

        licenseInfoView = (TextView) contentView.findViewById(R.id.create_consult_license_info);
        acceptSwitch = (SwitchCompat) contentView.findViewById(R.id.create_consult_accept_switch);
        scrollView = (ScrollView) contentView.findViewById(R.id.create_request_scroll_view);

        moneyInfoView = contentView.findViewById(R.id.create_consult_money_info);

        if (Brand.hasTag(Brand.TELEDOC) || Brand.hasTag(Brand.MF))
            promoButton.setVisibility(View.GONE);

        if (Brand.hasTag(Brand.ROSTELECOM) || Brand.hasTag(Brand.MF))
            moneyInfoView.setVisibility(View.GONE);

        // Fills the views at once in case AppState already holds the price and user info; if not,
        // it returns early and a later store event fills them.
        updateViews();

        return contentView;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent type, Bundle args) {
        // User info and both price events lead to the same full redraw; every other event is
        // ignored.
        if (type == AppState.StateEvent.USER_INFO) {
            updateViews();
            return;
        }
        switch (type) {

            case PEDIATR_PRICE:
            case THERAPIST_PRICE:
                updateViews();
                break;
        }
    }

    public final void updateViews() {
        String doctorPrice;
        BaseUserInfo userInfo = AppState.getInstance().userInfo;

        // type must not be null here; onCreateView reads it from the arguments.
        if (type.equals("on_duty")) {
            doctorPrice = AppState.getInstance().pediatricianPrice;
        } else {
            doctorPrice = AppState.getInstance().therapistPrice;
        }

        // Nothing is drawn until both the user info and the matching price have arrived; the next
        // USER_INFO or price event calls this again.
        if (userInfo == null || doctorPrice == null) return;

        titleView.setText(getString(R.string.request_fast_consult_name));
        infoView.setText(getString(R.string.request_fast_consult_info));

        String price = doctorPrice + " " + getString(R.string.roubles_short);
        costView.setText(price);

        String userPriceTitle = getString(R.string.create_consult_user_balance);
        SpannableString userBalanceSpannable = formatPrice(userPriceTitle, userInfo.balance);
        balanceView.setText(userBalanceSpannable);

        // Both strings must be plain integers, or Long.parseLong throws NumberFormatException.
        long priceAmount = Long.parseLong(doctorPrice);
        long balanceAmount = Long.parseLong(userInfo.balance);

        // Amount still to pay: a price of 500 with a balance of 200 gives 300, so the button reads
        // pay. A balance of 700 gives -200, which is shown as 0, and the button starts the
        // consultation.
        long charged = priceAmount - balanceAmount;

        String chargedPriceTitle = getString(R.string.create_consult_charged);
        SpannableString chargedPriceSpannable = formatPrice(chargedPriceTitle, charged > 0 ? String.valueOf(charged) : "0");
        chargedView.setText(chargedPriceSpannable);

        if (charged > 0) {
            consultButton.setText(R.string.request_pay);
        } else {
            consultButton.setText(R.string.request_start);
        }

        // Runs on every update for these two brands; nothing in this class makes the block visible
        // again.
        if (Brand.hasTag(Brand.ROSTELECOM) || Brand.hasTag(Brand.MELTETRA))
            moneyInfoView.setVisibility(View.GONE);

        // The listener is replaced on each update so that it captures the latest charged value and
        // type.
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!acceptSwitch.isChecked()) {
                    Toast.makeText(getContext(), R.string.toast_must_accept_license, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disabled before handing off, so a repeated tap cannot send a second request.
                consultButton.setEnabled(false);

                // A positive charge means the balance does not cover the price, so payment comes
                // first; otherwise the consultation starts directly, split by type.
                if (charged > 0) {
                    listener.payConsult(type);
                } else {
                    if (type.equals("on_duty"))
                        listener.startOnDutyConsult();
                    else
                        listener.startConsult();
                }
            }
        });

        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPromoClick();
            }
        });
    }

    /**
     * Builds the text, a space, the price and the short currency word, then colors the price part.
     * For text "Balance:" and price "200", the price part starts at index 9. indexOf uses the
     * first match in the whole string.
     */
    public final SpannableString formatPrice(String text, String price) {
        String doctorPrice = price + " " + getString(R.string.roubles_short);
        String userBalance = text + " " + doctorPrice;
        SpannableString spannable = new SpannableString(userBalance);
        int startIndex = userBalance.indexOf(doctorPrice);
        int endIndex = startIndex + doctorPrice.length();
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                R.color.price_text)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The typeface is loaded from the Roboto-Regular.ttf asset every time the span is
                // drawn.
                ds.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                        "Roboto-Regular.ttf"));
            }
        }, startIndex, endIndex, 0);
        return spannable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // check for activity implementing this interface
        if (context instanceof FastConsultFragment.FastConsultListener) {
            listener = (FastConsultFragment.FastConsultListener) context;
        } else {
            // A host that does not implement the listener fails at attach time, not later on a
            // click.
            throw new RuntimeException(context + " must implement FastConsultListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        notifyCallAction(R.string.fast_consult_toolbar_title);

        // Read before the view is built, because updateViews and refresh call equals on it; the
        // arguments must carry extra_type.
        type = getArguments().getString("extra_type");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts fresh balance and price loads; their results arrive as store events that redraw
        // the screen.
        refresh();

        // The license link is set up only when content is shown and the view exists.
        if (contentShown && licenseInfoView != null) {
            String licenseInfo = getString(R.string.license_agreement_text);
            String substring = getString(R.string.license_agreement_clickable_substring);
            final SpannableString spannableString = new SpannableString(licenseInfo);
            // The clickable substring must occur in the license text; otherwise indexOf returns -1
            // and setSpan throws.
            spannableString.setSpan(new LicenseClickSpan(this),
                    licenseInfo.indexOf(substring), licenseInfo.indexOf(substring) + substring.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            licenseInfoView.setText(spannableString);
            // The TextView needs LinkMovementMethod to route taps to the ClickableSpan.
            licenseInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // If the user is not logged in, the host is told through onDataRequired.
        if (!AppState.getInstance().logged) {
            listener.onDataRequired();
        }
    }

    @Override
    public boolean canScroll() {
        // False before the view exists; after that, true once the scroll view has moved off its
        // top.
        return scrollView != null && scrollView.getScrollY() > 0;
    }

    @Override
    public void refresh() {
        // A new ApiRequests is created on every call, and the price request follows the same
        // on_duty split as updateViews.
        ApiRequests requests = new ApiRequests(getContext());

        requests.loadBalance();

        if (type.equals("on_duty")) {
            requests.requestPrice("1");
        } else {
            requests.requestPrice("4");
        }
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.FAST_CONSULT;
    }

    /**
     * Callbacks the host activity provides. payConsult receives the consult type, and the two
     * start methods split on-duty from regular consultations.
     */
    public interface FastConsultListener {
        void onPromoClick();

        void startOnDutyConsult();

        void startConsult();

        void payConsult(String type);

        void onDataRequired();

        void onLicenseClick();
    }
}
