package app.ui.click;

import android.view.View;

public abstract class ClickDebouncer implements View.OnClickListener {

    // Posted on the clicked view so clicks are accepted again afterwards
    public static final Runnable resetRunnable = () -> ClickDebouncer.enabled = true;
    public static boolean enabled = true;

    abstract public void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        // The flag is static, so one accepted click blocks every debounced listener until the
        // view's queue runs resetRunnable.
        if (enabled) {
            enabled = false;
            view.post(resetRunnable);
            onDebouncedClick(view);
        }
    }
}
