/*
 * Handles the back button of the postpone enrollment screen. It calls onBack on the fragment's
 * listener and leaves navigation to that listener.
 */
package app.ui.postpone.click;

import android.view.View;

import ru.valvator.doctor.ui.postpone.PostponeEnrollFragment;

/**
 * OnClickListener для кнопки "Назад" в {@link PostponeEnrollFragment}
 */
public class PostponeCancelListener implements View.OnClickListener {

    public final PostponeEnrollFragment fragment;

    public PostponeCancelListener(PostponeEnrollFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onBack();
    }
}
