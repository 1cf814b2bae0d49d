/*
 * Sets the badge text and starts a 250 ms animation that slides the badge down from 1000 px above
 * its place. It then makes the badge visible, so the text appears as it slides in.
 */
package app.chat.fragment;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class SlideInTextRunnable implements Runnable {

    public final ChatFragment fragment;
    public final String text;

    public SlideInTextRunnable(ChatFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        fragment.badgeDateText.setText(text);

        TranslateAnimation animation = new TranslateAnimation(0, 0, -1000, 0);
        animation.setDuration(250);
        fragment.badgeDateText.startAnimation(animation);
        fragment.badgeDateText.setVisibility(View.VISIBLE);
    }
}
