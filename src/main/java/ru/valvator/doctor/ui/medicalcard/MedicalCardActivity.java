/*
 * Shows the user's medical cards in a swipe-to-refresh container and returns the one chosen to the
 * caller. The list fragment reports a pick, an empty list, a refresh or an add request through
 * OnFragmentInteractionListener. Refresh and add send API requests through presenter, and the
 * answers arrive as local broadcasts that MedicalCardEvent handles against the started instance. A
 * created card is selected automatically, so every selection path ends in selectCard.
 */
package ru.valvator.doctor.ui.medicalcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;
import java.util.Date;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.net.ActionReceiver;
import app.ui.medicalcard.click.MedicalCardBackListener;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCard;
import ru.valvator.meltetra.R;

/**
 * Lets the user pick the medical card (patient) a booking, consult or purchase is made for. The
 * chosen id is stored in AppState.views.medicalCardId and the screen finishes with RESULT_OK, so
 * the caller goes on in onActivityResult.
 */
public class MedicalCardActivity extends ScrollableSwipeRefreshActivity
        implements MedicalCardSelectionFragment.OnFragmentInteractionListener {

    /**
     * Sends the list and create requests. Their results are not returned here; they come back as
     * broadcasts.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    public Toolbar toolbar;

    /**
     * Opens the screen for a result. A logged-out user gets the login overlay instead, and false
     * tells the caller that no result will come back.
     */
    public static boolean startForResult(Activity activity, int requestCode) {
        // A caller that gets false must not wait for onActivityResult. ProgramStoreItemActivity
        // remembers its pending package only when true comes back.
        if (!AppState.getInstance().logged) {
            LoginOrRegisterActivity.startAsOverlay(activity);
            return false;
        }
        Intent intent = new Intent(activity, MedicalCardActivity.class);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_card);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new MedicalCardBackListener(this));

        // Ties the refresh layout to the fragment container. The loading state ends in
        // finishLoading when the list broadcast arrives.
        bindRefreshLayout(R.id.medical_card_refresh, R.id.medical_card_fragment_container);

        // On recreation the fragment manager restores the list, so it is added only once.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.medical_card_fragment_container, new MedicalCardSelectionFragment(),
                    MedicalCardSelectionFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only one instance holds the receivers; a previous holder gives them up first.
        if (MedicalCardEvent.activeActivity != null) {
            // Covers a second instance that starts before the first one stops: unregisterAll
            // removes the old holder's receivers and clears the field.
            MedicalCardEvent.unregisterAll();
        }
        MedicalCardEvent.activeActivity = this;
        for (MedicalCardEvent event : MedicalCardEvent.values()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(event.receiver, event.filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An instance that has already lost the receivers to a newer one leaves them in place.
        if (MedicalCardEvent.activeActivity == this) {
            MedicalCardEvent.unregisterAll();
        }
    }

    @Override
    public void onItemSelected(int cartId) {
        // The int id is turned into the String that selectCard stores; for example, 42 is stored
        // as "42".
        selectCard(String.valueOf(cartId));
    }

    /**
     * Without any card the booking is made for the account holder, sent as the empty card id.
     */
    @Override
    public void onEmptyList() {
        selectCard(MedicalCard.EMPTY_MEDICAL_CARD);
    }

    @Override
    public void onRefreshRequested() {
        // Sent with no parameters. The answer arrives as the medical_card_list broadcast.
        presenter.sendRequest("/mobile/user/medical_card/get_medical_cards_list/", (Bundle) null);
    }

    /**
     * Asks for the name and the birthday (dd.MM.yyyy) of the new card. The dialog stays open until
     * both are valid; the created card is then selected by the create_medical_card receiver.
     */
    @Override
    public void onAddMedicalCard() {
        final EditText nameInput = new EditText(this);
        nameInput.setHint(R.string.medical_card_name_hint);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final EditText birthdayInput = new EditText(this);
        birthdayInput.setHint(R.string.medical_card_birthday_hint);
        birthdayInput.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(nameInput);
        form.addView(birthdayInput);

        // Both buttons get null listeners here. The positive button gets its own click listener in
        // onShow, because a builder listener would always close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.medical_card_create_title)
                .setView(form)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown, so the listener is
                // attached from onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameInput.getText().toString().trim();
                        Date birthday = null;
                        try {
                            // The text is parsed with LocaleDates.shortDate and then sent in the
                            // LocaleDates.isoDate format.
                            birthday = LocaleDates.shortDate.parse(birthdayInput.getText().toString().trim());
                        } catch (ParseException e) {
                            // A parse error leaves birthday null, which keeps the dialog open
                            // below. Both fields are checked on every click, so both errors can
                            // appear at once.
                            birthdayInput.setError(getString(R.string.date_not_valid));
                        }
                        if (name.isEmpty()) {
                            nameInput.setError(getString(R.string.toast_name_not_valid));
                        }
                        if (!name.isEmpty() && birthday != null) {
                            // The dialog closes right after the request is sent. The
                            // create_medical_card answer then selects the new card.
                            presenter.createMedicalCard(name, LocaleDates.isoDate.format(birthday));
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public final void selectCard(String medicalCardId) {
        AppState.getInstance().views.medicalCardId = medicalCardId;
        // RESULT_OK carries no data, so callers read the chosen id back from AppState.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Local broadcasts handled while an instance is started; they act on activeActivity.
     */
    public enum MedicalCardEvent {
        MEDICAL_CARD_LIST(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only ends the loading state for the list fragment's tag; the intent's contents
                // are not read here.
                activeActivity.finishLoading(MedicalCardSelectionFragment.TAG);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.medical_card_list")),

        CREATE_MEDICAL_CARD(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // The new card's id comes with the broadcast; it is taken as the chosen card.
                activeActivity.onItemSelected(intent.getIntExtra("id", -1));
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.create_medical_card"));

        /**
         * Set in onStart and cleared by unregisterAll. The receivers are registered only in
         * between, so they act on a started instance.
         */
        @SuppressLint("StaticFieldLeak")
        public static MedicalCardActivity activeActivity;

        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        MedicalCardEvent(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        public static void unregisterAll() {
            for (MedicalCardEvent event : values()) {
                // Every constant's receiver is removed, since onStart registers all of them
                // together; the holder is cleared after the loop.
                LocalBroadcastManager.getInstance(activeActivity).unregisterReceiver(event.receiver);
            }
            activeActivity = null;
        }
    }
}
