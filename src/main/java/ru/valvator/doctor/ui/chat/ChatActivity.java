/*
 * Runs the chat screen for one consultation request. The current request id, doctor id, call
 * session and survey state are kept in the shared AppState consultState singleton. initSession
 * reads the ids from the launching intent, clears state left over from another request, and
 * installs a ChatFragment. The fragment calls back through the listener methods, and most of them
 * pass the work to the ApiRequests presenter or start another screen. Answers come back as local
 * broadcasts, which the ChatEvent enum registers in onStart against a static activity reference
 * and removes in onStop. File-writing actions check storage permission first; when they must ask,
 * they park their arguments in AgeFormatter.pendingExtras.
 */
package ru.valvator.doctor.ui.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.doctor.data.CheckupInfo;
import app.chat.call.CallStateChecker;
import app.chat.call.PickerListener;
import app.chat.fragment.CancelRequestDialog;
import app.chat.fragment.ChatBackClickListener;
import app.chat.fragment.ChatFragment;
import app.chat.fragment.SaveFileDialog;
import app.document.ui.AttachDialogFragment;
import app.history.ClearRequestDialog;
import app.format.LocaleDates;
import app.call.CallController;
import app.media.image.ImagePicker;
import app.net.ActionReceiver;
import app.util.AgeFormatter;
import app.util.text.ViewUtils;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.call.OpentokActivity;
import ru.valvator.doctor.ui.call.VoxImplantActivity;
import ru.valvator.doctor.ui.chat.survey.SurveyActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.doctor.DoctorProfileActivity;
import ru.valvator.doctor.ui.document.DocumentActivity;
import ru.valvator.doctor.ui.image.ImageActivity;
import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;
import ru.valvator.doctor.ui.license.LicenseActivity;
import ru.valvator.doctor.ui.postpone.PostponeActivity;
import ru.valvator.doctor.ui.support.SupportActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequest;
import ru.valvator.doctor.utils.pojo.okhttp.user.FullConsultRequest;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;
import ru.valvator.meltetra.R;

public class ChatActivity extends ScrollableSwipeRefreshActivity implements ChatFragment.ChatFragmentListener,
        SaveFileDialog.SaveFileListener,
        AttachDialogFragment.AttachDialogListener,
        CancelRequestDialog.CancelRequestListener,
        ClearRequestDialog.ClearRequestListener,
        CallStateChecker, PickerListener {
    /**
     * Every network call from this screen goes through this one presenter, built with the activity
     * itself as its argument.
     */
    public final ApiRequests presenter = new ApiRequests(this);
    // This field indicates that we shouldn't show 'rate doctor' dialog if request is reopened
    // and solved again while user has app opened
    public boolean mayRate = true;
    /**
     * Static, so other code can read it without an instance. It is set true in onStart and false
     * in onStop, so it reflects whichever ChatActivity instance was started or stopped last.
     */
    public static boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a fresh launch reads the rate flag and runs initSession. On recreation the fragment
        // manager restores the existing ChatFragment, and the ids are still held by the AppState
        // singleton.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        if (savedInstanceState == null) {
            // When the launching intent has no such extra, the flag becomes false here, even
            // though the field starts as true.
            mayRate = getIntent().getBooleanExtra("is_may_rate", false);
            initSession();
        }

        bindRefreshLayout(R.id.chat_refresh, new int[]{
                R.id.chat_fragment_container
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar arrow is handled by ChatBackClickListener, not by onBackPressed.
        toolbar.setNavigationOnClickListener(new ChatBackClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real exit from a configuration change, so shared state is only
        // touched when the screen really goes away. With a live call session the call screen is
        // opened again and the ids are kept; otherwise the request and doctor ids are cleared and
        // the state is reset.
        if (isFinishing()) {
            CallController call = AppState.getInstance().consultState.session;
            if (call != null) {
                handleAction(call);
            } else {
                AppState.getInstance().consultState.setRequestId(null);
                AppState.getInstance().consultState.setDoctorId(null);
                AppState.getInstance().consultState.reset();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because initSession reads its extras from getIntent(); a
        // reused activity then switches to the newly requested chat.
        setIntent(intent);
        initSession();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] p, int[] g) {
        super.onRequestPermissionsResult(requestCode, p, g);
        // This class asks for permissions with request codes 1 (camera), 2 (gallery), 3 (file
        // picker), 4 (save file), 5 (medical card), 6 (prescription) and 13 (signature link). The
        // codes and the grant array are handed on together.
        AgeFormatter.onPermissionResult(this, requestCode, g);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is marked read on every resume, not only on the first launch.
        markRequestRead();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is stored under the same key the launch intent uses.
        outState.putBoolean("is_may_rate", mayRate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image from gallery/camera
        ImagePicker.instance.onActivityResult(this, requestCode, resultCode, data,
                new ImagePicker.ImagePickCallback() {
                    @Override
                    public void onImagePicked(Uri imageUri, String path) {
                        final String requestId = AppState.getInstance().consultState.requestId;
                        // The picked image is uploaded to whichever request is current when the
                        // callback fires.
                        presenter.addChatAttachment(requestId, imageUri, path);
                    }
                });
        // File from file storage
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("extra_file_id")) {
                // Returns a single file id
                String id = data.getStringExtra("extra_file_id");
                final String requestId = AppState.getInstance().consultState.requestId;
                presenter.addRequestAttachmentFromDocs(requestId, id);
            } else {
                // Returns a list of file ids
                List<String> ids = data.getStringArrayListExtra("extra_file_list_ids");
                final String requestId = AppState.getInstance().consultState.requestId;
                // The limit is checked before any upload starts. With 11 ids nothing is uploaded
                // and only the toast appears; with 10 ids all ten are sent, one call each.
                if (ids.size() > 10) {
                    Toast.makeText(this, getString(R.string.toast_too_many_files),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                for (String id : ids) {
                    presenter.addRequestAttachmentFromDocs(requestId, id);
                }
            }
        }
        // Return from laboratory checkups
        if (requestCode == 12 && resultCode == RESULT_OK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
            if (fragment instanceof ChatFragment) {
                ChatFragment chatFragment = (ChatFragment) fragment;
                // The adapter is only touched once the fragment has built its list and adapter.
                if (chatFragment.messageList != null && chatFragment.adapter != null) {
                    chatFragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before either branch runs.
        AgeFormatter.hideKeyboard(this);
        CallController call = AppState.getInstance().consultState.session;
        // While a call session exists, back reopens the call screen instead of leaving the chat.
        // For a callType other than 1 or 3, handleAction starts nothing, so back has no effect.
        if (call != null) {
            handleAction(call);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onChatReloaded() {
        // Shows the cancel dialog for the current request; if the user confirms, the choice comes
        // back through onCancelRequest.
        CancelRequestDialog.showDialog(this,
                AppState.getInstance().consultState.requestId);
    }

    @Override
    public void onCancelRequest(String requestId) {
        presenter.cancelRequest(requestId);
    }

    @Override
    public void onSurveyStarted() {
        String requestId = AppState.getInstance().consultState.requestId;
        // Survey start and survey cancel both use the request id held in shared state at the
        // moment of the tap.
        presenter.createAnket(requestId);
    }

    @Override
    public void onSurveyCancelled() {
        String requestId = AppState.getInstance().consultState.requestId;
        presenter.endAnket(requestId);
    }

    @Override
    public void onTypingStarted() {
        // Typing start and stop carry no request id; the presenter is given no argument here.
        presenter.startTyping();
    }

    @Override
    public void onTypingStopped() {
        presenter.stopTyping();
    }

    @Override
    public void onMessagesShown() {
        markRequestRead();
    }

    @Override
    public void onClearRequest(String requestId) {
        // Deletes the history of the request id that ClearRequestDialog returns.
        presenter.deleteRequestHistory(requestId);
    }

    @Override
    public void onChatOpened() {
        String requestId = AppState.getInstance().consultState.requestId;
        // The dialog gets the current request id as an argument, and on confirmation it calls
        // onClearRequest with that id.
        ClearRequestDialog dialog = new ClearRequestDialog();
        Bundle arguments = new Bundle();
        arguments.putString("extra_request_id", requestId);
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), ClearRequestDialog.TAG);
    }

    @Override
    public void onChatClosed() {
        ConsultRequest request = AppState.getInstance().consultState.currentRequest;

        Date date;
        try {
            // The appointment time must be an ISO date-time string. If it cannot be parsed, the
            // method returns and nothing is shown.
            date = LocaleDates.isoDateTime.parse(request.appointmentTime);
        } catch (ParseException e) {
            return;
        }

        long requestTime = date.getTime();
        // The comparison is strict. For example, an appointment 10 hours away is less than now
        // plus 24 hours, so the refusal dialog appears; one 30 hours away opens PostponeActivity.
        // An appointment exactly 24 hours away also goes to the postpone screen.
        if (requestTime < System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24)) {
            InfoDialogActivity.startIfAllowed(this, getString(R.string.postpone_forbidden),
                    getString(R.string.dialog_activity_ok));
        } else {
            Intent intent = new Intent(this, PostponeActivity.class);
            // PostponeActivity gets the doctor and request ids from shared state, not from the
            // parsed request.
            intent.putExtra("extra_doctor_id", AppState.getInstance().consultState.doctorId);
            intent.putExtra("extra_request_id", AppState.getInstance().consultState.requestId);
            startActivity(intent);
        }
    }

    @Override
    public void onAttachClicked() {
        Bundle arguments = new Bundle();
        // The camera option is offered only when no call session exists; the file and document
        // options are always offered.
        if (AppState.getInstance().consultState.session == null) {
            arguments.putBoolean("extra_show_camera_option", true);
        }
        arguments.putBoolean("extra_show_file_option", true);
        arguments.putBoolean("extra_show_document_option", true);

        AttachDialogFragment dialogFragment = new AttachDialogFragment();
        dialogFragment.setArguments(arguments);
        dialogFragment.show(getSupportFragmentManager(), AttachDialogFragment.className);
    }

    @Override
    public void openDoctorProfile(String doctorId) {
        // The doctor profile opens only when no call session exists; during a call the user gets a
        // toast instead.
        if (AppState.getInstance().consultState.session == null) {
            DoctorProfileActivity.start(this, doctorId);
        } else {
            Toast.makeText(this, R.string.toast_cant_open_doctor_from_chat, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onRequestTapped(CallController call) {
        handleAction(call);
    }

    @Override
    public void openImageAttachment(ChatItem item) {
        // The item's objectId and message are passed as the image id and its text.
        ImageActivity.open(this, item.objectId, item.message);
    }

    @Override
    public void openAttachment(ChatItem item) {
        Bundle arguments = new Bundle();
        // The same id and name later arrive back in onSaveFile once the dialog is confirmed.
        arguments.putString("extra_id", item.objectId);
        arguments.putString("extra_name", item.message);

        SaveFileDialog dialog = new SaveFileDialog();
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), SaveFileDialog.TAG);
    }

    @Override
    public void loadAttachment(ChatItem item) {
        presenter.downloadChatAttachment(item);
    }

    @Override
    public void onValuePicked(String requestId) {
        // The toolbar is looked up each time and may be missing, hence the null check; the title
        // is the string as given.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(requestId);
        }
    }

    @Override
    public void onUserInfoMissing() {
        finish();
    }

    @Override
    public boolean isNoActiveCall() {
        // True exactly when shared state holds no call session.
        return AppState.getInstance().consultState.session == null;
    }

    @Override
    public void onReloadRequested() {
        String requestId = AppState.getInstance().consultState.requestId;
        String doctorId = AppState.getInstance().consultState.doctorId;

        // Three separate requests are sent with no ordering between them; their results arrive
        // later through the broadcasts handled in ChatEvent.
        presenter.loadRequestDetails(requestId);
        presenter.loadDoctorInfo(doctorId);
        presenter.requestAnketStatus(requestId);
    }

    @Override
    public void onDeleteSelected() {
    }

    @Override
    public void onCameraSelected() {
        // Missing permissions are requested first
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // granted starts true, so below Android 6.0 no check is made; permissions there are
        // granted at install time.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // When anything is missing, only the missing permissions are requested, under code 1,
            // and the camera is not launched during this call.
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 1);
                granted = false;
            }
        }
        if (granted) {
            ImagePicker.instance.launchCamera(this);
        }
    }

    @Override
    public void onGallerySelected() {
        // Same check as for the camera, but only the storage permission is needed and the request
        // code is 2.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 2);
                granted = false;
            }
        }
        if (granted) {
            ImagePicker.instance.openGalleryPicker(this, true);
        }
    }

    @Override
    public void onFileSelected() {
        // Same check again, with request code 3, before the file picker opens.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 3);
                granted = false;
            }
        }
        if (granted) {
            ImagePicker.instance.openFilePicker(this, true);
        }
    }

    @Override
    public void onIndexPicked(int resId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Unlike onValuePicked, the title here is given as a string resource id.
            toolbar.setTitle(resId);
        }
    }

    @Override
    public void onDoctorInfoRequested(String doctorId) {
        presenter.loadDoctorInfo(doctorId);
    }

    @Override
    public void onFeedbackRequested() {
        // The brand tag chooses which LicenseActivity entry point is used.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            LicenseActivity.startWithAbout(this);
        } else {
            LicenseActivity.start(this);
        }
    }

    @Override
    public void onOrderRequested(String requestId) {
        presenter.loadRequestDetails(requestId);
    }

    @Override
    public void onScrolledToTop() {
        Intent intent = new Intent(this, SupportActivity.class);
        // The support screen's topic is built by formatting the current request id into the string
        // resource.
        intent.putExtra("extra_theme",
                String.format(getString(R.string.support_request_comment),
                        AppState.getInstance().consultState.requestId));
        startActivity(intent);
    }

    @Override
    public void onAvatarRequested(String offerId) {
        // Accepts the offer with the given id; the ACCEPT_REQUEST_OFFER_QUERY_FINISHED broadcast
        // later refreshes its row.
        presenter.acceptOfferRequest(offerId);
    }

    @Override
    public void onRatingRequested(String conclusionId) {
        // Same permission check as onSaveFile, with request code 6.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 6);
                granted = false;
            }
        }
        // When permission has to be asked first, the id is kept in AgeFormatter.pendingExtras under
        // "id" so the download can be tied back to it after the permission result.
        if (granted) {
            presenter.requestPrescriptionFile(conclusionId);
        } else {
            AgeFormatter.pendingExtras = ViewUtils.bundleOf("id", conclusionId);
        }
    }

    @Override
    public void onCheckupOfferTapped(CheckupOfferHolder.CheckupOffer offer) {
        ChatState state = AppState.getInstance().consultState;
        // The CheckupInfo is built from the tapped offer and the state's store. It is placed in
        // shared state before LaboratoryActivity starts with code 12, whose result is handled in
        // onActivityResult.
        state.checkupInfo = new CheckupInfo(offer, state.store);
        LaboratoryActivity.startForResult(this, 12);
    }

    @Override
    public void onFileOpened(String offerId) {
        // Declines the offer with the given id; the DECLINE_REQUEST_OFFER_QUERY_FINISHED broadcast
        // later refreshes its row.
        presenter.declineOfferRequest(offerId);
    }

    @Override
    public void onAppointmentChanged(String offerId) {
        // Request code 5; if permission must be asked first, the offer id is parked under "id".
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 5);
                granted = false;
            }
        }
        if (granted) {
            presenter.downloadMedicalCardFile(offerId);
        } else {
            AgeFormatter.pendingExtras = ViewUtils.bundleOf("id", offerId);
        }
    }

    @Override
    public void onAttachmentRequested(String offerId) {
        // Declines the laboratory checkup with this id.
        presenter.declineLaboratoryCheckup(offerId);
    }

    @Override
    public void onPaymentRequested(String offerId, String documentId, String price) {
        // Offer id, document id and price are passed to the presenter unchanged.
        presenter.acceptLaboratoryCheckup(offerId, documentId, price);
    }

    @Override
    public void onSaveFile(String id, String fileName) {
        // Request code 4 for saving a chat attachment.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 4);
                granted = false;
            }
        }
        if (granted) {
            presenter.saveRequestAttachment(id, fileName);
        } else {
            // Both values are kept in one bundle, under "id" and "name".
            AgeFormatter.pendingExtras = ViewUtils.buildBundle("id", id, "name", fileName);
        }
    }

    @Override
    public void onDocumentsSelected() {
        Intent intent = new Intent(this, DocumentActivity.class);
        // Code 11 ties the returned file ids to the handling in onActivityResult.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onLinkOpened(String url) {
        // Request code 13; the link itself is what gets parked under "id".
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 13);
                granted = false;
            }
        }
        if (granted) {
            presenter.downloadMedicalCardP7s(url);
        } else {
            AgeFormatter.pendingExtras = ViewUtils.bundleOf("id", url);
        }
    }

    /**
     * Can run more than once: from onCreate, onNewIntent and the LOGIN broadcast.
     */
    public final void initSession() {
        // Check whether we open a new request or just return to chat window
        String requestIdToOpen = getIntent().getStringExtra("extra_request_id");
        if (requestIdToOpen != null) {
            // The request id from the intent is stored before the check below, so the check
            // compares the loaded request with the requested one. With no extra, the previous
            // request id stays.
            AppState.getInstance().consultState.setRequestId(requestIdToOpen);
        }

        String doctorIdExtra = getIntent().getStringExtra("extra_doctor_id");

        // For example, with extra request "A", no doctor extra and a loaded request whose id is
        // "A", the doctor id is taken from the loaded request. If the loaded request's id is "B",
        // the state is reset and the doctor id set below is null.
        if (AppState.getInstance().consultState.currentRequest == null
                || !AppState.getInstance().consultState.currentRequest.id
                        .equals(AppState.getInstance().consultState.requestId)) {
            AppState.getInstance().consultState.reset();
        } else if (doctorIdExtra == null) {
            // If figured that request is relative to the one we've been just handled, trying to get doctorId
            // if it isn't provided by extra
            doctorIdExtra = AppState.getInstance().consultState.currentRequest.doctorId;
        }
        // The doctor id is written after the reset.
        AppState.getInstance().consultState.setDoctorId(doctorIdExtra);

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
        // A fragment is only added when none is present, so repeated calls keep the existing
        // ChatFragment and its scroll and list state.
        if (!(currentFragment instanceof ChatFragment)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ChatFragment chatFragment = new ChatFragment();
            transaction.replace(R.id.chat_fragment_container, chatFragment, ChatFragment.TAG2);
            // commitAllowingStateLoss is used because this can run after the state has been saved,
            // such as from onNewIntent or a broadcast, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }

        // Without a request id there is nothing to show, so the screen closes; the fragment
        // transaction above has already been committed.
        if (AppState.getInstance().consultState.requestId == null) {
            finish();
        }
    }

    public final void handleAction(CallController call) {
        // callType 1 opens OpentokActivity and 3 opens VoxImplantActivity; any other value starts
        // nothing.
        switch (call.callType) {
            case 1:
                startActivity(new Intent(ChatActivity.this, OpentokActivity.class));
                break;

            case 3:
                startActivity(new Intent(ChatActivity.this, VoxImplantActivity.class));
                break;
        }
    }

    public final void markRequestRead() {
        String requestId = AppState.getInstance().consultState.requestId;
        // The request is marked read locally first, before the server is told.
        AppState.getInstance().markShortRequestRead(requestId);

        ChatState state = AppState.getInstance().consultState;
        // Setting unread count of the current request to 0.
        if (state.currentRequest != null) {
            // The unread count is a string, so zero is written as "0". Observers are notified at
            // once so counters update without waiting for the server.
            state.currentRequest.requestUnreadCount = "0";
            state.store.notifyObservers(AppState.StateEvent.TEMP_UNREAD_CHANGE, null);
        }
        // The server call runs even when the request id is null or no request is loaded.
        presenter.markRequestAsRead(requestId);
    }

    @Override
    public void sendMessage(String text) {
        presenter.sendMessage(text);
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;

        // finish() does not end this method, so the receivers below are still registered, and
        // onStop removes them again.
        if (AppState.getInstance().consultState.requestId == null) {
            finish();
        }

        // Only one activity can own the static slot. Another instance's receivers are removed
        // first, so broadcasts only reach the newest started chat.
        if (ChatEvent.activity != null) {
            ChatEvent.unregisterAll();
        }

        ChatEvent.activity = this;
        for (ChatEvent event : ChatEvent.values()) {
            // Each constant's receiver is registered with its own filter on the local broadcast
            // manager.
            LocalBroadcastManager.getInstance(ChatEvent.activity).registerReceiver(event.receiver, event.filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
        // Only the owner removes the receivers, so an older instance stopping after a newer one
        // started leaves the newer one's receivers in place.
        if (ChatEvent.activity == this) {
            ChatEvent.unregisterAll();
        }
    }

    /**
     * Each constant pairs one shared receiver with the filter it listens on. Every receiver
     * reaches the screen through the static activity field, which holds a value only between
     * registration in onStart and unregisterAll.
     */
    public enum ChatEvent {
        ACCEPT_REQUEST_OFFER_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String requestId = intent.getStringExtra("extra_request_offer_id");
                // The offer id from the extra picks the offer row to refresh.
                notifyFragmentText(ChatEvent.activity, requestId);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.accept_request_offer")),

        DECLINE_REQUEST_OFFER_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String requestId = intent.getStringExtra("extra_request_offer_id");
                notifyFragmentText(ChatEvent.activity, requestId);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.decline_request_offer")),

        SURVEY_STATUS(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                // A survey status result checks whether the survey should be opened now.
                checkSurvey(ChatEvent.activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_survey_status_intent")),

        /**
         * REQUEST_ITEM uses the same action string, so every such broadcast reaches both
         * receivers: this one calls finishLoading, the other handles errors and rating.
         */
        REQUEST_ITEM_QUERY_FINISHED(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openRequestById(ChatEvent.activity, ChatFragment.TAG2);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.request_item")),

        REQUEST_ITEM(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                String errorCode = intent.getStringExtra("message");
                // The error code is compared with a literal, so a broadcast without a "message"
                // extra throws here.
                if (errorCode.equals("not_your_request")) {
                    ChatEvent.activity.finish();
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                String requestId = intent.getStringExtra("extra_request_id");
                // Only broadcasts for the request currently open in this chat are handled.
                if (requestId != null &&
                    requestId.equals(AppState.getInstance().consultState.requestId)) {
                    FullConsultRequest request = AppState.getInstance().consultState.currentRequest;
                    if (request != null) {
                        request.requestUnreadCount = "0";
                    }
                    // This means that user is in chat and another request for this chat is solved.
                    if (request != null && request.status.equals("solved") && request.resolution == null &&
                        ChatEvent.activity.mayRate && request.resolutionNeeded) {
                        RateDoctorActivity.open(ChatEvent.activity, request.id, request.doctorId);
                        // Clearing mayRate stops a second rating prompt while this activity lives,
                        // even if the request is solved again.
                        ChatEvent.activity.mayRate = false;
                    }
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.request_item")),

        LOGIN(new ActionReceiver() {
            @Override
            public void handleNotOk(Context context, Intent intent) {
                // Only a failed relogin closes the chat; other failures are ignored.
                boolean loginFailed = intent.getBooleanExtra("extra_relogin_failed", false);
                if (loginFailed) {
                    ChatEvent.activity.finish();
                }
            }

            @Override
            public void handleSuccess(Context context, Intent intent) {
                // After a successful login the session is built again from the current intent.
                reinitSession(ChatEvent.activity);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.login")),

        REQUEST_COMPLETE(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Helps to switch screen state to 'closed' just after doctor concludes request
                Fragment fragment = ChatEvent.activity.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
                if (fragment instanceof ChatFragment) {
                    ((ChatFragment) fragment).lockChatIfClosed();
                }

                String requestId = AppState.getInstance().consultState.requestId;
                String doctorId = AppState.getInstance().consultState.doctorId;
                // The conclusion is shown only when both ids are known and the broadcast asks for
                // it; a missing extra counts as false.
                boolean shouldShowConclusion = requestId != null && doctorId != null
                        && intent.getBooleanExtra(
                        "extra_should_show_conclusion", false);
                if (shouldShowConclusion) {
                    RateDoctorActivity.open(ChatEvent.activity, requestId, doctorId);
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.request_complete")),

        REQUEST_CANCEL(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Helps to switch screen state to 'closed' just after canceling request
                Fragment fragment = ChatEvent.activity.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
                if (fragment instanceof ChatFragment) {
                    ((ChatFragment) fragment).lockChatIfClosed();
                }
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.cancel_request")),

        FINISH_CHAT_ACTIVITY(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action closes the owning chat screen.
                ChatEvent.activity.finish();
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.finish_chat_activity")),

        /**
         * Registered like the others, but its receiver does nothing.
         */
        START_CONVERSATION(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ws.start_conversation")),

        OPEN_PHARMACY_SITE(new ActionReceiver() {
            @Override
            public void handleSuccess(Context context, Intent intent) {
                String address = intent.getStringExtra("pharmacy_address");

                // The "pharmacy_address" extra is parsed as a Uri and opened with ACTION_VIEW by
                // whatever app handles it.
                Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                ChatEvent.activity.startActivity(mapsIntent);
            }
        }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.buy_medications"));

        /**
         * The single owner of all registered receivers, set in onStart and cleared by
         * unregisterAll.
         */
        public static ChatActivity activity;
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;

        ChatEvent(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }

        /**
         * Uses the current owner as context, so it has to run before the field is cleared; it
         * clears the field itself at the end.
         */
        public static void unregisterAll() {
            for (ChatEvent event : ChatEvent.values()) {
                LocalBroadcastManager.getInstance(ChatEvent.activity)
                                     .unregisterReceiver(event.receiver);
            }
            activity = null;
        }
    }

    /**
     * These static helpers let the enum's receivers call instance methods on the owner they are
     * given.
     */
    public static void startCall(ChatActivity activity, CallController call) {
        activity.handleAction(call);
    }

    public static void checkSurvey(ChatActivity activity) {
        activity.showSurveyIfOpen();
    }

    public static void openRequestById(ChatActivity activity, String requestId) {
        // The string given is passed to finishLoading unchanged; REQUEST_ITEM_QUERY_FINISHED
        // passes the fragment tag.
        activity.finishLoading(requestId);
    }

    public static void reinitSession(ChatActivity activity) {
        activity.initSession();
    }

    public static void notifyFragmentText(ChatActivity activity, String requestId) {
        // Nothing is refreshed until the fragment has built its list and adapter.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
        if (fragment instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            if (chatFragment.messageList != null && chatFragment.adapter!= null) {
                //noinspection ConstantConditions
                chatFragment.adapter.refreshOfferRequest(requestId);
            }
        }
    }

    public final void showSurveyIfOpen() {
        // Under the UDOCTOR brand the survey never opens from here.
        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
            return;
        }
        SurveyStatus state = AppState.getInstance().consultState.survey.status;
        // The survey opens only when a status has been loaded and equals "open".
        if (state != null && state.status.equals("open")) {
            startActivity(new Intent(this, SurveyActivity.class));
        }
    }
}
