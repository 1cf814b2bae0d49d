/*
 * Shows a dialog that collects a name, email, phone number with country code and a future date.
 * Until AppState reports the field for the current registration screen as ready, the form is
 * hidden behind a progress bar. If it is not ready when the dialog is built, the host is asked to
 * register the user. The fragment adds itself to AppState's listeners and field watchers in
 * onAttach and removes both in onDetach. Meanwhile, user-info, country and flag events refill the
 * form. The host activity must implement PendingRequestListener, because onAttach casts the
 * context to it.
 */
package ru.valvator.doctor.ui.doctor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.ui.adapter.CountryAdapter;

import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.meltetra.R;

public class PendingRequestDialogFragment
        extends DialogFragment
        implements DatePickerDialog.OnDateSetListener, AppState.StateListener {
    public static final String TAG = PendingRequestDialogFragment.class.getName();

    public View holder;
    public ProgressBar progressBar;

    public ViewGroup root;
    public EditText nameEditText;
    public TextInputLayout nameTil;
    public EditText emailEditText;
    public TextInputLayout emailTil;
    public EditText phoneNumberEditText;
    public TextInputLayout phoneNumberTil;
    public EditText dateEditText;
    public TextInputLayout dateTil;
    public Spinner codeSpinner;
    public Button submit;

    /**
     * One pattern serves onDateSet for formatting and showDatePicker for parsing, so a picked date
     * round-trips. Example: day 5, month index 2, year Y becomes 05.03.Y.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", LocaleDates.currentLocale());

    public PendingRequestListener listener;
    public NavigationAction stateListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes this cast throw ClassCastException.
        listener = ((PendingRequestListener) context);
        // The watcher starts with the screen known at attach time. navigate still recomputes the
        // registration state on every call, so a later login switches it to the registered screen.
        stateListener = new NavigationAction(getRegistrationState()) {
            @Override
            public void navigate(NavigationAction.Screen currentState) {
                PendingRequestDialogFragment.this.setLoadingState(
                        AppState.getInstance().updateFlags.isFieldReady(registrationStateOf(PendingRequestDialogFragment.this))
                );
            }
        };
        AppState.getInstance().listeners.add(this);
        AppState.getInstance().fieldWatchers.add(stateListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_pending_request, null);
        // Binding must come before setLoadingState, which touches the root and holder views.
        ButterKnife.bind(this, view);

        // In setLoadingState, true means the field is ready: it hides the progress bar and reveals
        // the form. False shows the progress bar.
        setLoadingState(AppState.getInstance().updateFlags.isFieldReady(getRegistrationState()));

        if (!AppState.getInstance().updateFlags.isFieldReady(getRegistrationState())) {
            listener.onRegistrationRequired();
        }

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        AppState.getInstance().listeners.remove(this);
        // Removes the same watcher object that onAttach added, which is why it is kept in a field.
        AppState.getInstance().fieldWatchers.remove(stateListener);
    }

    /**
     * Clearing focus after opening the picker means the next focus opens it again. The field is
     * never typed into.
     */
    public void onDateSelect(View v, boolean hasFocus) {
        if (hasFocus) {
            showDatePicker();
            v.clearFocus();
        }
    }

    /**
     * Consuming ACTION_DOWN keeps the field from taking focus and raising the keyboard. Other
     * actions pass through.
     */
    public boolean onDateTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showDatePicker();
            return true;
        }
        return false;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = new GregorianCalendar();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String formatted = dateFormat.format(date.getTime());
        dateEditText.setText(formatted);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle params) {
        // Events that arrive before the field is ready are ignored. The form is filled later when
        // setLoadingState reveals it.
        if (!AppState.getInstance().updateFlags.isFieldReady(getRegistrationState())) {
            return;
        }
        switch (event) {
            case USER_INFO: {
                fillUserInfo();
                break;
            }
            case COUNTRIES: {
                fillCountries();
                break;
            }
            case COUNTRY_FLAG: {
                // Without an adapter there is no selected country to compare against.
                if (codeSpinner.getAdapter() == null) { break; }
                Country oldCountry = ((Country) codeSpinner.getSelectedItem());
                final String countryCode = params.getString("extra_id");
                // Only a flag for the currently selected country triggers a redraw of the spinner
                // rows.
                if (oldCountry != null && countryCode != null && countryCode.equals(oldCountry.shortName)) {
                    ((ArrayAdapter) codeSpinner.getAdapter()).notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public final void setLoadingState(boolean loading) {
        if (!loading) {
            if (progressBar == null) {
                // The progress bar is created lazily once and centered in root with FrameLayout
                // parameters. Later calls only toggle its visibility.
                progressBar = new ProgressBar(root.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                lp.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(lp);
                root.addView(progressBar);
            }
            progressBar.setVisibility(View.VISIBLE);
            holder.setVisibility(View.INVISIBLE);
        } else {
            // Readiness is checked again, so a true argument alone does not reveal the form.
            if (AppState.getInstance().updateFlags.isFieldReady(getRegistrationState())) {
                if (progressBar != null) { progressBar.setVisibility(View.GONE); }
                // The form is filled only when it changes from hidden to shown. A repeated ready
                // call therefore does not overwrite what the user typed.
                if (holder.getVisibility() == View.INVISIBLE) {
                    holder.setVisibility(View.VISIBLE);
                    fillCountries();
                    fillUserInfo();
                }
            }
        }
    }

    public final NavigationAction.Screen getRegistrationState() {
        // A missing userInfo means the unregistered screen. Any loaded profile means the
        // registered one.
        return AppState.getInstance().userInfo == null
                ? NavigationAction.Screen.PENDING_REQUEST_UNREGISTERED
                : NavigationAction.Screen.PENDING_REQUEST_REGISTERED;
    }

    /**
     * A static accessor used by the anonymous watcher created in onAttach.
     */
    public static NavigationAction.Screen registrationStateOf(PendingRequestDialogFragment fragment) {
        return fragment.getRegistrationState();
    }

    public final void fillCountries() {
        final List<Country> countries = AppState.getInstance().countries;
        final BaseUserInfo userInfo = AppState.getInstance().userInfo;
        if (countries != null) {
            // A fresh adapter is set on each call, so any earlier spinner selection is lost and
            // chosen again below.
            codeSpinner.setAdapter(
                    new CountryAdapter(
                            getContext(),
                            R.layout.list_item_country,
                            R.layout.list_item_country_dropdown,
                            countries
                    )
            );
            for (Country country : countries) {
                boolean check;
                // A guest gets the adapter's default country code. A registered user gets the
                // country whose id matches their profile. If nothing matches, the selection and
                // phone field are left as they were.
                if (userInfo == null) {
                    check = country.shortName.equals(CountryAdapter.defaultCountryCode());
                } else {
                    check = country.id.equals(userInfo.countryId);
                }
                if (check) {
                    if (codeSpinner != null && codeSpinner.getAdapter() != null) {
                        codeSpinner.setSelection(((CountryAdapter) codeSpinner.getAdapter()).countries.indexOf(country));
                    }
                    if (phoneNumberEditText != null) {
                        String phone = "";
                        if (userInfo != null) {
                            // The country's code is cut from the stored phone number. A null
                            // result, or no user at all, leaves the field empty.
                            final String cut = country.cutCode(userInfo.phone);
                            phone = cut == null ? "" : cut;
                        }
                        phoneNumberEditText.setText(phone);
                    }
                }
            }
        }
    }

    public final void fillUserInfo() {
        BaseUserInfo info = AppState.getInstance().userInfo;
        if (info != null) {
            emailEditText.setText(info.email);
            nameEditText.setText(info.firstName);
        }
    }

    public final void showDatePicker() {
        // The earliest selectable day is tomorrow. The latest is in 2050 on today's month and day.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, 1);

        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.YEAR, 2050);

        Calendar date;
        final String currentDate = dateEditText.getText().toString();
        // The picker opens on the date already in the field. Empty or unparseable text falls back
        // to tomorrow.
        if (!currentDate.isEmpty()) {
            try {
                Date parsed = dateFormat.parse(currentDate);
                date = Calendar.getInstance();
                date.setTime(parsed);
            } catch (ParseException ex) {
                date = minDate;
            }
        } else {
            date = minDate;
        }

        DatePickerDialog picker = DatePickerDialog.newInstance(
                this,
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH)
        );
        // Each limit is applied through its setter, which also refreshes the day view.
        picker.setMinDate(minDate);
        picker.setMaxDate(maxDate);
        // Passing false opens the day grid first rather than the year list.
        picker.showYearPickerFirst(false);
        picker.show(getChildFragmentManager(), DatePickerDialog.class.getName());
    }

    public interface PendingRequestListener {
        void onRequestConfirmed(String email, String name, String phone, String date);
        /**
         * Called from onCreateDialog when the registration field is not yet ready.
         */
        void onRegistrationRequired();
    }
}
