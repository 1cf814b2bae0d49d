/*
 * Robolectric tests of what the app does at start: it compares its version with the working
 * version it is sent, and it handles a server it cannot reach. Both tests change the static
 * AppHost.backend and restore it in a finally block, so later tests start normally.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.dialog.WorkingVersionActivity;
import ru.valvator.doctor.ui.splash.SplashActivity;
import ru.valvator.doctor.ui.start.StartErrorFragment;
import ru.valvator.doctor.ui.start.StartActivity;
import ru.valvator.meltetra.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // J01: the working versions' parts compare as numbers: 2.9 is older than this build's 2.13,
    // 2.100 newer.
    @Test
    public void onlyANewerWorkingVersionAsksForTheUpdate() {
        try {
            AppHost.backend.setWorkingVersion("2.9");
            AppHost older = new AppHost().launch();
            older.until("the intro slides", () -> older.top() instanceof SplashActivity);
            AppHost.backend.setWorkingVersion("2.100");
            AppHost newer = new AppHost().launch();
            newer.until("the update prompt", () -> newer.top() instanceof WorkingVersionActivity);
        } finally {
            // Putting back "2.13", the build's own version, keeps later launches from being asked
            // to update.
            AppHost.backend.setWorkingVersion("2.13");
        }
    }

    @Test
    public void unreachableServerShowsTheErrorScreenUntilRetried() {
        // The host is created outside the try block, so the retry after it can still use it.
        AppHost app = new AppHost();
        AppHost.backend.setReachable(false);
        try {
            app.launch();
            app.until("the no-connection dialog", () -> app.top() instanceof InfoDialogActivity);
            while (app.top() instanceof InfoDialogActivity) app.clickText(app.top().getString(R.string.dialog_activity_ok));
            app.until("the start error screen", () -> app.top(StartActivity.class).getSupportFragmentManager()
                    .findFragmentByTag(StartErrorFragment.TAG) != null);
        } finally {
            // The server is reachable again before the retry, so the retry can succeed. It is also
            // restored when a wait fails.
            AppHost.backend.setReachable(true);
        }
        app.click(R.id.start_error_button);
        app.until("the intro slides after the retry", () -> app.top() instanceof SplashActivity);
        // After the retry, the slides show text loaded from the server that is now reachable.
        assertTrue(app.texts().toString(), !app.texts().isEmpty());
    }
}
