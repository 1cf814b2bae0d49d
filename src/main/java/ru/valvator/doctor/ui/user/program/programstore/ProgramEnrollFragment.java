/*
 * Shows the price, balance, amount to pay and license link for one package of a store program,
 * looked up in AppState by the program and package ids kept in the arguments. It is registered
 * with AppState while attached and reloads whenever the program store changes, while refresh asks
 * ApiRequests for groups. The host must implement ProgramEnrollFragmentListener. It is told to
 * close the screen when the program or package is missing, and to open login when no user info
 * exists. ProgramEnrollActivity's receivers read the public button field to re-enable it.
 */
package ru.valvator.doctor.ui.user.program.programstore;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.data.AppState.StateEvent;
import app.doctor.data.AppState.StateListener;
import app.chat.call.BaseCallFragment;
import app.chat.call.Refreshable;
import app.ui.program.listeners.ProgramEnrollLinkSpan;
import app.format.LocaleDates.Brand;

import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramItem;
import ru.valvator.meltetra.R;

public class ProgramEnrollFragment extends BaseCallFragment implements StateListener, Refreshable
{
    public interface ProgramEnrollFragmentListener
    {
        void closeScreen();
        void showEnrollFragment();
        void openLogin();
        void showPromoDialog();
        void requestPurchase();
        void requestPaymentInfo();
    }

    public static final String TAG = ProgramEnrollFragment.class.getName();

    public ImageView imageView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView licenseView;
    public SwitchCompat switchView;
    public TextView balanceView;
    public TextView priceView;
    public TextView chargedForView;
    /**
     * Re-enabled by ProgramEnrollActivity's receivers when a purchase or payment-info broadcast
     * arrives.
     */
    public Button button;

    /**
     * True when the package price exceeds the user's balance; set by loadProgram.
     */
    public boolean chargeRequired;
    public ProgramEnrollFragmentListener listener;
    public StoreProgram program;
    public StoreProgramItem item;

    /**
     * The ids are kept in the arguments so they survive recreation; loadProgram reads them back by
     * these keys.
     */
    public static ProgramEnrollFragment newInstance(String programId, String pack_id)
    {
        ProgramEnrollFragment fragment = new ProgramEnrollFragment();

        Bundle args = new Bundle();
        args.putString("program_id", programId);
        args.putString("pack_id", pack_id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof ProgramEnrollFragmentListener)
        {
            listener = (ProgramEnrollFragmentListener) context;
        }
        else throw new RuntimeException(context + " must implement ProgramEnrollFragmentListener");

        // Registered from attach until onDetach, so onStateChanged can run at any store change in
        // that span.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_program_enroll, container, false);
        ButterKnife.bind(this, root);

        // Fills the views right after binding; the host may be told to close the screen or open
        // login from here.
        loadProgram();

        // One brand tag hides the image, description and balance.
        if (Brand.hasTag(Brand.ROSTELECOM))
        {
            imageView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            balanceView.setVisibility(View.GONE);
        }

        notifyCallAction(R.string.program_enroll_title);

        return root;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        listener = null;
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void refresh() {
        new ApiRequests(getContext()).loadGroups();
    }

    @Override
    public void onStateChanged(StateEvent event, Bundle extra)
    {
        if (event == StateEvent.PROGRAM_STORE)
        {
            loadProgram();
        }
    }

    /**
     * Looks up the program, then its package by id, then fills the views; each failed step ends in
     * a host callback instead of showing data.
     */
    public final void loadProgram()
    {
        program = AppState.getInstance().getStoreProgram(getArguments().getString("program_id"));

        if (program != null)
        {
            String packageId = getArguments().getString("pack_id");
            // Reset so that a reload which no longer finds the package closes the screen instead
            // of keeping the old item.
            item = null;

            for (StoreProgramItem programItem : program.items)
            {
                if (programItem.id.equals(packageId))
                {
                    item = programItem;
                    break;
                }
            }

            if (item == null)
            {
                listener.closeScreen();
                return;
            }

            BaseUserInfo userInfo = AppState.getInstance().userInfo;

            if (userInfo != null)
            {
                String contractText = getString(R.string.license_agreement_text);
                String clickableSubstring = getString(R.string.license_agreement_clickable_substring);
                SpannableString styledContractText = new SpannableString(contractText);

                ProgramEnrollLinkSpan spn0 = new ProgramEnrollLinkSpan(this);

                // The clickable text must occur in the agreement text; otherwise indexOf returns
                // -1 and setSpan throws.
                int is = contractText.indexOf(clickableSubstring);
                int ie = is + clickableSubstring.length();

                styledContractText.setSpan(spn0, is, ie, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                licenseView.setText(styledContractText);
                licenseView.setMovementMethod(LinkMovementMethod.getInstance());

                imageView.setImageBitmap(program.image);
                titleView.setText(program.name);
                descriptionView.setText(item.name);

                // The price is shown as its raw string followed by the short currency label.
                String priceString = item.price + " " + getString(R.string.roubles_short);
                priceView.setText(priceString);

                balanceView.setText(formatPrice(getString(R.string.create_consult_user_balance),
                        userInfo.balance));

                // Price and balance must be whole-number strings or parsing throws. A price of
                // 1500 with a balance of 400 gives a charge of 1100 and requires payment; a
                // balance of 2000 gives -500, which is shown as 0, and no payment is required.
                long charge = Long.parseLong(item.price) - Long.parseLong(userInfo.balance);
                String chargedFor = getString(R.string.create_consult_charged);
                chargedForView.setText(formatPrice(chargedFor, charge > 0 ? String.valueOf(charge) : "0"));
                chargeRequired = charge > 0;
            }
            else listener.openLogin();
        }
        else
        {
            listener.closeScreen();
        }
    }

    /**
     * Builds the prefix followed by the value and currency, and colors only the
     * value-with-currency part, found by its first occurrence in the text.
     */
    public final SpannableString formatPrice(String prefix, String value)
    {
        String price = value + " " + getString(R.string.roubles_short);
        String text = prefix + " " + price;

        SpannableString spn = new SpannableString(text);

        int ss = text.indexOf(price);
        int se = ss + price.length();

        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                R.color.price_text)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The font is loaded from assets each time the span is drawn.
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");
                ds.setTypeface(typeface);
            }
        };

        spn.setSpan(span, ss, se, 0);

        return spn;
    }
}
