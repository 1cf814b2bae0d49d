/*
 * Hosts SupportFragment and acts on its callbacks. Submit sends the subject and text through
 * ApiRequests, call starts a phone call once CALL_PHONE is granted, and close finishes the
 * activity. Two receivers listen on the same chat_support action between onStart and onStop: one
 * re-enables the submit button, the other clears the form fields and finishes on success. If
 * permission has to be asked for, the call resumes through onRequestPermissionsResult, which calls
 * onCallClicked again.
 */
package ru.valvator.doctor.ui.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiRequests;
import app.chat.call.BaseActivity;
import app.support.SupportFragment;
import app.net.ActionReceiver;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

public class SupportActivity extends BaseActivity implements SupportFragment.OnSupportFragmentListener {

  /**
   * Request code that ties the permission dialog's result back to onCallClicked.
   */
  private static final int REQUEST_PHONE_CALL = 10;

  public final ApiRequests api = new ApiRequests(this);

  public final ActionReceiver finishReceiver = new ActionReceiver() {
    @Override
    public void handleSuccess(Context context, Intent intent) {
      SupportFragment.clearFields(SupportActivity.this);
      finish();
    }
  };

  /**
   * Runs for every broadcast on the action, whatever its outcome, so the submit button is enabled
   * again even when sending did not succeed.
   */
  public final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      SupportFragment.enableSubmitButton(SupportActivity.this);
    }
  };

  @Override
  @SuppressLint("MissingPermission")
  public void onCallClicked() {

    final Intent callIntent = new Intent(Intent.ACTION_CALL);
    callIntent.setData(Uri.parse(getString(R.string.call_center_phone_no_spaces)));

    // Below Android M, permissions are granted at install time, so the flag stays true and the
    // call starts straight away.
    boolean permissionGranted = true;
    String[] permissions = new String[] { Manifest.permission.CALL_PHONE };
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> requested = new ArrayList<>();
      for (String permission : permissions) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          requested.add(permission);
        }
      }
      // Any missing permission defers the call: the system dialog's answer arrives in
      // onRequestPermissionsResult, and this invocation places no call.
      if (!requested.isEmpty()) {
        ActivityCompat.requestPermissions(this, requested.toArray(new String[requested.size()]), REQUEST_PHONE_CALL);
        permissionGranted = false;
      }
    }

    if (permissionGranted) {
      try {
        startActivity(callIntent);
      } catch (android.content.ActivityNotFoundException ex) {
        InfoDialogActivity.start(this, getString(R.string.error_cant_perform_call), getString(R.string.dialog_activity_ok));
      }
    }
  }

  @Override
  public void onSubmitRequested(String email, String name, String subject, String text, String phone) {
    // Only subject and text reach the request; email, name and phone are accepted but not passed
    // on.
    api.sendSupportMessage(subject, text);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_support);
    if (savedInstanceState == null) {
      Fragment fragment = new SupportFragment();
      Bundle bundle = new Bundle();
      // The theme extra is forwarded only when present, so the fragment may receive an empty
      // argument bundle.
      String theme = getIntent().getStringExtra("extra_theme");
      if (theme != null) {
        bundle.putString("extra_theme", theme);
      }
      fragment.setArguments(bundle);

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.support_fragment_container, fragment, SupportFragment.TAG);
      transaction.commit();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_PHONE_CALL) {
      // Walks only the shorter array, so uneven lengths, or the empty arrays Android delivers when
      // the dialog is cancelled, cannot index out of range.
      int min = Math.min(permissions.length, grantResults.length);
      for (int i = 0; i < min; i++) {
        if (permissions[i].equals(Manifest.permission.CALL_PHONE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          // A new pass re-checks the permission, so the call proceeds only if the grant really
          // took effect.
          onCallClicked();
        }
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Both receivers share one action; each broadcast reaches both of them.
    LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.chat_support"));
    LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.chat_support"));
  }

  @Override
  public void onStop() {
    super.onStop();

    // Mirrors onStart, so neither receiver fires while the activity is stopped.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
  }

  @Override
  public void onCloseRequested() {
    finish();
  }
}
