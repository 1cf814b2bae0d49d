/*
 * Activity base that keeps the window from closing on an outside touch and asks for no title bar.
 * It does this in onCreate before a subclass sets its content.
 */
package app.chat.call;

import android.os.Bundle;
import android.view.Window;

public abstract class NoTitleActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
