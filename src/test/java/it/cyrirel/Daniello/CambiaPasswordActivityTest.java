/*
 * Robolectric tests of the password change screen for prova_cambio in the CustAgroDanielloLab
 * group. The new password field becomes focusable only once the current password is right. The
 * confirmation field becomes focusable only once the new password meets all five rules ticked in
 * LBLPass. OK refuses each wrong step with its own message and stores nothing. A valid change is
 * stored as md5 of "dsf_" plus the new password, and after it only the new password logs in.
 */
package it.cyrirel.Daniello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CambiaPasswordActivityTest {
    /**
     * Meets every rule: 11 characters, upper and lower case, a digit and the "." special
     * character.
     */
    private static final String NUOVA = "Nuova.Pass9";
    private CambiaPasswordActivity screen;

    @Before
    public void setUp() {
        // Lab.user resets the role's password to "dsf_" plus Lab.PASSWORD and deletes earlier
        // Tabella_Gestione_Password rows, so the count checks start from zero.
        Lab.user("prova_cambio", "CustAgroDanielloLab", 6);
        Lab.loggedIn("prova_cambio", "6");
        screen = Robolectric.buildActivity(CambiaPasswordActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String refusal() {
        // Resetting first makes dialogMessage wait for the dialog this click raises, not an
        // earlier one.
        ShadowDialog.reset();
        screen.findViewById(R.id.CMDok).performClick();
        return Lab.dialogMessage();
    }

    @Test
    public void oldPasswordUnlocksNewAndLabelTicksTheRules() {
        type(R.id.TXTold, "sbagliata");
        assertFalse(screen.findViewById(R.id.TXTnew1).isFocusable());
        type(R.id.TXTold, Lab.PASSWORD);
        assertTrue(screen.findViewById(R.id.TXTnew1).isFocusable());
        // "abc1" has lower case and a digit only, so those two rules tick and the confirmation
        // field stays locked.
        type(R.id.TXTnew1, "abc1");
        assertEquals("Lunghezza Min 8 [ ]\nCarattere Maiuscolo [ ]\nCarattere Minuscolo [X]\nNumero [X]\n"
                + "Carattere Speciale (!£$&()=?^*-.@) [ ]", ((TextView) screen.findViewById(R.id.LBLPass)).getText().toString());
        assertFalse(screen.findViewById(R.id.TXTnew2).isFocusable());
        // "ABCdefg£" has 8 characters, both cases and "£", but no digit.
        type(R.id.TXTnew1, "ABCdefg£");
        assertEquals("Lunghezza Min 8 [X]\nCarattere Maiuscolo [X]\nCarattere Minuscolo [X]\nNumero [ ]\n"
                + "Carattere Speciale (!£$&()=?^*-.@) [X]", ((TextView) screen.findViewById(R.id.LBLPass)).getText().toString());
        type(R.id.TXTnew1, NUOVA);
        assertTrue(screen.findViewById(R.id.TXTnew2).isFocusable());
    }

    @Test
    public void eachWrongStepIsRefused() {
        type(R.id.TXTold, "sbagliata");
        // The refusals follow the order of the steps: the current password is checked first, then
        // the rules, then the match.
        assertEquals("Inserire la Password di Accesso al Tablet", refusal());
        type(R.id.TXTold, Lab.PASSWORD);
        type(R.id.TXTnew1, "debole");
        assertEquals("La Nuova Password Non Rispetta i Parametri Standard", refusal());
        type(R.id.TXTnew1, NUOVA);
        type(R.id.TXTnew2, NUOVA + "x");
        assertEquals("Le Password non Coincidono", refusal());
        // a confirmed new password edited afterwards is no longer confirmed
        type(R.id.TXTnew2, NUOVA);
        type(R.id.TXTnew1, NUOVA + "x");
        assertEquals("Le Password non Coincidono", refusal());
        // None of the refused attempts wrote a row for the user.
        assertEquals("0", Lab.sql("SELECT count(*) FROM \"Tabella_Gestione_Password\" WHERE \"User\" = 'prova_cambio'"));
    }

    @Test
    public void validChangeIsStoredAndTheNewPasswordLogsIn() throws Exception {
        type(R.id.TXTold, Lab.PASSWORD);
        type(R.id.TXTnew1, NUOVA);
        type(R.id.TXTnew2, NUOVA);
        screen.findViewById(R.id.CMDok).performClick();
        // the change reaches the server while the UI thread stays free
        long end = System.currentTimeMillis() + 10000;
        // The loop never idles the main looper, so the write must happen off it. The stored hash
        // uses the same "dsf_" prefix that Lab.user gives the role password.
        while (!Lab.sql("SELECT count(*) FROM \"Tabella_Gestione_Password\" WHERE \"User\" = 'prova_cambio'"
                + " AND \"Passw\" = md5('dsf_" + NUOVA + "')").equals("1")) {
            assertTrue("UI thread held", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertEquals("Password Cambiata Con Successo\nEffettua di nuovo il Login", Lab.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the success popup leads back to the login screen.
        assertEquals(LoginActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.TXTusername)).setText("prova_cambio");
        ((EditText) login.findViewById(R.id.TXTpassword)).setText(Lab.PASSWORD);
        login.findViewById(R.id.BTNlogin).performClick();
        // The old password no longer logs in, so the change affects login as well as the table.
        assertEquals("Errore Username / Password", Lab.dialogMessage());
        ((EditText) login.findViewById(R.id.TXTpassword)).setText(NUOVA);
        login.findViewById(R.id.BTNlogin).performClick();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
    }
}
