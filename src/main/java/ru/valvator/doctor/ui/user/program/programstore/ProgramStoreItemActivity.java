/*
 * Hosts ProgramStoreItemFragment for one program and turns its buy request into two steps: choose
 * a medical card, then enroll. onBuyRequested stores the package id only when MedicalCardActivity
 * actually started. onActivityResult then passes the program id from the intent and that package
 * to ProgramEnrollActivity. The chosen card is not passed along; it is shared through AppState.
 */
package ru.valvator.doctor.ui.user.program.programstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.ui.program.listeners.StoreItemBackListener;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.medicalcard.MedicalCardActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramItem;
import ru.valvator.meltetra.R;

/**
 * One program of the store with its packages. Buying a package first asks for the medical card
 * (request 7, as for bookings), then goes on to ProgramEnrollActivity.
 */
public class ProgramStoreItemActivity extends ScrollableSwipeRefreshActivity
        implements ProgramStoreItemFragment.ProgramStoreItemListener {

    public Toolbar toolbar;

    /**
     * The package waiting for the medical card choice.
     */
    public String pendingPackageId;

    /**
     * The program id travels as an intent extra and is handed to the fragment, which looks the
     * program up in AppState.
     */
    public static void launch(Context context, String programId) {
        Intent intent = new Intent(context, ProgramStoreItemActivity.class);
        intent.putExtra("extra_program_id", programId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_store_item);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new StoreItemBackListener(this));

        bindRefreshLayout(R.id.activity_program_store_item_refresh, R.id.activity_program_store_item_fragment_container);

        // On recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            ProgramStoreItemFragment fragment =
                    ProgramStoreItemFragment.newInstance(getIntent().getStringExtra("extra_program_id"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_program_store_item_fragment_container, fragment, ProgramStoreItemFragment.TAG);
            transaction.commit();
        }
    }

    /**
     * The program is no longer in the store list, so there is nothing to show.
     */
    @Override
    public void onProgramMissing() {
        finish();
    }

    @Override
    public void onBuyRequested(StoreProgram program, StoreProgramItem programItem) {
        // For a logged-out user the login overlay opens instead and false comes back. No package
        // is remembered, so no enrollment follows.
        if (MedicalCardActivity.startForResult(this, 7)) {
            pendingPackageId = programItem.id;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen card is in AppState.views; ProgramEnrollActivity reads it when buying.
        if (requestCode == 7 && resultCode == RESULT_OK && pendingPackageId != null) {
            // Example: program "p1" with package "k2". The user picks a card, RESULT_OK arrives
            // with request 7, and enrollment opens for p1 and k2. If the user cancels the card
            // choice, the result is not RESULT_OK and nothing opens.
            ProgramEnrollActivity.start(this, getIntent().getStringExtra("extra_program_id"), pendingPackageId);
        }
    }
}
