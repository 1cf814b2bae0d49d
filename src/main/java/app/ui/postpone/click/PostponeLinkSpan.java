/*
 * A clickable span used in the postpone enrollment fragment. A tap calls onEnrollShown on the
 * fragment's listener. The link is drawn in the active_text color without an underline.
 */
package app.ui.postpone.click;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.valvator.doctor.ui.postpone.PostponeEnrollFragment;
import ru.valvator.meltetra.R;

/**
 * Кликабельная ссылка в {@link PostponeEnrollFragment}
 */
public class PostponeLinkSpan extends ClickableSpan {

    public final PostponeEnrollFragment fragment;

    public PostponeLinkSpan(PostponeEnrollFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        fragment.listener.onEnrollShown();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color is looked up through the fragment's context at draw time, so the fragment must
        // still be attached whenever the text is drawn.
        ds.setColor(ContextCompat.getColor(fragment.getContext(), R.color.active_text));
        ds.setUnderlineText(false);
    }
}
