/*
 * Robolectric tests of the results list for prova_risultati of client 21. setUp seeds two rows for
 * client 21 and one for client 22, then opens the screen and waits for its first adapter. The
 * tests check that only the client's rows show, with the later one first and the unread one in
 * bold italic. They also check that the text search on Matrice and the unread switch filter the
 * list. A row tap must store its IDs in preferences and open the detail screen. reloaded() treats
 * a new adapter instance as the sign that a search finished.
 */
package it.cyrirel.Daniello.AnticipoRisultati;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiDett.AnticipoRisultatiDettActivity;
import it.cyrirel.Daniello.Lab;
import it.cyrirel.Daniello.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnticipoRisultatiActivityTest {
    private AnticipoRisultatiActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        Lab.user("prova_risultati", "CustomerDanielloLab", 21);
        Lab.loggedIn("prova_risultati", "21");
        // Deleting first makes setup repeatable on a shared database. The client 22 row checks
        // that other clients' results stay out.
        Lab.sql("DELETE FROM easylab.\"Tabella_AnticipoRisultati\" WHERE \"IDcliente\" IN (21, 22);"
                + "INSERT INTO easylab.\"Tabella_AnticipoRisultati\" (\"IDcliente\", \"IDcampione\", \"IDupdate\", \"Data\", \"Sintesi_Prove\", \"Matrice\", \"Read\") VALUES"
                + " (21, 2101, 1, '2026-01-10 09:00', 'Fitofarmaci', 'Mela Golden', false),"
                + " (21, 2102, 2, '2026-02-10 09:00', 'Metalli', 'Pera', true),"
                + " (22, 2201, 3, '2026-03-10 09:00', 'Fitofarmaci', 'Mela Fuji', false)");
        screen = Robolectric.buildActivity(AnticipoRisultatiActivity.class).setup().get();
        list = screen.findViewById(R.id.LSTlista);
        // The list fills asynchronously, so the test waits until an adapter is set.
        Lab.waitFor(() -> list.getAdapter() != null);
    }

    private ListAdapter reloaded(Runnable action) {
        ListAdapter before = list.getAdapter();
        action.run();
        // A search counts as done only when the list holds a different adapter object, within
        // Lab.waitFor's 15 second limit.
        Lab.waitFor(() -> list.getAdapter() != before);
        return list.getAdapter();
    }

    private String matrice(ListAdapter adapter, int position) {
        return ((AnticipoRisultati) adapter.getItem(position)).getMatrice();
    }

    @Test
    public void ownResultsNewestFirstUnreadInBold() {
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The later-dated "Pera" row comes before the earlier "Mela Golden" row.
        assertEquals("Pera", matrice(adapter, 0));
        assertEquals("Mela Golden", matrice(adapter, 1));
        TextView read = adapter.getView(0, null, list).findViewById(R.id.TXTdescrizione);
        TextView unread = adapter.getView(1, null, list).findViewById(R.id.TXTdescrizione);
        // A read row may have no typeface at all, which counts as normal.
        assertEquals(Typeface.NORMAL, read.getTypeface() == null ? Typeface.NORMAL : read.getTypeface().getStyle());
        assertEquals(Typeface.BOLD_ITALIC, unread.getTypeface().getStyle());
    }

    @Test
    public void filterOnMatriceAndUnreadOnly() {
        EditText find = screen.findViewById(R.id.TXTFind);
        // "MELA" still matches "Mela Golden", so case does not matter. Client 22's "Mela Fuji"
        // stays out.
        find.setText("MELA");
        ListAdapter adapter = reloaded(() -> screen.findViewById(R.id.CMDcerca).performClick());
        assertEquals(1, adapter.getCount());
        assertEquals("Mela Golden", matrice(adapter, 0));

        find.setText("per");
        // Enter in the search field runs the same search as the button.
        adapter = reloaded(() -> find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("Pera", matrice(adapter, 0));
        assertEquals(1, adapter.getCount());

        adapter = reloaded(() -> screen.findViewById(R.id.CMDannulla).performClick());
        // Cancel empties the search text and brings back both rows.
        assertEquals("", find.getText().toString());
        assertEquals(2, adapter.getCount());

        adapter = reloaded(() -> ((Switch) screen.findViewById(R.id.CHKnonletti)).setChecked(true));
        // Only the unread row is left with the switch on, because "Pera" has Read true.
        assertEquals(1, adapter.getCount());
        assertEquals("Mela Golden", matrice(adapter, 0));
    }

    @Test
    public void rowOpensItsDetails() {
        AnticipoRisultati row = (AnticipoRisultati) list.getAdapter().getItem(1);
        View view = list.getAdapter().getView(1, null, list);
        // Position 1 is the "Mela Golden" row, whose IDupdate 1 and IDcampione 2101 are expected
        // in preferences for the detail screen.
        list.performItemClick(view, 1, 1);
        assertEquals(AnticipoRisultatiDettActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        assertEquals(row.getID(), Lab.prefs().getString("IDanalisi", ""));
        assertEquals("1", Lab.prefs().getString("IDupdate", ""));
        assertEquals("2101", Lab.prefs().getString("IDcampione", ""));
    }
}
