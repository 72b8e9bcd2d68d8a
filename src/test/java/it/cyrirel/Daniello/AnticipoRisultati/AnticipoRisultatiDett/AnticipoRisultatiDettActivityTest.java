/*
 * Robolectric tests of the sample detail screen for client 21, which takes the sample from the
 * "IDcampione" preference. setUp clears and reseeds three samples. Sample 2101 has three residues,
 * an info message and a Tabella_Conformita_Gdo row. Sample 2102 has a header row with no residue
 * data. Sample 2201 belongs to client 22. The tests check the header fields, the date format, each
 * residue's compliance colour and the GDO list. Another client's sample must come out empty.
 */
package it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiDett;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.cyrirel.Daniello.Lab;
import it.cyrirel.Daniello.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnticipoRisultatiDettActivityTest {

    @Before
    public void setUp() {
        Lab.user("prova_risultati", "CustomerDanielloLab", 21);
        Lab.loggedIn("prova_risultati", "21");
        // Clearing all three tables first keeps reruns from piling up duplicate rows for these
        // samples.
        Lab.sql("DELETE FROM easylab.\"Tabella_AnticipoRisultati\" WHERE \"IDcliente\" IN (21, 22);"
                + "DELETE FROM easylab.\"Tabella_AnticipoRisultati_Dettagli\" WHERE \"IDcampione\" IN (2101, 2102, 2201);"
                + "DELETE FROM easylab.\"Tabella_Conformita_Gdo\" WHERE \"IDcampione\" IN (2101, 2102, 2201);"
                + "INSERT INTO easylab.\"Tabella_AnticipoRisultati\" (\"IDcliente\", \"IDcampione\", \"Matrice\", \"MessaggioRDP\") VALUES"
                + " (21, 2101, 'Mela', 'Rapporto di prova in emissione'), (21, 2102, 'Pera', ''), (22, 2201, 'Uva', '');"
                + "INSERT INTO easylab.\"Tabella_AnticipoRisultati_Dettagli\" (\"IDcampione\", \"Acc_Num\", \"Data_Ingr_Camp\", \"Committente\","
                + " \"Matrice\", \"Produttore\", \"Lotto\", \"Num_Residui\", \"Principio_Attivo\", \"Esito\", \"UM\", \"Princ_Conforme\", \"Colore\") VALUES"
                + " (2101, 'ACC-1', '2026-03-05', 'Coop Frutta', 'Mela', 'Az. Rossi', 'L7', '3', 'Captano', '0.05', 'mg/kg', 'Conforme', 'RED'),"
                + " (2101, 'ACC-1', '2026-03-05', 'Coop Frutta', 'Mela', 'Az. Rossi', 'L7', '3', 'Boscalid', '0.01', 'mg/kg', 'Conforme', ' green '),"
                + " (2101, 'ACC-1', '2026-03-05', 'Coop Frutta', 'Mela', 'Az. Rossi', 'L7', '3', 'Fludioxonil', '0.02', 'mg/kg', 'Dubbio', 'Orange'),"
                + " (2102, 'ACC-2', '2026-03-06', 'Coop Frutta', 'Pera', '', '', '0', '', '', '', '', ''),"
                + " (2201, 'ACC-9', '2026-03-07', 'Altro', 'Uva', '', '', '1', 'Rame', '2', 'mg/kg', 'Conforme', 'GREEN');"
                + "INSERT INTO easylab.\"Tabella_Conformita_Gdo\" (\"IDcampione\", \"GDO\", \"Res_Tot\", \"Somma_Amm\", \"Conf_Gdo\", \"Colore\") VALUES"
                + " (2101, 'Supermercati Uno', 0.08, 0.5, 'Conforme GDO', 'GREEN'), (2102, 'Supermercati Due', 0, 0.5, 'Conforme GDO', 'GREEN'),"
                + " (2201, 'Supermercati Tre', 2, 0.5, 'Non Conforme', 'RED')");
    }

    private AnticipoRisultatiDettActivity open(String campione) {
        // commit writes synchronously, so the activity built next reads this sample ID.
        Lab.prefs().edit().putString("IDcampione", campione).commit();
        AnticipoRisultatiDettActivity screen = Robolectric.buildActivity(AnticipoRisultatiDettActivity.class).setup().get();
        // Loading counts as finished once the Loader view turns INVISIBLE.
        Lab.waitFor(() -> screen.findViewById(R.id.Loader).getVisibility() == View.INVISIBLE);
        return screen;
    }

    private String text(AnticipoRisultatiDettActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void headerResiduesColouredGdoAndInfo() {
        AnticipoRisultatiDettActivity screen = open("2101");
        assertEquals("ACC-1", text(screen, R.id.TXTaccnum));
        // The stored ISO date is shown as day/month/year.
        assertEquals("05/03/2026", text(screen, R.id.TXTdata));
        assertEquals("Coop Frutta", text(screen, R.id.TXTcommittente));
        assertEquals("Az. Rossi", text(screen, R.id.TXTproduttore));
        assertEquals("3", text(screen, R.id.TXTnumresidui));
        assertEquals("Rapporto di prova in emissione", text(screen, R.id.LBLinfo));

        ListView residues = screen.findViewById(R.id.LSTlista);
        assertEquals(3, residues.getAdapter().getCount());
        // Colore values "RED", " green " and "Orange" give RossoFacom, VerdeScuro and Arancione in
        // row order. The colour is therefore matched ignoring case and surrounding spaces.
        int[] colours = {R.color.RossoFacom, R.color.VerdeScuro, R.color.Arancione};
        for (int i = 0; i < 3; i++) {
            TextView conforme = residues.getAdapter().getView(i, null, residues).findViewById(R.id.TXTcomforme);
            assertEquals(ContextCompat.getColor(screen, colours[i]), conforme.getCurrentTextColor());
        }
        TextView esito = residues.getAdapter().getView(0, null, residues).findViewById(R.id.TXTesito);
        // The unit comes first, then the Esito value, separated by a space.
        assertEquals("mg/kg 0.05", esito.getText().toString());

        ListView gdo = screen.findViewById(R.id.LSTlista2);
        assertEquals(View.VISIBLE, gdo.getVisibility());
        // Only the compliance row of sample 2101 appears.
        assertEquals(1, gdo.getAdapter().getCount());
        TextView gdoRow = gdo.getAdapter().getView(0, null, gdo).findViewById(R.id.TXTgdo);
        assertEquals("Supermercati Uno", gdoRow.getText().toString());
    }

    @Test
    public void gdoHiddenWithoutComplianceAndOtherClientsSamplesEmpty() {
        AnticipoRisultatiDettActivity pera = open("2102");
        assertEquals("ACC-2", text(pera, R.id.TXTaccnum));
        // Sample 2102 also has a compliance row, yet both the list and its label are GONE, so
        // having a row alone does not show the section.
        assertEquals(View.GONE, pera.findViewById(R.id.LSTlista2).getVisibility());
        assertEquals(View.GONE, pera.findViewById(R.id.LBLlista2).getVisibility());

        AnticipoRisultatiDettActivity other = open("2201");
        // Sample 2201 belongs to client 22, so for client 21 the residue list is empty and the
        // header stays blank.
        assertEquals(0, ((ListView) other.findViewById(R.id.LSTlista)).getAdapter().getCount());
        assertEquals("", text(other, R.id.TXTaccnum));
        assertEquals(View.GONE, other.findViewById(R.id.LSTlista2).getVisibility());
    }
}
