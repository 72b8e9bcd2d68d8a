package it.cyrirel.Daniello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import it.cyrirel.Daniello.Setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void autostartButtonOpensPowerSaverSettingsUnlessSkipped() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.BTNautostart).performClick();
        Intent opened = shadowOf(login.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, opened.getAction());

        MyFuntion.NotShowProtectedApp(login, true);
        MyFuntion.startPowerSaverIntent(login);
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.item_setting);
        Intent opened = Lab.nextActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        assertEquals("DanielloLab", ((EditText) setting.findViewById(R.id.TXTdatabase)).getText().toString());
        ((EditText) setting.findViewById(R.id.TXThost)).setText("localhost");
        ((EditText) setting.findViewById(R.id.TXTporta)).setText("5433");
        ((EditText) setting.findViewById(R.id.TXTtipohost)).setText("1");
        ((EditText) setting.findViewById(R.id.TXTnomehost)).setText("db.lab");
        setting.findViewById(R.id.BTNsalva).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("localhost", Lab.prefs().getString("host", ""));
        assertEquals("5433", Lab.prefs().getString("porta", ""));
        assertEquals("db.lab", Lab.prefs().getString("nomehost", ""));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1", ((EditText) again.findViewById(R.id.TXTtipohost)).getText().toString());
        assertEquals("5433", ((EditText) again.findViewById(R.id.TXTporta)).getText().toString());
    }
}
