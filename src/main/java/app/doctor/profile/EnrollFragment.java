/*
 * Confirmation screen for booking a doctor's schedule slot. It shows the doctor, the slot date,
 * the price, the user's balance and the amount to be charged, plus a license text with a tappable
 * link and an accept switch. Data is read from AppState; onStart calls refresh to reload the
 * doctor and balance through ApiRequests, and bindDoctorInfo reruns on USER_INFO and
 * FULL_DOCTOR_INFO events. Once the switch is on, the enroll button sends the host's
 * EnrollListener down the paid or free path, depending on whether the price exceeds the balance.
 */
package app.doctor.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.data.AppState.StateEvent;
import app.doctor.data.AppState.StateListener;
import app.format.LocaleDates.Brand;
import app.chat.call.BaseCallFragment;
import app.chat.call.Refreshable;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class EnrollFragment extends BaseCallFragment implements Refreshable, StateListener, ScrollableSwipeRefreshLayout.CanScrollCallback {

    public static final String TAG = EnrollFragment.class.getName();
    /**
     * The two ids and the date are read from the arguments in onCreateView, and scheduleDate is
     * shown exactly as given.
     */
    public String doctorId;
    public String scheduleId;
    public String scheduleDate;
    public ImageView avatarView;
    public TextView titleView;
    public TextView professionsView;
    public TextView dateView;
    public TextView costView;
    public TextView balanceView;
    public TextView chargedView;
    public Button enrollButton;
    public Button promoButton;
    public TextView licenseInfoView;
    public SwitchCompat acceptSwitch;
    public EnrollListener enrollListener;
    public ScrollView scrollView;
    public View moneyHolder;

    /**
     * True only while the content is scrolled below its top, and false before the view exists.
     */
    @Override
    public boolean canScroll() {
        return scrollView != null && scrollView.getScrollY() > 0;
    }

    @Override
    public void refresh() {
        // Creates a new ApiRequests on every call, and the doctor and balance loads are issued
        // separately.
        ApiRequests requests = new ApiRequests(getContext());
        requests.loadDoctorInfo(doctorId);
        requests.loadBalance();
    }

    @Override
    public void onStateChanged(StateEvent event, Bundle extras) {
        // Either event can change what is shown, because the screen needs both the user's balance
        // and the doctor.
        if (event == StateEvent.USER_INFO || event == StateEvent.FULL_DOCTOR_INFO) {
            bindDoctorInfo();
        }
    }

    /**
     * Builds "text price", where price is the balance plus the short rouble string, and colours
     * only the price. For the text "Balance:" and the balance "150", the span covers "150", the
     * space and the rouble string. indexOf takes the first match, so the price must not also
     * appear inside the text.
     */
    public final SpannableString formatPriceText(String text, String balance) {
        String price = ViewUtils.concatThree(balance, " ", getString(R.string.roubles_short));
        String result = ViewUtils.concatThree(text, " ", price);
        SpannableString spannable = new SpannableString(result);
        int start = result.indexOf(price);
        int end = start + price.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.price_text)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The typeface is loaded from the Roboto-Regular.ttf asset every time the span is
                // drawn.
                ds.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf"));
            }
        };
        spannable.setSpan(colorSpan, start, end, 0);
        return spannable;
    }

    /**
     * User info is checked first, so onUserInfoMissing is called even when the doctor is missing
     * too. Each call reinstalls the click listeners, replacing the previous ones.
     */
    public final void bindDoctorInfo() {
        BaseUserInfo userInfo = AppState.getInstance().userInfo;
        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
        if (userInfo != null) {
            if (doctor != null) {
                // binding doctor info
                avatarView.setImageBitmap(AppState.getInstance().getImage(doctorId));

                String license = getString(R.string.license_agreement_text);
                String substring = getString(R.string.license_agreement_clickable_substring);
                SpannableString spannableString = new SpannableString(license);
                ClickableSpan clickableSpan = new LicenseLinkSpan(this);
                // The clickable substring must occur in the license text, and the span covers its
                // first occurrence.
                int start = license.indexOf(substring);
                int end = start + substring.length();
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                licenseInfoView.setText(spannableString);
                // Without LinkMovementMethod, the TextView would not pass taps to the
                // ClickableSpan.
                licenseInfoView.setMovementMethod(LinkMovementMethod.getInstance());

                String name = doctor.lastName + " " + doctor.firstName + " " + doctor.middleName;
                titleView.setText(name);
                professionsView.setText(doctor.getProfessionsString());
                dateView.setText(scheduleDate);
                String price = doctor.price + " " + getString(R.string.roubles_short);
                costView.setText(price);
                String balanceText = getString(R.string.create_consult_user_balance);
                balanceView.setText(formatPriceText(balanceText, userInfo.balance));
                // Both values are decimal strings parsed to long. A price of "1500" with a balance
                // of "400" gives 1100: the charged line shows 1100, the button reads request_pay
                // and a tap calls onEnrollPaid. A balance of "2000" gives -500: the charged line
                // shows 0, the button reads request_enroll and a tap calls onEnrollFree.
                final long due = Long.parseLong(doctor.price) - Long.parseLong(userInfo.balance);
                String chargedForText = getString(R.string.create_consult_charged);
                chargedView.setText(formatPriceText(chargedForText, due > 0 ? String.valueOf(due) : "0"));
                if (due > 0) {
                    enrollButton.setText(R.string.request_pay);
                } else {
                    enrollButton.setText(R.string.request_enroll);
                }
                enrollButton.setEnabled(true);

                enrollButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the license is not accepted, the tap only shows a toast and the
                        // button stays enabled.
                        if (!acceptSwitch.isChecked()) {
                            Toast.makeText(getContext(), R.string.toast_must_accept_license, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Disabled to block repeat taps; the next bindDoctorInfo turns it back on.
                        enrollButton.setEnabled(false);

                        // Uses the due value captured at binding; a later bind installs a listener
                        // with the newer value.
                        if (due > 0) {
                            enrollListener.onEnrollPaid(doctorId, scheduleId);
                        } else {
                            enrollListener.onEnrollFree(doctorId, scheduleId);
                        }
                    }
                });

                promoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enrollListener.onPromoClicked();
                    }
                });

            } else {
                enrollListener.onDoctorMissing();
            }
        } else {
            enrollListener.onUserInfoMissing();
        }
    }

    /**
     * Implemented by the host activity; each callback is one outcome of binding or of a tap on
     * this screen.
     */
    public interface EnrollListener {
        void onUserInfoMissing();

        void onEnrollPaid(String doctorId, String scheduleId);

        void onEnrollFree(String doctorId, String scheduleId);

        void onPromoClicked();

        void onDoctorMissing();

        void onLicenseClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppState.getInstance().listeners.add(this);
        // A host that does not implement EnrollListener gets a RuntimeException whose message is
        // built from the context.
        if (!(context instanceof EnrollListener)) {
            throw new RuntimeException(ViewUtils.appendContext(context, new StringBuilder(), " must implement EnrollListener"));
        }
        enrollListener = (EnrollListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enroll, container, false);

        doctorId = getArguments().getString("extra_doctor_id");
        scheduleId = getArguments().getString("extra_schedule_id");
        scheduleDate = getArguments().getString("extra_schedule_date");
        avatarView = view.findViewById(R.id.enroll_avatar);
        titleView = view.findViewById(R.id.enroll_title);
        professionsView = view.findViewById(R.id.enroll_professions);
        dateView = view.findViewById(R.id.enroll_date);
        costView = view.findViewById(R.id.enroll_cost);
        balanceView = view.findViewById(R.id.enroll_balance);
        chargedView = view.findViewById(R.id.enroll_charged_for);
        enrollButton = view.findViewById(R.id.enroll_button);
        promoButton = view.findViewById(R.id.enroll_promo);
        licenseInfoView = view.findViewById(R.id.enroll_license_info);
        acceptSwitch = view.findViewById(R.id.enroll_accept_switch);
        scrollView = view.findViewById(R.id.enroll_scroll);
        moneyHolder = view.findViewById(R.id.enroll_money_holder);

        // Brand tags decide which blocks this build shows: some brands hide the promo button, some
        // hide the money block, and a brand on both lists loses both.
        if (Brand.hasTag(Brand.TELEDOC) || Brand.hasTag(Brand.MF) || Brand.hasTag(Brand.ROSTELECOM)) {
            promoButton.setVisibility(View.GONE);
        }
        if (Brand.hasTag(Brand.ROSTELECOM) || Brand.hasTag(Brand.MF) || Brand.hasTag(Brand.MELTETRA)) {
            moneyHolder.setVisibility(View.GONE);
        }

        // The first bind uses whatever AppState already holds, and the toolbar title is then
        // passed to notifyCallAction.
        bindDoctorInfo();
        notifyCallAction(R.string.enroll_toolbar_title);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops AppState events from reaching the detached fragment.
        AppState.getInstance().listeners.remove(this);
        enrollListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }
}
