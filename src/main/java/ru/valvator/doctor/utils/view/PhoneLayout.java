/*
 * Compound phone input made of a country spinner, a number field inside a TextInputLayout and an
 * optional explanation line. Choosing a country swaps the field's watcher: a country with a mask
 * gets a mask listener built from that mask, and one without gets rawTextWatcher. Both routes pass
 * their values to the one external valueListener. getPhone joins the selected country's code with
 * the stripped digits, and validatePhone requires that combined string to be 11 to 13 characters
 * long. Country-specific results need setPhoneCodes to have filled the spinner first.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.material.textfield.TextInputLayout;

import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.AffinityCalculationStrategy;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.doctor.data.AppState;
import app.util.AgeFormatter;
import app.ui.adapter.CountryAdapter;

import ru.valvator.doctor.utils.pojo.okhttp.dictionary.Country;
import ru.valvator.meltetra.R;

public class PhoneLayout extends LinearLayout {
    public Spinner countrySpinner;
    public EditText phoneEditText;
    public TextInputLayout phoneInputLayout;
    public boolean showExplain;
    public TextView explainText;

    /**
     * Replaced on each selection of a masked country; null until the first one is chosen.
     */
    public MaskedTextChangedListener maskWatcher;
    /**
     * Notified by both rawTextWatcher and forwardingListener.
     */
    public MaskedTextChangedListener.ValueListener valueListener;

    /**
     * Uses the country's original mask, not the bracketed one, so literal characters count toward
     * the limit. With no mask it returns 13 minus the code length, e.g. 11 for a two-character
     * code. With no selection it returns 13.
     */
    private int getMaxPhoneLength()
    {
        Object o = countrySpinner.getSelectedItem();
        if (null == o)
        {
            return 13;
        }

        Country country = (Country) o;
        String mask = country.mask;

        if (!mask.isEmpty())
        {
            return mask.length();
        }
        else
        {
            return 13 - country.code.length();
        }
    }

    public PhoneLayout(Context context) {
        this(context, null);
    }

    public PhoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PhoneLayout);
        // Index 0 is the first attribute of the PhoneLayout styleable; the explanation is hidden
        // by default.
        showExplain = arr.getBoolean(0, false);
        arr.recycle();

        // attachToRoot true adds the inflated children to this layout, which lets the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.phone_layout, this, true);

        countrySpinner = findViewById(R.id.phone_codes_spinner);
        // Field initializers run after super() returns, so countrySelectedListener is already set
        // here.
        countrySpinner.setOnItemSelectedListener(countrySelectedListener);

        phoneEditText = findViewById(R.id.phone_number_edit);
        phoneInputLayout = findViewById(R.id.phone_number_edit_til);

        explainText = findViewById(R.id.phone_number_explain);
        if (showExplain) explainText.setVisibility(View.VISIBLE);
        else explainText.setVisibility(View.GONE);
    }

    public void addTextWatcher(TextWatcher tw) {
        phoneEditText.addTextChangedListener(tw);
    }

    public String getCountryId() {
        // Empty string when nothing is selected, e.g. before setPhoneCodes has run.
        if (null != countrySpinner.getSelectedItem()) return ((Country) countrySpinner.getSelectedItem()).id;
        else return "";
    }

    public String getPhone() {
        // The result is the selected code followed by the text after
        // AgeFormatter.stripPhoneFormatting; without a selection, only that text.
        String phone = AgeFormatter.stripPhoneFormatting(phoneEditText.getText().toString());
        if (countrySpinner.getSelectedItem() != null)
            return ((Country) countrySpinner.getSelectedItem()).code + phone;
        else return phone;
    }

    public void setPhoneCodes(List<Country> countries) {
        // A null list, or a missing spinner, leaves the current adapter untouched.
        if (null == countries)
            return;
        if (null == countrySpinner )
            return;
        CountryAdapter countryAdapter = new CountryAdapter(getContext(), R.layout.list_item_country,
                R.layout.list_item_country_dropdown, countries);
        countrySpinner.setAdapter(countryAdapter);
        // Every country whose shortName equals the default code is selected in turn, so the last
        // match wins; indexOf gives the first equal element's position.
        for(Country country: countries)
            if (country.shortName.equals(CountryAdapter.defaultCountryCode())) {
                countrySpinner.setSelection(countries.indexOf(country));
            }
    }

    public void setPhoneWithCountry(String countryId, String phone) {
        // Countries are matched against AppState's list, but the position is looked up in the
        // adapter's own list by equals.
        List<Country> countries = AppState.getInstance().countries;
        if (null != countries) {
            for (Country country: countries) {
                if (country.id.equals(countryId)) {
                    if (null != countrySpinner && null != countrySpinner.getAdapter()) {
                        countrySpinner.setSelection(((CountryAdapter) countrySpinner.getAdapter()).countries.indexOf(country));
                    }
                    if (phoneEditText != null)
                        phoneEditText.setText(country.cutCode(phone));
                }
            }
        }
    }

    /**
     * Only the spinner and the field are toggled; super.setEnabled is not called, so this layout's
     * own enabled state is unchanged.
     */
    public void setEnabled(boolean enabled) {
        countrySpinner.setEnabled(enabled);
        phoneEditText.setEnabled(enabled);
    }

    /**
     * Refreshes the adapter only when the selected country's shortName equals the argument, so
     * just the shown item is redrawn.
     */
    public void setFlagForCountryById(String shortCountryName) {
        if (null != countrySpinner.getAdapter()) {
            Country currentCountry = ((Country) countrySpinner.getSelectedItem());
            if (null != currentCountry && null != shortCountryName && shortCountryName.equals(currentCountry.shortName))
                ((ArrayAdapter) countrySpinner.getAdapter()).notifyDataSetChanged();
        }
    }

    public boolean isPhoneEditView(View v) {
        return v == phoneEditText;
    }

    /**
     * Sets the listener on the field, not on this layout. A later country selection replaces it
     * with the mask listener or with null.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        phoneEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public boolean isPhoneLengthInvalid() {
        // The check uses the code plus digits; e.g. a two-character code with 10 digits gives 12,
        // which is valid.
        return getPhone().length() < 11 || getPhone().length() > 13;
    }

    public boolean validatePhone() {
        if (isPhoneLengthInvalid()) {
            phoneInputLayout.setErrorEnabled(true);
            phoneInputLayout.setError(getContext().getString(R.string.wrong_phone_length));
            phoneEditText.getBackground().clearColorFilter();
            return false;
        }
        phoneInputLayout.setErrorEnabled(false);
        // Clears the error state that an earlier failed check set.
        phoneInputLayout.setError("");

        return true;
    }

    public AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Reads the spinner's selected item, not position i.
            Country country = (Country) countrySpinner.getSelectedItem();

            // Both watchers are removed first, so a change of country never leaves the old watcher
            // attached.
            phoneEditText.removeTextChangedListener(maskWatcher);
            phoneEditText.removeTextChangedListener(rawTextWatcher);
            // An empty mask yields an empty result, which selects the raw branch.
            String newMask = applyMask(country.mask);

            if (newMask.isEmpty()) {
                phoneEditText.removeTextChangedListener(maskWatcher);
                phoneEditText.addTextChangedListener(rawTextWatcher);

                // Drops any focus listener, including a previous mask listener.
                phoneEditText.setOnFocusChangeListener(null);
                phoneEditText.setHint("");
            } else {
                maskWatcher = createMaskWatcher(newMask);
                phoneEditText.addTextChangedListener(maskWatcher);

                // The mask listener is also the focus listener, replacing one set through
                // setOnFocusChangeListener.
                phoneEditText.setOnFocusChangeListener(maskWatcher);
                Mask hint = maskWatcher.getPrimaryMask();
                phoneEditText.setHint(hint.placeholder());
            }

            // Recomputed after each selection from the newly chosen country.
            updateLengthFilter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Используется для обработки на случай, когда у текущей выбранной страны отсутствует маска.
     */
    public TextWatcher rawTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int before, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Always reports completed as true, with the stripped text as the value and the full
            // text as the raw value.
            if (valueListener != null) {
                valueListener.onTextChanged(true, AgeFormatter.stripPhoneFormatting(charSequence.toString()), charSequence.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Built on phoneEditText with empty lists, whole-string affinity and forwardingListener, so
     * mask values reach valueListener.
     */
    public final MaskedTextChangedListener createMaskWatcher(String mask)
    {
        List<String> insertionChars = Collections.emptyList();
        List<String> placeholderChars = Collections.emptyList();
        return MaskedTextChangedListener.Companion.installOn(phoneEditText, mask, insertionChars, placeholderChars, AffinityCalculationStrategy.WHOLE_STRING, false, null, forwardingListener);
    }

    public MaskedTextChangedListener.ValueListener forwardingListener = new MaskedTextChangedListener.ValueListener() {
        @Override
        public void onTextChanged(boolean completed, String value, String rawValue) {
            // valueListener is read on each call, so setValueListener works even after the mask
            // listener exists.
            if (valueListener != null) {
                valueListener.onTextChanged(completed, value, rawValue);
            }
        }
    };

    public void setValueListener(MaskedTextChangedListener.ValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public final String applyMask(String mask) {
        String maskWithNumbers = mask.replaceAll("\\*", "0"); //маска на случай, когда введены буквы-звёздочки

        // Each run of zeros is wrapped in brackets; e.g. "(***) 00-00" becomes "(000) 00-00" and
        // then "([000]) [00]-[00]".
        Pattern pattern = Pattern.compile("0+");
        Matcher matcher = pattern.matcher(maskWithNumbers);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(result, "[" + matcher.group() + "]");
        }
        matcher.appendTail(result);

        return result.toString();
    }

    public final void updateLengthFilter() {
        InputFilter[] FilterArray = new InputFilter[1];
        // A single LengthFilter replaces every filter previously set on the field.
        FilterArray[0] = new InputFilter.LengthFilter(getMaxPhoneLength());
        phoneEditText.setFilters(FilterArray);
    }
}
