/*
 * Shows a dialog whose message contains one clickable phrase that opens SupportActivity and closes
 * the dialog. bindMessage finds the phrase inside the full message and wraps it in a ClickableSpan
 * drawn in the active text color without underline. It then enables link movement on messageView.
 * The Yes button finishes the dialog; No does nothing.
 */
package ru.valvator.doctor.ui.dialog;

import android.content.Intent;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import app.chat.call.DialogActivity;

import androidx.core.content.ContextCompat;

import ru.valvator.doctor.ui.support.SupportActivity;
import ru.valvator.meltetra.R;

public class DuplicateMailActivity extends DialogActivity {

    @Override
    public void onYesClicked() {
        finish();
    }

    @Override
    public void onNoClicked() {
    }

    @Override
    public void bindMessage() {
        String actionString = getString(R.string.error_mail_duplicated);
        String clickedString = getString(R.string.error_mail_duplicated_span);
        SpannableString spannableString = new SpannableString(actionString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(DuplicateMailActivity.this, SupportActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(DuplicateMailActivity.this, R.color.active_text));
                ds.setUnderlineText(false);
            }
        };
        // The phrase must occur in the message: otherwise indexOf returns -1 and setSpan throws
        // IndexOutOfBoundsException. Example: message "Write to support" with phrase "support"
        // gives start 9 and end 16.
        int start = actionString.indexOf(clickedString);
        int end = start + clickedString.length();
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps through to the ClickableSpan.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
