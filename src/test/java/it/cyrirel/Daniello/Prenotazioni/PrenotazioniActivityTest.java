package it.cyrirel.Daniello.Prenotazioni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.cyrirel.Daniello.Lab;
import it.cyrirel.Daniello.Prenotazioni.NuovaPrenotazione.NuovaPrenotazioneActivity;
import it.cyrirel.Daniello.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrenotazioniActivityTest {
    private PrenotazioniActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        Lab.bookings();
        screen = Robolectric.buildActivity(PrenotazioniActivity.class).setup().get();
        list = screen.findViewById(R.id.LSTlista);
        Lab.waitFor(() -> list.getAdapter() != null);
    }

    private String descrizione(int position) {
        return ((Prenotazioni) list.getAdapter().getItem(position)).getDescrizione();
    }

    private void choose(int position, int button) {
        if (position >= 0) {
            ShadowDialog.reset();
            list.performItemClick(null, position, position);
        }
        Lab.dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openBookingsOfTheUsersClientNewestFirst() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Campioni pere", descrizione(0));
        assertEquals("Campioni mele", descrizione(1));
    }

    @Test
    public void eliminaConfirmedDeletesLogsAndReloads() {
        String id = Lab.booking("Campioni pere");
        list.performItemClick(null, 0, 0);
        assertEquals("Questa prenotazione non è ancora stata lavorata\n\nCosa vuoi farne?", Lab.dialogMessage());
        assertEquals(id, Lab.prefs().getString("IDprenotazione", ""));
        choose(-1, DialogInterface.BUTTON_NEUTRAL);

        choose(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Sicuro di voler elimiare la Prenotazione", Lab.dialogMessage());
        ListAdapter before = list.getAdapter();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", Lab.sql("SELECT \"State\" FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"ID\" = " + id));

        choose(0, DialogInterface.BUTTON_NEGATIVE);
        choose(-1, DialogInterface.BUTTON_NEUTRAL);
        Lab.waitFor(() -> list.getAdapter() != before);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Campioni mele", descrizione(0));
        assertEquals("2", Lab.sql("SELECT \"State\" FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"ID\" = " + id));
        assertEquals("1", Lab.sql("SELECT count(*) FROM \"Tabella_Log_App\" WHERE \"IDrecord\" = " + id
                + " AND \"Azione\" = 4 AND \"Tabella\" = 'easylab.\"Tabella_Prenotazioni_Accettazioni\"'"));
    }

    @Test
    public void modificaAndAddOpenTheBookingScreen() {
        choose(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(NuovaPrenotazioneActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        assertEquals(Lab.booking("Campioni mele"), Lab.prefs().getString("IDprenotazione", ""));

        screen.findViewById(R.id.BTNadd).performClick();
        assertEquals(NuovaPrenotazioneActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        assertEquals("", Lab.prefs().getString("IDprenotazione", "x"));
    }
}
