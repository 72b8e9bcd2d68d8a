/*
 * Walks the app's launch chain under Robolectric: the splash screen must start the main menu and
 * finish, the menu built from that intent must forward to login, and the login screen must show
 * the expected version. Each activity is built from the intent caught at the step before, so the
 * steps must run in this order.
 */
package it.cyrirel.Daniello;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensMainMenuWhichOpensLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times at 20 ms (about 2 s) in case the splash starts the menu after
        // setup returns; if nothing starts, next stays null and the assertion below throws a
        // NullPointerException.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        Lab.waitFor(splash::isFinishing);

        // Passing next gives the menu the intent the splash sent.
        Robolectric.buildActivity(MainMenuActivity.class, next).setup();
        Intent login = Lab.nextActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("Version: 0.16", ((TextView) loginActivity.findViewById(R.id.TXTversion)).getText().toString());
    }
}
