/*
 * Base for dialog-style activities. The message and the two button labels come from intent extras.
 * The window is stretched to full width, the views are bound on create and bound again when a new
 * intent arrives, and the buttons forward clicks to the abstract onYesClicked and onNoClicked.
 */
package app.chat.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ru.valvator.meltetra.R;

public abstract class DialogActivity extends NoTitleActivity {
    public TextView messageView;
    public Button yesButton;
    public Button noButton;

    /**
     * A null text hides the view with GONE so it takes no space. Non-null text is shown and makes
     * the view visible again, which matters when a new intent rebinds the views.
     */
    public final void bindText(final String text, final TextView view) {
        if (text != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Not final, unlike bindViews, so a subclass can replace how the message is bound.
     */
    public void bindMessage() {
        bindText(getIntent().getStringExtra("extra_message"), messageView);
    }

    /**
     * Must run after setContentView, because it looks up views from activity_dialog. It also
     * replaces both click listeners each time it runs.
     */
    public final void bindViews() {
        messageView = (TextView) findViewById(R.id.dialog_activity_message);
        yesButton = (Button) findViewById(R.id.dialog_activity_btn_ok);
        noButton = (Button) findViewById(R.id.dialog_activity_btn_no);
        bindMessage();
        bindText(getIntent().getStringExtra("extra_yes_message"), yesButton);
        bindText(getIntent().getStringExtra("extra_no_message"), noButton);
        yesButton.setOnClickListener(new YesClickListener(this));
        noButton.setOnClickListener(new NoClickListener(this));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is changed. The height and other window attributes are written back
        // unchanged.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        bindViews();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before bindViews so that getIntent returns the new extras rather than
        // those of the first launch.
        setIntent(intent);
        bindViews();
    }

    public abstract void onNoClicked();

    public abstract void onYesClicked();
}
