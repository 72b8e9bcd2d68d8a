package it.cyrirel.Daniello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {
    private final TimeZone zone = TimeZone.getDefault();
    private ServiceController<ServiceActivity> controller;

    @Before
    public void setUp() {
        // the service polls from 8:00 to 19:59: a zone where it is midday now
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - hour)));
        Lab.user("prova_notifiche", "CustomerDanielloLab", 31);
        Lab.sql("DELETE FROM easylab.\"Tabella_AnticipoRisultati\" WHERE \"IDcliente\" = 31;"
                + "INSERT INTO easylab.\"Tabella_AnticipoRisultati\" (\"IDcliente\", \"IDcampione\", \"Read\") VALUES"
                + " (31, 3101, false), (31, 3102, false), (31, 3103, true)");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        TimeZone.setDefault(zone);
    }

    private Notification polled(Intent intent) throws InterruptedException {
        controller = Robolectric.buildService(ServiceActivity.class, intent).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // the poll runs off the main thread: the main looper is left alone while waiting
        long end = System.currentTimeMillis() + 4000;
        while (shadowOf(manager).getNotification(1) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void loginStartsServiceThatNotifiesUnreadResults() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.TXTusername)).setText("prova_notifiche");
        ((EditText) login.findViewById(R.id.TXTpassword)).setText(Lab.PASSWORD);
        ((Switch) login.findViewById(R.id.CHKricordami)).setChecked(true);
        login.findViewById(R.id.BTNlogin).performClick();
        Lab.nextActivity();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        Notification notification = polled(started);
        assertEquals("Hai 2 Notifiche", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AnticipoRisultatiActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("Notifica", false));
        assertTrue(Lab.prefs().getLong("Secondi1970", 0) > 0);
    }

    @Test
    public void oneUnreadResultIsSingularAndNoneNotifiesNothing() throws Exception {
        Lab.loggedIn("prova_notifiche", "31");
        Lab.sql("UPDATE easylab.\"Tabella_AnticipoRisultati\" SET \"Read\" = true WHERE \"IDcampione\" = 3102");
        assertEquals("Hai Una Notifica", shadowOf(polled(null)).getContentTitle().toString());
        controller.destroy();

        Lab.sql("UPDATE easylab.\"Tabella_AnticipoRisultati\" SET \"Read\" = true WHERE \"IDcliente\" = 31");
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertNull(polled(null));
    }
}
