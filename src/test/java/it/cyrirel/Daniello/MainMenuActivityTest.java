package it.cyrirel.Daniello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiActivity;
import it.cyrirel.Daniello.Prenotazioni.PrenotazioniActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Before
    public void setUp() {
        Lab.user("prova_cliente", "CustomerDanielloLab", 5);
        Lab.loggedIn("prova_cliente", "5");
    }

    private MainMenuActivity open() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Lab.waitFor(() -> menu.findViewById(R.id.Loader).getVisibility() != View.VISIBLE);
        return menu;
    }

    @Test
    public void slowServerDoesNotHoldTheMenuOpening() throws Exception {
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Lab.prefs().edit().putString("porta", String.valueOf(silent.getLocalPort())).commit();
        new Thread(() -> {
            try {
                Thread.sleep(5000);
                silent.close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertFalse("UI thread held until the server gave up", silent.isClosed());
        assertEquals(LoginActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
    }

    @Test
    public void commandsOpenTheirScreensOrSayNotActive() {
        MainMenuActivity menu = open();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Lab.prefs().edit().putString("Filtro", "mela").commit();
        menu.findViewById(R.id.CMD1).performClick();
        Intent results = Lab.nextActivity();
        assertEquals(AnticipoRisultatiActivity.class.getName(), results.getComponent().getClassName());
        assertFalse(results.getBooleanExtra("Notifica", true));
        assertEquals("", Lab.prefs().getString("Filtro", "x"));
        menu.findViewById(R.id.CMD3).performClick();
        assertEquals(PrenotazioniActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        for (int id : new int[]{R.id.CMD21, R.id.CMD22, R.id.CMD4}) {
            ShadowDialog.reset();
            menu.findViewById(id).performClick();
            assertEquals("Area Non Ancora Attiva", Lab.dialogMessage());
        }
    }

    @Test
    public void expiringPasswordOnlyWarns() {
        Lab.sql("INSERT INTO \"Tabella_Gestione_Password\" (\"User\", \"Passw\", \"Scadenza\") VALUES ('prova_cliente', '', current_date + 5)");
        MainMenuActivity menu = open();
        assertTrue(Lab.dialogMessage().startsWith("ATTENZIONE!!!\nPassword in scadenza tra meno di 15gg"));
        assertFalse(menu.findViewById(R.id.CMD1).performClick());

        Lab.sql("UPDATE \"Tabella_Gestione_Password\" SET \"Scadenza\" = current_date + 60 WHERE \"User\" = 'prova_cliente'");
        ShadowDialog.reset();
        assertTrue(open().findViewById(R.id.CMD1).performClick());
        assertNull(ShadowDialog.getLatestDialog());

        // without a row of its own, the role's VALID UNTIL counts
        Lab.sql("DELETE FROM \"Tabella_Gestione_Password\" WHERE \"User\" = 'prova_cliente';"
                + "ALTER ROLE prova_cliente VALID UNTIL '" + java.time.LocalDate.now().plusDays(3) + "'");
        assertFalse(open().findViewById(R.id.CMD1).performClick());
        assertTrue(Lab.dialogMessage().contains("Password in scadenza"));
    }

    @Test
    public void userWithNoClientIsWarned() {
        Lab.prefs().edit().putString("IDcliente", "0").commit();
        MainMenuActivity menu = open();
        assertEquals("ATTENZIONE!!!\nL'utente non è collegato a nessun azienda", Lab.dialogMessage());
        assertFalse(menu.findViewById(R.id.CMD3).performClick());
    }

    @Test
    public void settingExportsTheLocalDatabaseAndBackClosesTheApp() {
        MainMenuActivity menu = open();
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TamponeDB.db");
        exported.delete();
        shadowOf(menu).clickMenuItem(R.id.item_setting);
        assertTrue(exported.length() > 0);

        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void logoutClearsPasswordsStopsServiceAndOpensLogin() {
        Lab.prefs().edit().putString("password", Lab.PASSWORD).commit();
        MainMenuActivity menu = open();
        shadowOf(menu).clickMenuItem(R.id.item_logout);
        Lab.dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Lab.prefs().getString("password", "x"));
        assertEquals("", Lab.prefs().getString("passwordTMP", "x"));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ServiceActivity.class.getName(), stopped.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());

        shadowOf(menu).clickMenuItem(R.id.item_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
