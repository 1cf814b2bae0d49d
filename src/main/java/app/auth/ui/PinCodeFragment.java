/*
 * Screen for entering a five-digit SMS code. Typing goes into a hidden EditText, and codeWatcher
 * mirrors it into five digit cells with vertical and horizontal cursor views. When the fifth
 * character arrives, input is locked and the code, phone, country id and request id go to the
 * AuthCallbacks host. The host can call showWrongCode to flash an error, after which the input
 * unlocks and clears after one second. The resend link is driven by a Timer that ticks each second
 * between onStart and onStop, comparing nextResendTime with the wall clock on the UI thread.
 */
package app.auth.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.chat.call.BaseCallFragment;
import app.data.ApiRequests;
import app.doctor.data.AppState;

import app.util.AgeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.meltetra.R;

public class PinCodeFragment extends BaseCallFragment
        implements AppState.StateListener, SmsButtonVisibility {
    public static final String TAG = PinCodeFragment.class.getName();
    public AuthCallbacks listener;
    public ApiRequests authRepository;
    public TextView phoneHintView;
    public TextView supportHintView;
    public TextView wrongCodeView;
    public TextView resendCodeView;
    public EditText hiddenInput;
    public String phone;
    public String countryId;
    public Timer countdownTimer;
    /**
     * These three lists run in parallel: index i is the i-th code position in each. They are
     * refilled in that order in onCreateView, and updateDigits assumes all three have the same
     * size.
     */
    public ArrayList<TextView> digitViews = new ArrayList<>();
    public ArrayList<View> verticalCursors = new ArrayList<>();
    public ArrayList<View> horizontalCursors = new ArrayList<>();
    /**
     * Created with the looper of the thread that constructs the fragment; it runs the delayed
     * reset in showWrongCode.
     */
    public Handler handler = new Handler();
    /**
     * Read by the digit-cell click handler to decide whether a tap may reopen the keyboard.
     */
    public boolean inputEnabled = true;
    public Button passwordAccessButton;
    public boolean passwordButtonVisible = true;
    /**
     * Taken from the arguments, with -1 when absent, and passed back unchanged with the entered
     * code.
     */
    public int smsRequestId = -1;

    public TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Redraws on every change, but submits only at exactly five characters. With no
            // listener attached, nothing is sent and the input stays enabled.
            updateDigits(s.toString());
            if (s.length() == 5) {
                if (null != listener) {
                    // Locks and hides the keyboard before the callback, so further edits cannot
                    // trigger a second submission while the host checks the code.
                    setInputEnabled(false);
                    listener.onCodeEntered(phone, countryId, s.toString(), smsRequestId);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == passwordAccessButton) {
                if (null != listener) {
                    listener.onPasswordAccessRequested();
                }
            } else if (digitViews.contains(v)) {
                // Tapping any digit cell reopens the keyboard for the hidden field, but not while
                // a code is being checked.
                if (inputEnabled) {
                    AgeFormatter.showKeyboard(hiddenInput);
                }
            } else if (v == resendCodeView) {
                // The link is disabled immediately. It is enabled again only by refreshResendState
                // or by a countdown tick that finds the time elapsed.
                resendCodeView.setEnabled(false);
                authRepository.sendSmsCode(phone,
                        countryId,
                        true,
                        -1);
            }
        }
    };




    /**
     * Keeps the flag, the field state and the keyboard in step; showWrongCode calls it to unlock
     * after a rejected code.
     */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        hiddenInput.setEnabled(enabled);
        if (enabled) {
            AgeFormatter.showKeyboard(hiddenInput);
        } else {
            AgeFormatter.hideKeyboard(getActivity());
        }
    }

    /**
     * Example: for "123", cells 0 to 2 show digits with cursors hidden and black, cell 3 (index
     * equals length) is empty with a visible cursor-coloured bar and underline, and cell 4 is
     * empty and black. With five characters no cell gets the cursor, and characters past the fifth
     * are never drawn.
     */
    public final void updateDigits(String code) {
        char[] chars = code.toCharArray();
        for (int i = 0; i < digitViews.size(); i++) {
            if (chars.length == i) {
                digitViews.get(i).setText("");
                View v = verticalCursors.get(i);
                v.setVisibility(View.VISIBLE);
                v.setBackgroundColor(getResources().getColor(R.color.pin_code_cursor));
                horizontalCursors.get(i).setBackgroundColor(getResources()
                        .getColor(R.color.pin_code_cursor));
            } else if (i < chars.length) {
                char c = chars[i];
                digitViews.get(i).setText(String.valueOf(c));
                View v = verticalCursors.get(i);
                v.setVisibility(View.INVISIBLE);
                v.setBackgroundColor(getResources().getColor(R.color.black));
                horizontalCursors.get(i).setBackgroundColor(getResources()
                        .getColor(R.color.black));
            } else {
                digitViews.get(i).setText("");
                View v = verticalCursors.get(i);
                v.setVisibility(View.INVISIBLE);
                v.setBackgroundColor(getResources().getColor(R.color.black));
                horizontalCursors.get(i).setBackgroundColor(getResources()
                        .getColor(R.color.black));
            }
        }
    }

    /**
     * Setting the text runs codeWatcher, so the cells redraw with the cursor back on the first
     * one.
     */
    public final void clearInput() {
        hiddenInput.setText("");
        wrongCodeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Kept empty; this screen lays out no SMS-code button to hide.
     */
    @Override
    public void setSmsButtonHidden(boolean isHidden) {
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {

    }

    /**
     * Epoch milliseconds after which a new code may be requested; it is compared with
     * System.currentTimeMillis.
     */
    public long nextResendTime;

    /**
     * Cancelling first leaves only one timer ticking. The first tick runs at once with delay 0,
     * then every 1000 ms. This reuses the stored nextResendTime and does not reread AppState.
     */
    public final void startCountdown() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    /**
     * Reloads the deadline from AppState. Example: a deadline 30 000 ms ahead disables the link
     * and starts the countdown, while one already in the past enables the link at once.
     */
    public void refreshResendState() {
        nextResendTime = AppState.getInstance().timestamp;
        long millisLeft = nextResendTime - System.currentTimeMillis();
        if (millisLeft > 0) {
            resendCodeView.setEnabled(false);
            startCountdown();
        } else {
            resendCodeView.setEnabled(true);
        }
    }

    /**
     * run is called on the Timer's background thread, so all view work is posted to the UI thread.
     */
    public class CountdownTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    long countdownSeconds;
                    String countdownText;
                    Context context = getContext();
                    // A null context means the fragment is detached; the timer is stopped so it
                    // stops touching views.
                    if (null == context) {
                        if (null != countdownTimer) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        return;
                    }

                    Resources resources = context.getResources();
                    // Rounded to the nearest second. Example: 4 600 ms left gives 4.6, so 5 is
                    // shown; 400 ms left gives 0, so the link is shown instead.
                    countdownSeconds = Math.round((nextResendTime - System.currentTimeMillis()) / 1000.);
                    if (countdownSeconds > 0) {
                        countdownText = context.getString(R.string
                                .input_sms_code_get_new_code_timeout);
                        countdownText = String.format(countdownText,
                                String.valueOf(countdownSeconds));
                        resendCodeView.setText(countdownText);
                        resendCodeView.setTextColor(resources.getColor(R.color.black));
                        // setTextSize(float) treats its value as sp, so the pixel dimension is
                        // scaled back by the screen density first.
                        int size = dimenToDp(R.dimen.input_sms_next_code_text_size,
                                resources);
                        resendCodeView.setTextSize(size);
                        resendCodeView.setEnabled(false);
                        resendCodeView.setTypeface(Typeface.DEFAULT);
                    } else {
                        // The deadline has passed: the timer stops itself, and the link is
                        // restyled as active bold text and enabled.
                        if (null != countdownTimer) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }

                        resendCodeView.setText(R.string.input_sms_code_get_new_code);
                        resendCodeView.setTextColor(resources.getColor(R.color.active_text));
                        resendCodeView.setTypeface(Typeface.DEFAULT_BOLD);
                        int size = dimenToDp(R.dimen.onlinedoctor_button_text_size, resources);
                        resendCodeView.setTextSize(size);
                        resendCodeView.setEnabled(true);
                    }
                }
            });
        }

    }

    /**
     * getDimension returns pixels; dividing by density and casting truncates. Example: 32 px at
     * density 2.0 gives 16, and 27 px at 2.0 gives 13.
     */
    public final int dimenToDp(int dimenId, Resources resources) {
        return (int) (resources.getDimension(dimenId) / resources.getDisplayMetrics().density);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AuthCallbacks) {
            listener = (AuthCallbacks) context;
        }

    }

    /**
     * Colours every underline with the error colour and shows the message. After 1000 ms the input
     * is unlocked and cleared, and the clear also hides the message and repaints the underlines
     * through updateDigits.
     */
    public void showWrongCode(String error) {
        for (View cursor : horizontalCursors) {
            cursor.setBackgroundColor(getResources()
                    .getColor(R.color.input_sms_code_wrong_code));
        }
        wrongCodeView.setText(error);
        wrongCodeView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setInputEnabled(true);
                clearInput();
            }
        }, 1000);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_code, container, false);

        Bundle bundle = getArguments();
        if (null != bundle) {
            phone = bundle.getString("phone");
            countryId = bundle.getString("country_id");
            // The deadline is read from AppState only when arguments are present; otherwise it
            // keeps its previous value.
            nextResendTime = AppState.getInstance().getTimestamp();
            // Missing keys fall back to a visible password button and request id -1.
            passwordButtonVisible = bundle.getBoolean("extra_show_password_button", true);
            smsRequestId = bundle.getInt("sms_request_id", -1);
        }

        authRepository = new ApiRequests(getContext());


        wrongCodeView = view.findViewById(R.id.wrong_code_hint);

        resendCodeView = view.findViewById(R.id.text_get_new_code);
        resendCodeView.setOnClickListener(clickListener);

        hiddenInput = view.findViewById(R.id.keyboard_helper_view);
        // Removing before adding keeps the watcher attached at most once.
        hiddenInput.removeTextChangedListener(codeWatcher);
        hiddenInput.addTextChangedListener(codeWatcher);

        // The lists are fields that outlive the view, so they are cleared before being refilled;
        // otherwise a recreated view would append a second set after stale entries.
        digitViews.clear();
        digitViews.add((TextView) view.findViewById(R.id.code_1));
        digitViews.add((TextView) view.findViewById(R.id.code_2));
        digitViews.add((TextView) view.findViewById(R.id.code_3));
        digitViews.add((TextView) view.findViewById(R.id.code_4));
        digitViews.add((TextView) view.findViewById(R.id.code_5));
        for (View digitView : digitViews) {
            digitView.setOnClickListener(clickListener);
        }

        verticalCursors.clear();
        verticalCursors.add(view.findViewById(R.id.code_vertical_1));
        verticalCursors.add(view.findViewById(R.id.code_vertical_2));
        verticalCursors.add(view.findViewById(R.id.code_vertical_3));
        verticalCursors.add(view.findViewById(R.id.code_vertical_4));
        verticalCursors.add(view.findViewById(R.id.code_vertical_5));

        horizontalCursors.clear();
        horizontalCursors.add(view.findViewById(R.id.code_horizontal_1));
        horizontalCursors.add(view.findViewById(R.id.code_horizontal_2));
        horizontalCursors.add(view.findViewById(R.id.code_horizontal_3));
        horizontalCursors.add(view.findViewById(R.id.code_horizontal_4));
        horizontalCursors.add(view.findViewById(R.id.code_horizontal_5));

        // Draws the initial empty state, with the cursor on the first cell and the error hint
        // hidden.
        clearInput();

        supportHintView = view.findViewById(R.id.support_hint);
        String wholeText = getString(R.string.input_sms_code_support_hint);
        String clickableText = getString(R.string.input_sms_code_support_hint_clickable_substring);
        SpannableString spannableString = new SpannableString(wholeText);
        SupportHintSpan span = new SupportHintSpan(this);
        // Same pattern as the login agreement: if the clickable substring is not found, the text
        // is shown without a span.
        int spanStartIndex = wholeText.indexOf(clickableText);
        int spanEndIndex = spanStartIndex + clickableText.length();
        if (-1 != spanStartIndex) {
            spannableString.setSpan(span,
                    spanStartIndex,
                    spanEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        supportHintView.setText(spannableString);
        supportHintView.setMovementMethod(LinkMovementMethod.getInstance());

        passwordAccessButton = view.findViewById(R.id.button_password_access);
        passwordAccessButton.setOnClickListener(clickListener);
        if (passwordButtonVisible) {
            passwordAccessButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so the layout does not shift when
            // it is hidden.
            passwordAccessButton.setVisibility(View.INVISIBLE);
        }

        // Same mask lookup as the password screen: the first country whose id matches wins, and a
        // null list or no match leaves the empty mask.
        List<Country> countries = AppState.getInstance().countries;
        String countryMask = "";
        if (null != countries) {
            for (Country country : countries) {
                if (country.id.equals(countryId)) {
                    countryMask = country.mask;
                    break;
                }
            }
        }

        String yourPhoneNumber = getString(R.string.input_sms_code_your_phone_number);
        String formattedPhone = AgeFormatter.applyPhoneMask(phone, countryMask);
        yourPhoneNumber = String.format(yourPhoneNumber, formattedPhone);
        phoneHintView = view.findViewById(R.id.phoneHint);
        phoneHintView.setText(yourPhoneNumber);

        notifyCallAction(R.string.input_sms_code_toolbar_title);
        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start begins a countdown that ticks immediately, so a deadline already past shows
        // the active link on the first tick.
        startCountdown();
        AgeFormatter.showKeyboard(hiddenInput);
    }

    @Override
    public void onStop() {
        // Ticks stop while the screen is not visible; onStart starts a fresh timer.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onStop();
    }

}
