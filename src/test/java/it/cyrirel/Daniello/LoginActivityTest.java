package it.cyrirel.Daniello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        Lab.user("prova_cliente", "CustomerDanielloLab", 5);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String user, String password) {
        ((EditText) login.findViewById(R.id.TXTusername)).setText(user);
        ((EditText) login.findViewById(R.id.TXTpassword)).setText(password);
    }

    @Test
    public void groupMemberLogsInWithButton() {
        type("prova_cliente", Lab.PASSWORD);
        login.findViewById(R.id.BTNlogin).performClick();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        assertEquals("5", Lab.prefs().getString("IDcliente", ""));
        assertEquals("7", Lab.prefs().getString("IDazienda", ""));
        assertEquals("prova_cliente", Lab.prefs().getString("username", ""));
        assertEquals("dsf_" + Lab.PASSWORD, Lab.prefs().getString("passwordTMP", ""));
        assertEquals(Lab.PASSWORD, Lab.prefs().getString("PassToChange", ""));
        assertEquals("", Lab.prefs().getString("password", "x"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void enterInPasswordLogsIn() {
        type("prova_cliente", Lab.PASSWORD);
        login.findViewById(R.id.TXTpassword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
    }

    @Test
    public void rememberedLoginKeepsPasswordStartsServiceAndLogsInAtNextStart() {
        type("prova_cliente", Lab.PASSWORD);
        ((Switch) login.findViewById(R.id.CHKricordami)).setChecked(true);
        login.findViewById(R.id.BTNlogin).performClick();
        Lab.nextActivity();
        assertEquals(Lab.PASSWORD, Lab.prefs().getString("password", ""));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceActivity.class.getName(), service.getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        assertEquals(Lab.PASSWORD, ((EditText) again.findViewById(R.id.TXTpassword)).getText().toString());
    }

    @Test
    public void emptyPasswordIsAskedFor() {
        type("prova_cliente", "");
        login.findViewById(R.id.BTNlogin).performClick();
        assertEquals("Inserire Password", Lab.dialogMessage());
    }

    @Test
    public void wrongPasswordIsRefusedAndSavedPasswordsCleared() {
        Lab.prefs().edit().putString("password", "vecchia").putString("passwordTMP", "dsf_vecchia").commit();
        type("prova_cliente", "Sbagliata.1");
        login.findViewById(R.id.BTNlogin).performClick();
        assertEquals("Errore Username / Password", Lab.dialogMessage());
        assertEquals("", Lab.prefs().getString("password", "x"));
        assertEquals("", Lab.prefs().getString("passwordTMP", "x"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void userInNoGroupHasNoPermission() {
        Lab.user("prova_estraneo", null, 5);
        type("prova_estraneo", Lab.PASSWORD);
        login.findViewById(R.id.BTNlogin).performClick();
        assertEquals("ATTENZIONE!!\nnon hai i permessi per accedere , chiederli alla direzione", Lab.dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void assistenzaLogsInWithoutPrefix() {
        Lab.user("assistenza", "CustTecDanielloLab", 5);
        Lab.sql("ALTER ROLE assistenza PASSWORD '" + Lab.PASSWORD + "'");
        type("assistenza", Lab.PASSWORD);
        login.findViewById(R.id.BTNlogin).performClick();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        assertEquals(Lab.PASSWORD, Lab.prefs().getString("passwordTMP", ""));
    }

    @Test
    public void hostIsFoundByNameWhenTipohostIsNotZero() {
        Lab.prefs().edit().putString("tipohost", "1").putString("nomehost", "localhost").putString("host", "").commit();
        type("prova_cliente", Lab.PASSWORD);
        login.findViewById(R.id.BTNlogin).performClick();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        assertEquals("127.0.0.1", Lab.prefs().getString("host", ""));
    }
}
