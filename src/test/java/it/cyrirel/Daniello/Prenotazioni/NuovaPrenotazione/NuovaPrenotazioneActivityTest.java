package it.cyrirel.Daniello.Prenotazioni.NuovaPrenotazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import it.cyrirel.Daniello.Lab;
import it.cyrirel.Daniello.Prenotazioni.PrenotazioniActivity;
import it.cyrirel.Daniello.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NuovaPrenotazioneActivityTest {
    private static final String BOOKING = "SELECT \"IDcliente_fatt\", \"IDcliente_rdp\", \"Quantita\" FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"ID\" = ";
    private NuovaPrenotazioneActivity screen;
    private Spinner clients;

    @Before
    public void setUp() {
        Lab.bookings();
    }

    private void open(String id) {
        Lab.prefs().edit().putString("IDprenotazione", id).commit();
        screen = Robolectric.buildActivity(NuovaPrenotazioneActivity.class).setup().get();
        clients = screen.findViewById(R.id.FNDrdp);
        Lab.waitFor(() -> clients.getAdapter() != null);
    }

    private String selected() {
        return ((ItemSpinner) clients.getSelectedItem()).getID();
    }

    private void fill(String descrizione, String quantita, String client) {
        ((EditText) screen.findViewById(R.id.TXTdescrizione)).setText(descrizione);
        ((EditText) screen.findViewById(R.id.TXTquantita)).setText(quantita);
        clients.setSelection(indexOf(client));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save() {
        screen.findViewById(R.id.CMDsalva).performClick();
        assertEquals(PrenotazioniActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
    }

    @Test
    public void newBookingIsStoredAsTypedForTheUsersClientWithLog() {
        open("");
        assertEquals("41", selected());
        assertEquals("Cliente Rapporto", ((ItemSpinner) clients.getItemAtPosition(indexOf("42"))).getDescrizione());
        String descrizione = "Pesche 'bio' \\ lotto \\n 2";
        fill(descrizione, "3", "42");
        save();
        String id = Lab.sql("SELECT \"ID\" FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"Descrizione\" = $q$" + descrizione + "$q$");
        assertEquals("41|42|3", Lab.sql(BOOKING + id));
        assertEquals("1", Lab.sql("SELECT count(*) FROM \"Tabella_Log_App\" WHERE \"IDrecord\" = " + id + " AND \"Azione\" = 1"));
    }

    private int indexOf(String client) {
        for (int i = 0; i < clients.getCount(); i++) {
            if (((ItemSpinner) clients.getItemAtPosition(i)).getID().equals(client)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void editShowsTheBookingAndStoresChangesWithLog() {
        String id = Lab.booking("Campioni pere");
        open(id);
        Lab.waitFor(() -> ((EditText) screen.findViewById(R.id.TXTdescrizione)).getText().toString().equals("Campioni pere"));
        Lab.waitFor(() -> "42".equals(selected()));
        fill("Campioni pere abate", "12", "41");
        save();
        assertEquals("Campioni pere abate", Lab.sql("SELECT \"Descrizione\" FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"ID\" = " + id));
        assertEquals("41|41|12", Lab.sql(BOOKING + id));
        assertEquals("1", Lab.sql("SELECT count(*) FROM \"Tabella_Log_App\" WHERE \"IDrecord\" = " + id + " AND \"Azione\" = 2"));
    }

    @Test
    public void saveThatDoesNotReachTheServerIsReportedAndStays() {
        String id = Lab.booking("Campioni pere");
        for (String booking : new String[]{"", id}) {
            Lab.user("prova_prenota", "CustomerDanielloLab", 41);
            open(booking);
            fill("Campioni uva", "2", "41");
            // the password changed elsewhere: the save can't connect
            Lab.sql("ALTER ROLE prova_prenota PASSWORD 'altra'");
            ShadowDialog.reset();
            screen.findViewById(R.id.CMDsalva).performClick();
            assertEquals("Attenzione!!!\n\nSalvataggio Non Riuscito", Lab.dialogMessage());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        assertEquals("0", Lab.sql("SELECT count(*) FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"Descrizione\" = 'Campioni uva'"));
    }

    @Test
    public void emptyDescriptionIsRefusedAndAnnullaReturns() {
        open("");
        fill(" ", "1", "42");
        screen.findViewById(R.id.CMDsalva).performClick();
        assertEquals("Attenzione!!!\n\nInserire i Dati Prima di Salvare", Lab.dialogMessage());
        assertEquals("2", Lab.sql("SELECT count(*) FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"IDcliente_fatt\" = 41 AND \"State\" = 0"
                + " AND \"Descrizione\" LIKE 'Campioni%'"));
        assertEquals("4", Lab.sql("SELECT count(*) FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"IDcliente_fatt\" = 41 AND \"State\" = 0"));
        screen.findViewById(R.id.CMDannulla).performClick();
        assertEquals(PrenotazioniActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
    }
}
