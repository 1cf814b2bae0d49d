package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.SignIn;

/**
 * Starts the program in its host for a person trying it (README): the launcher activity against the
 * backend stand-in, then prints the screen it lands on and its texts. -Dlaunch.as=user first logs the
 * seeded user in through the app's screens and starts the program again, as a returning user.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        if ("user".equals(System.getProperty("launch.as"))) {
            // The host used for signing in is dropped; the second launch below starts anew, so
            // what it shows depends on what the sign-in left behind.
            SignIn.logIn(new AppHost().launch(), SignIn.SEEDED_PHONE);
        }
        AppHost app = new AppHost().launch();
        System.out.println();
        System.out.println("Backend stand-in: " + AppHost.backend.url());
        System.out.println("Screen: " + app.top().getClass().getName());
        for (String text : app.texts()) System.out.println("  " + text);
    }
}
