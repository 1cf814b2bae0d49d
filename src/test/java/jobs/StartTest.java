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
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void guestLandsOnIntroSlides() {
        AppHost app = new AppHost().launch();
        app.until("the intro slides", () -> app.top() instanceof SplashActivity);
    }

    @Test
    public void returningUserLandsOnTheFilledDashboard() {
        SignIn.logIn(new AppHost().launch(), SignIn.SEEDED_PHONE);
        AppHost app = new AppHost().launch();
        app.until("the dashboard with the server's doctors", () -> app.top() instanceof UserActivity
                && (app.shows("Сейткали") || app.shows("Жумабеков") || app.shows("Ким") || app.shows("Абенов")));
    }

    @Test
    public void newerWorkingVersionAsksForTheUpdate() {
        AppHost.backend.setWorkingVersion("2.14");
        try {
            AppHost app = new AppHost().launch();
            app.until("the update prompt", () -> app.top() instanceof WorkingVersionActivity);
        } finally {
            AppHost.backend.setWorkingVersion("2.13");
        }
    }

    @Test
    public void unreachableServerShowsTheErrorScreenUntilRetried() {
        AppHost app = new AppHost();
        AppHost.backend.setReachable(false);
        try {
            app.launch();
            app.until("the no-connection dialog", () -> app.top() instanceof InfoDialogActivity);
            while (app.top() instanceof InfoDialogActivity) app.clickText(app.top().getString(R.string.dialog_activity_ok));
            app.until("the start error screen", () -> app.top(StartActivity.class).getSupportFragmentManager()
                    .findFragmentByTag(StartErrorFragment.TAG) != null);
        } finally {
            AppHost.backend.setReachable(true);
        }
        app.click(R.id.start_error_button);
        app.until("the intro slides after the retry", () -> app.top() instanceof SplashActivity);
        assertTrue(app.texts().toString(), !app.texts().isEmpty());
    }
}
