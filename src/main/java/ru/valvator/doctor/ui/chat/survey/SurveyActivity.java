/*
 * Runs a step-by-step medical survey in a dialog-style activity, reading the current survey status
 * from the shared AppState and showing one question fragment at a time. Local broadcasts drive the
 * flow: each ReceiverType constant pairs a receiver with its filter, and all of them reach this
 * activity through one static reference that onCreate sets and onDestroy clears. A status
 * broadcast re-runs updateViews, which sets the header, close and back buttons and picks a
 * fragment from the question's type and id. Submitting an answer hides the content behind a
 * progress bar until a broadcast or a newly attached fragment reveals it again. A doctor-ready
 * broadcast shows a window overlay with a countdown, stops further view updates and closes the
 * activity when the countdown reaches zero.
 */
package ru.valvator.doctor.ui.chat.survey;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.NoTitleActivity;
import app.chat.survey.ui.ConnectionTypeFragment;
import app.chat.survey.ui.EndChatClickListener;
import app.chat.survey.ui.EndSurveyDialog;
import app.chat.survey.ui.FileAttachmentFragment;
import app.chat.survey.ui.GenderFragment;
import app.chat.survey.ui.SurveyAnswerClickListener;
import app.chat.survey.ui.SurveyFinishFragment;
import app.chat.survey.ui.SurveyHost;
import app.chat.survey.ui.SymptomSearchFragment;
import app.chat.survey.ui.TextSurveyFragment;
import app.survey.fragment.infermedica.InfermedicaSurveyFragment;
import app.survey.fragment.infermedica.SurveyInfermedicaMultipleFragment;
import app.survey.fragment.infermedica.SurveyInfermedicaSingleFragment;
import app.document.ui.AttachDialogFragment;
import app.media.image.ImagePicker;
import app.net.ActionReceiver;
import app.util.AgeFormatter;

import ru.valvator.doctor.ui.document.DocumentActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.AbstractQuestion;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.InfermedicaQuestion;
import ru.valvator.meltetra.R;

public class SurveyActivity extends NoTitleActivity implements SurveyHost, SurveyFinishFragment.SurveyFinishHost, FileAttachmentFragment.SurveyFileListener,
    AttachDialogFragment.AttachDialogListener, EndSurveyDialog.EndSurveyListener
{
  public static final String TAG = SurveyActivity.class.getName();
  /**
   * Issues the survey answer, status-end and attachment requests for the current consultation.
   */
  public final ApiRequests presenter = new ApiRequests(this);

  /**
   * Seconds left in the doctor-ready overlay; set to 10 when the overlay appears.
   */
  public int countdown;
  /**
   * Created with the thread that builds the activity and used only to tick countdownRunnable.
   */
  public final Handler handler = new Handler();
  /**
   * Non-null only while the doctor-ready overlay is attached to the window manager.
   */
  public View toastView;
  /**
   * Cleared when the doctor-ready overlay appears; while false, updateViews changes nothing.
   */
  public boolean ready = true;

  /**
   * Ticks once a second: starting from 10, the first run shows 9, and the tenth run shows 0,
   * removes the overlay and finishes the activity. The value is shown before the zero check, so 0
   * is displayed just before the overlay goes.
   */
  public final Runnable countdownRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      countdown--;
      showCountdown(String.valueOf(countdown));
      if (countdown == 0)
      {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        toastView.setVisibility(View.GONE);
        wm.removeView(toastView);
        toastView = null;
        finish();
      }
      else
      {
        handler.postDelayed(this, 1000);
      }
    }
  };

  /**
   * The message resource is used as a format string with the seconds as its only argument;
   * toastView must be attached when this is called.
   */
  public final void showCountdown(String value)
  {
    TextView view = toastView.findViewById(R.id.toast_survey_doctor_ready_text);
    String message = String.format(getString(R.string.toast_survey_doctor_ready), value);
    view.setText(message);
  }

  /**
   * The receivers live in enum constants, so they share one static activity field instead of
   * holding their own reference.
   */
  public enum ReceiverType
  {
    DOCTOR_READY(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        SurveyActivity activity = ReceiverType.activity;
        // A second broadcast while the overlay is still attached is ignored, so addView is not
        // called again on a view that is already shown.
        if (activity.toastView != null)
        {
          return;
        }
        // Inflated without a parent because the view is added straight to the window manager, not
        // to this activity's layout.
        activity.toastView = LayoutInflater.from(activity).inflate(R.layout.toast_survey_doctor_ready, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.verticalMargin = 0.1f;
        // The overlay cannot take touches or focus, so the survey beneath stays usable, and it
        // keeps the screen on during the countdown.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        WindowManager wm = (WindowManager) activity.getSystemService(WINDOW_SERVICE);
        wm.addView(activity.toastView, params);

        activity.countdown = 10;
        activity.showCountdown(String.valueOf(activity.countdown));
        activity.handler.postDelayed(activity.countdownRunnable, 1000);
        // From here on, later status broadcasts no longer rebuild the views or replace the
        // fragment.
        activity.ready = false;
      }
    }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.ui.doctor_is_ready")),

    SURVEY_RECEIVER(new ActionReceiver()
    {
      @Override
      public void handleSuccess(Context context, Intent intent)
      {
        // Shows the content again, then re-reads the status with isRefresh true so a new question
        // fragment is chosen.
        SurveyActivity.setContentVisible(ReceiverType.activity, true);
        // the loaded status's question (the next one after an answer) is shown
        refreshStatus(ReceiverType.activity, true);
      }

      @Override
      public void handleNotOk(Context context, Intent intent)
      {
        SurveyActivity.setContentVisible(ReceiverType.activity, true);
        // Only the error code 382 also re-reads the status; any other not-ok code just reveals the
        // current content.
        String code = intent.getStringExtra("extra_error_code");
        if (code.equals("382"))
        {
          refreshStatus(ReceiverType.activity, true);
        }
      }

      @Override
      public void handleFailure(Context context, Intent intent)
      {
        // Content visibility is not changed here; if the re-read shows a new fragment, the
        // fragment attach callback reveals it.
        refreshStatus(ReceiverType.activity, true);
      }
    }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.get_survey_status_intent")),

    SURVEY_CLOSE_RECEIVER(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        ReceiverType.activity.finish();
      }
    }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.activity.close_survey_intent")),

    /**
     * Ends the loading state started by submitAnswer; the next question arrives through the status
     * receiver.
     */
    ANSWER_RECEIVER(new ActionReceiver()
    {
      @Override
      public void handleSuccess(Context context, Intent intent)
      {
        SurveyActivity.setContentVisible(ReceiverType.activity, true);
      }

      @Override
      public void handleNotOk(Context context, Intent intent)
      {
        SurveyActivity.setContentVisible(ReceiverType.activity, true);
      }

      // A failure leaves the progress bar showing.
      @Override
      public void handleFailure(Context context, Intent intent)
      {
      }
    }, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.survey_answer"));

    /**
     * The activity that every receiver acts on; null when no instance is registered.
     */
    @SuppressLint("StaticFieldLeak")
    public static SurveyActivity activity;
    public final BroadcastReceiver receiver;
    public final IntentFilter filter;

    ReceiverType(BroadcastReceiver br, IntentFilter intFil)
    {
      receiver = br;
      filter = intFil;
    }

    /**
     * Uses activity as the broadcast manager's context, so it must still be set on entry; it is
     * cleared only after every receiver is removed.
     */
    public static void unregisterReceivers()
    {
      for (ReceiverType val : values())
      {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(val.receiver);
      }
      activity = null;
    }
  }

  public View containerView;
  public View progressBar;
  public TextView questionNumberView;
  public ImageView backButton;
  public Button closeButton;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    FragmentManager fragmentManager = getSupportFragmentManager();
    // Any fragment attached directly to this manager (the false flag excludes nested ones) reveals
    // the content, which ends the loading state once a refresh shows the next question.
    FragmentManager.FragmentLifecycleCallbacks callbacks = new FragmentManager.FragmentLifecycleCallbacks()
    {
      @Override
      public void onFragmentAttached(FragmentManager fm, Fragment f, Context context)
      {
        super.onFragmentAttached(fm, f, context);
        SurveyActivity.setContentVisible(SurveyActivity.this, true);
      }
    };
    fragmentManager.registerFragmentLifecycleCallbacks(callbacks, false);
    setContentView(R.layout.dialog_activity_survey);

    questionNumberView = findViewById(R.id.activity_survey_question_number);
    backButton = findViewById(R.id.activity_survey_back);
    containerView = findViewById(R.id.activity_survey_container);
    progressBar = findViewById(R.id.activity_survey_progress_bar);
    closeButton = findViewById(R.id.survey_close_button);
    closeButton.setOnClickListener(new EndChatClickListener(this));

    // On a fresh start the fragment is chosen from the status; after recreation the restored
    // fragment is kept and only the header and buttons are updated.
    updateViews(savedInstanceState == null);
    if (savedInstanceState != null)
    {
      // Restores the loading state saved by onSaveInstanceState, so a screen rotation mid-request
      // keeps the progress bar.
      toggleContent(!savedInstanceState.getBoolean("state_extra_hide_content", false));
    }

    // A still-registered earlier instance is unregistered first, so each receiver is registered
    // once and targets only this instance.
    if (ReceiverType.activity != null)
    {
      ReceiverType.unregisterReceivers();
    }
    ReceiverType.activity = this;
    ReceiverType[] values = ReceiverType.values();
    for (ReceiverType val : values)
    {
      LocalBroadcastManager.getInstance(ReceiverType.activity).
          registerReceiver(val.receiver, val.filter);
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Skips unregistering when a newer instance has already taken over the receivers, so its
    // registrations survive this one's destruction.
    if (ReceiverType.activity == this)
    {
      ReceiverType.unregisterReceivers();
    }
    if (toastView != null)
    {
      WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
      windowManager.removeViewImmediate(toastView);
      toastView = null;
    }
    // Stops a pending countdown tick from running against a destroyed activity.
    handler.removeCallbacks(countdownRunnable);
  }

  @Override
  public void onSurveyUnavailable()
  {
    finish();
  }

  @Override
  public void addAttachment()
  {
    Bundle args = new Bundle();
    // The camera option is offered only when no call session is running.
    if (AppState.getInstance().consultState.session == null)
    {
      args.putBoolean("extra_show_camera_option", true);
    }
    args.putBoolean("extra_show_file_option", true);
    args.putBoolean("extra_show_document_option", true);
    AttachDialogFragment dialog = new AttachDialogFragment();
    dialog.setArguments(args);
    dialog.show(getSupportFragmentManager(), AttachDialogFragment.className);
  }

  @Override
  public void onCameraSelected()
  {
    // On API 23 and above, any missing permission is requested with code 1 and the camera is not
    // launched now; on older versions it launches directly.
    String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };
    boolean grantedPermission = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      List<String> allNeeded = new ArrayList<>();
      for (String perm : permissions)
      {
        if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
        {
          allNeeded.add(perm);
        }
      }
      if (!allNeeded.isEmpty())
      {
        int callIdentifier = 1;
        ActivityCompat.requestPermissions(this, allNeeded.toArray(new String[allNeeded.size()]), callIdentifier);
        grantedPermission = false;
      }
    }
    if (grantedPermission)
    {
      ImagePicker.instance.launchCamera(this);
    }
  }

  @Override
  public void onGallerySelected()
  {
    String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    boolean grantedPermission = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      List<String> allNeeded = new ArrayList<>();
      for (String perm : permissions)
      {
        if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
        {
          allNeeded.add(perm);
        }
      }
      if (!allNeeded.isEmpty())
      {
        // Request code 2 separates the gallery permission result from the camera (1) and file (3)
        // requests.
        int callIdentifier = 2;
        ActivityCompat.requestPermissions(this, allNeeded.toArray(new String[allNeeded.size()]), callIdentifier);
        grantedPermission = false;
      }
    }
    if (grantedPermission)
    {
      ImagePicker.instance.openGalleryPicker(this, true);
    }
  }

  @Override
  public void onFileSelected()
  {
    String[] permissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    boolean grantedPermission = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      List<String> allNeeded = new ArrayList<>();
      for (String perm : permissions)
      {
        if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
        {
          allNeeded.add(perm);
        }
      }
      if (!allNeeded.isEmpty())
      {
        // Request code 3 marks the file-picker permission request.
        int callIdentifier = 3;
        ActivityCompat.requestPermissions(this, allNeeded.toArray(new String[allNeeded.size()]), callIdentifier);
        grantedPermission = false;
      }
    }
    if (grantedPermission)
    {
      ImagePicker.instance.openFilePicker(this, true);
    }
  }

  @Override
  public void onDocumentsSelected()
  {
    // Request code 11 is matched in onActivityResult to attach the chosen documents.
    startActivityForResult(new Intent(this, DocumentActivity.class), 11);
  }

  @Override
  public void requestFileLoad(String fileId)
  {
    presenter.downloadSurveyAttachment(fileId);
  }

  @Override
  public void deleteAttachment(String fileId)
  {
    String requestId = AppState.getInstance().consultState.requestId;
    presenter.removeAttachment(requestId, fileId);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The image picker sees every result first and calls back with a picked file, which is added
    // as a survey attachment.
    ImagePicker.instance.onActivityResult(this, requestCode, resultCode, data, new ImagePicker.ImagePickCallback()
    {

      @Override
      public void onImagePicked(Uri fileUri, String actualPath)
      {
        String requestId = AppState.getInstance().consultState.requestId;
        presenter.addAnketAttachment(requestId, fileUri, actualPath);
      }
    });
    switch (requestCode)
    {
      case 11:
        if (resultCode == Activity.RESULT_OK && data != null)
        {
          // A single chosen document arrives as one id; otherwise a list of ids is expected.
          if (data.hasExtra("extra_file_id"))
          {
            String fileId = data.getStringExtra("extra_file_id");
            String requestId = AppState.getInstance().consultState.requestId;
            presenter.addAttachment(requestId, fileId);
          }
          else
          {
            List<String> fileIds = data.getStringArrayListExtra("extra_file_list_ids");
            String requestId = AppState.getInstance().consultState.requestId;

            // A list above 10 entries is rejected whole: 11 ids give the toast and none is
            // attached.
            int maxAmountOfFiles = 10;
            if (fileIds.size() > maxAmountOfFiles)
            {
              Toast.makeText(this, getString(R.string.toast_too_many_files), Toast.LENGTH_SHORT).show();
              // Leaves the switch, so no id from an oversized list is sent.
              break;
            }
            for (String fileId : fileIds)
            {
              presenter.addAttachment(requestId, fileId);
            }
          }
        }
        break;
    }

  }

  @Override
  public void onBackPressed()
  {
    new EndSurveyDialog().show(getSupportFragmentManager(), EndSurveyDialog.TAG);
  }

  // A touch down outside the dialog window asks whether to end the survey
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Touch coordinates are relative to the window, so points beyond its edges, widened by the
    // window touch slop, count as outside.
    int touchX = (int) event.getX();
    int touchY = (int) event.getY();
    int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
    View decorView = getWindow().getDecorView();
    boolean outside = touchX < -slop || touchY < -slop
        || touchX > decorView.getWidth() + slop || touchY > decorView.getHeight() + slop;
    if (event.getAction() == MotionEvent.ACTION_DOWN && outside)
    {
      new EndSurveyDialog().show(getSupportFragmentManager(), EndSurveyDialog.TAG);
      return true;
    }
    return super.onTouchEvent(event);
  }

  public static void setContentVisible(SurveyActivity activity, boolean show)
  {
    activity.toggleContent(show);
  }

  /**
   * Static wrapper so the enum receivers can reach the instance method through
   * ReceiverType.activity.
   */
  public static void refreshStatus(SurveyActivity activity, Boolean isRefresh)
  {
    activity.updateViews(isRefresh);
  }

  /**
   * Hides the keyboard in both cases; the back button is disabled while loading so no second
   * answer is sent during a request.
   */
  public final void toggleContent(boolean enable)
  {
    AgeFormatter.hideKeyboard(this);
    if (enable)
    {
      containerView.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      backButton.setEnabled(true);
    }
    else
    {
      containerView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      backButton.setEnabled(false);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The request code tells the handler which of the camera, gallery or file requests the result
    // belongs to.
    AgeFormatter.onPermissionResult(this, requestCode, grantResults);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // A visible progress bar means the content was hidden, which onCreate restores after
    // recreation.
    outState.putBoolean("state_extra_hide_content", progressBar.getVisibility() == View.VISIBLE);
  }

  /**
   * Replaces the fragment in the container and commits.
   */
  public final void showFragment(Fragment fragment, String tag)
  {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.activity_survey_container, fragment, tag);
    // Commits even after state is saved, such as when a broadcast arrives while the activity is
    // stopped; such a change may be lost on recreation.
    ft.commitAllowingStateLoss();
  }

  /**
   * Reads the status three times, once each for the question number, the close button and the back
   * button; an unknown status or a missing status finishes the activity but the method keeps
   * running.
   */
  public final void updateViews(Boolean isRefresh)
  {
    if (ready)
    {
      SurveyStatus status;
      status = AppState.getInstance().consultState.survey.status;
      if (status != null)
      {
        String surveyStatus = status.status;
        if (surveyStatus != null)
        {
          switch (surveyStatus)
          {
            case "open":
            {
              questionNumberView.setVisibility(View.VISIBLE);
              String formattedPart1 = getString(R.string.question_number_prefix);
              String formattedPart2 = getString(R.string.question_number_postfix);
              // With prefix P, postfix Q, question number 3 and count 7, the text is "P 3 Q 7".
              String formatted = formattedPart1 + " " + status.question.number + " " + formattedPart2 + " " + status.count;
              questionNumberView.setText(formatted);
              break;
            }
            case "complete":
            {
              questionNumberView.setVisibility(View.GONE);
              break;
            }
            default:
            {
              finish();
              break;
            }
          }
        }
        else
        {
          finish();
        }
      }
      else
      {
        finish();
      }
      status = AppState.getInstance().consultState.survey.status;
      if (status != null)
      {
        String surveyStatus = status.status;
        if (surveyStatus != null)
        {
          switch (surveyStatus)
          {
            case "open":
            {
              closeButton.setVisibility(View.VISIBLE);
              break;
            }
            case "complete":
            {
              closeButton.setVisibility(View.GONE);
              break;
            }
            default:
            {
              finish();
              break;
            }
          }
        }
        else
        {
          finish();
        }
      }
      else
      {
        finish();
      }
      status = AppState.getInstance().consultState.survey.status;
      if (status != null)
      {
        String surveyStatus = status.status;
        if (surveyStatus != null)
        {
          switch (surveyStatus)
          {
            case "open":
            {
              // The back button is hidden on the first question, and its listener is rebuilt with
              // the current status each time.
              if (status.question.number.equals(AbstractQuestion.FIRST_QUESTION_NUMBER))
              {
                backButton.setVisibility(View.GONE);
              }
              else
              {
                backButton.setVisibility(View.VISIBLE);
              }
              backButton.setOnClickListener(new SurveyAnswerClickListener(this, status));
              break;
            }
            case "complete":
            {
              backButton.setVisibility(View.GONE);
              break;
            }
            default:
            {
              finish();
              break;
            }
          }
        }
        else
        {
          finish();
        }
      }
      else
      {
        finish();
      }

      // This block runs only when the status and its status string are present, since finish() in
      // the passes above does not return early.
      if (isRefresh && status != null && status.status != null)
      {
        // Picks the fragment first by question type and then by question id; a pair with no case
        // leaves the current fragment in place.
        SurveyStatus cStatus = AppState.getInstance().consultState.survey.status;
        if (cStatus.status.equals("open"))
        {
          switch (cStatus.question.type)
          {
            case 1:
              switch (cStatus.question.id)
              {
                case 1:
                  showFragment(new TextSurveyFragment(), TextSurveyFragment.TAG);
                  break;
                case 5:
                  showFragment(new SymptomSearchFragment(), SymptomSearchFragment.TAG);
                  break;
              }
              break;
            case 2:
              switch (cStatus.question.id)
              {
                case 2:
                  showFragment(new ConnectionTypeFragment(), ConnectionTypeFragment.TAG);
                  break;
                case 3:
                  showFragment(new GenderFragment(), GenderFragment.TAG);
                  break;
              }
              break;
            case 4:
              // Type 4 questions carry a nested question whose own type string selects the single
              // or grouped layout.
              String csQuestionType = ((InfermedicaQuestion) cStatus.question).question.question.type;
              switch (csQuestionType)
              {
                case "single":
                  showFragment(new SurveyInfermedicaSingleFragment(), SurveyInfermedicaSingleFragment.TAG);
                  break;
                case "group_single":
                  showFragment(new InfermedicaSurveyFragment(), InfermedicaSurveyFragment.TAG);
                  break;
                case "group_multiple":
                  showFragment(new SurveyInfermedicaMultipleFragment(), SurveyInfermedicaMultipleFragment.TAG);
                  break;
              }
              break;
            case 5:
              // The attachment list is requested right after showing the fragment so it can fill
              // in the existing files.
              showFragment(new FileAttachmentFragment(), FileAttachmentFragment.TAG);
              String requestId = AppState.getInstance().consultState.requestId;
              presenter.getAnketAttachments(requestId);
              break;
          }
        }
        else if (cStatus.status.equals("complete"))
        {
          // A complete survey shows the finish screen only while the current request is initiated
          // or serving; otherwise the activity closes.
          if (AppState.getInstance().consultState.currentRequest != null &&
              (AppState.getInstance().consultState.currentRequest.status.equals("initiated") ||
                  AppState.getInstance().consultState.currentRequest.status.equals("serving")))
          {
            showFragment(new SurveyFinishFragment(), SurveyFinishFragment.TAG);
          }
          else
          {
            finish();
          }
        }
        else
        {
          finish();
        }
      }
    }
  }

  @Override
  public void onEndSurveyConfirmed()
  {
    String requestId = AppState.getInstance().consultState.requestId;
    // Asks the server to end the survey for the current request.
    presenter.endAnket(requestId);
  }

  @Override
  public void submitAnswer(Bundle args)
  {
    // The request id is added to the fragment's answer arguments, and the content stays hidden
    // until a broadcast or a new fragment reveals it.
    args.putString("request_id", AppState.getInstance().consultState.requestId);
    presenter.sendAnketAnswer(args);

    toggleContent(false);
  }

  @Override
  public void onFinishRequested()
  {
    finish();
  }

  @Override
  public void onDeleteSelected()
  {

  }
}
