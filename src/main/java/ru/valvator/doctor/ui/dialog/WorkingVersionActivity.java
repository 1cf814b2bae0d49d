/*
 * Every exit path (Yes, No or back) ends with finishAffinity, which closes this task's activities;
 * Yes first opens the extra_uri address with an ACTION_VIEW intent.
 */
package ru.valvator.doctor.ui.dialog;

import android.content.Intent;
import android.net.Uri;

import app.chat.call.DialogActivity;

public class WorkingVersionActivity extends DialogActivity {

    @Override
    public void onNoClicked() {
        finishAffinity();
    }

    @Override
    public void onYesClicked() {
        String uri = getIntent().getStringExtra("extra_uri");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }
}
