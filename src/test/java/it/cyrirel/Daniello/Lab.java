package it.cyrirel.Daniello;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test helpers: the lab's database through psql on the local socket, the app's preferences, waiting. */
public final class Lab {
    public static final String PASSWORD = "Prova.123";

    private Lab() {
    }

    /** Runs SQL as the local superuser and returns what psql prints, one row a line. */
    public static String sql(String script) {
        try {
            Process p = new ProcessBuilder("psql", "-d", "DanielloLab", "-X", "-q", "-A", "-t", "-v", "ON_ERROR_STOP=1")
                    .redirectErrorStream(true).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(script.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream o = p.getInputStream()) {
                o.transferTo(out);
            }
            String text = out.toString(StandardCharsets.UTF_8).trim();
            if (p.waitFor() != 0) {
                throw new IllegalStateException(text);
            }
            return text;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A login role with the app's "dsf_" password, in the group (none when null), linked to the client (none when null). */
    public static void user(String name, String group, Integer client) {
        sql("DO $$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '" + name + "') THEN CREATE ROLE " + name
                + " LOGIN; END IF; END $$;\n"
                + "ALTER ROLE " + name + " PASSWORD 'dsf_" + PASSWORD + "' VALID UNTIL 'infinity';\n"
                + "REVOKE \"CustomerDanielloLab\", \"CustTecDanielloLab\", \"CustAgroDanielloLab\" FROM " + name + ";\n"
                + (group == null ? "" : "GRANT \"" + group + "\" TO " + name + ";\n")
                + "DELETE FROM \"Tabella_Utenti_Clienti\" WHERE \"Nome_Utente\" = '" + name + "';\n"
                + "DELETE FROM \"Tabella_Gestione_Password\" WHERE \"User\" = '" + name + "';\n"
                + (client == null ? "" : "INSERT INTO \"Tabella_Utenti_Clienti\" (\"Nome_Utente\", \"IDcliente\", \"IDazienda\") VALUES ('"
                        + name + "', " + client + ", 7);\n"));
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
    }

    /** The preferences as LoginActivity leaves them after the user logged in. */
    public static void loggedIn(String name, String client) {
        prefs().edit().putString("host", "127.0.0.1").putString("porta", "5432").putString("database", "DanielloLab")
                .putString("tipohost", "0").putString("username", name).putString("passwordTMP", "dsf_" + PASSWORD)
                .putString("PassToChange", PASSWORD).putString("IDcliente", client).putString("IDazienda", "7").commit();
    }

    /** Clients 41 and 42, and the user prova_prenota of client 41 with two open bookings and four that do not show. */
    public static void bookings() {
        user("prova_prenota", "CustomerDanielloLab", 41);
        loggedIn("prova_prenota", "41");
        String booking = "INSERT INTO easylab.\"Tabella_Prenotazioni_Accettazioni\" (\"Data_Ora_Ins\", \"IDcliente_fatt\", \"IDcliente_rdp\", \"Descrizione\", \"State\") VALUES ";
        sql("INSERT INTO \"Tabella_Clienti\" (\"ID\", \"Descrizione\", \"Comune\") VALUES (41, 'Cliente Fatturazione', 'Cesena'),"
                + " (42, 'Cliente Rapporto', 'Forli') ON CONFLICT DO NOTHING;"
                + "DELETE FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"IDcliente_fatt\" IN (41, 42);"
                + booking + "('2026-01-01 10:00', 41, 41, 'Campioni mele', 0), ('2026-02-01 10:00', 41, 42, 'Campioni pere', 0),"
                + " ('2026-03-01 10:00', 41, 41, 'Eliminata', 2), ('2026-03-01 10:00', 42, 42, 'Altro cliente', 0);"
                + "WITH b AS (" + booking + "('2026-03-01 10:00', 41, 41, 'Accettata', 0) RETURNING \"ID\")"
                + " INSERT INTO easylab.\"Tabella_Accettazioni\" (\"IDaccettazione_pianificata\") SELECT \"ID\" FROM b;"
                + "WITH b AS (" + booking + "('2026-03-01 10:00', 41, 41, 'Ritirata', 0) RETURNING \"ID\"),"
                + " r AS (INSERT INTO easylab.\"Tabella_Ritiri\" DEFAULT VALUES RETURNING \"ID\")"
                + " INSERT INTO easylab.\"Tabella_Ritiri_Dettagli\" (\"IDritiro\", \"IDprenotazione\") SELECT r.\"ID\", b.\"ID\" FROM r, b");
    }

    /** The ID of the booking with that description. */
    public static String booking(String descrizione) {
        return sql("SELECT \"ID\" FROM easylab.\"Tabella_Prenotazioni_Accettazioni\" WHERE \"Descrizione\" = '" + descrizione + "'");
    }

    /** The message of the dialog shown last, once one shows. */
    public static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The next activity that the app starts, waited for. */
    public static Intent nextActivity() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds, while the app's worker threads do their part. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
