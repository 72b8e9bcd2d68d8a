/*
 * Lists the current database user's bookings that have not yet become an acceptance or a pickup,
 * and lets the user edit, delete or add one. onCreate builds a PSQLmanager from the connection
 * values saved in the "BaseProject" preferences, then CaricaLista runs getLista on a background
 * thread and hands the rows to PrenotazioniListAdapter on the UI thread. A tapped row's ID is
 * saved under "IDprenotazione" before the Modifica/Annulla/Elimina dialog opens, and the add
 * button blanks that key; both routes start ActivityPost with a bare intent. Deleting passes
 * through a confirm dialog, then EliminaPrenotazione sets the row's State to 2 and reloads the
 * list.
 */
package it.cyrirel.Daniello.Prenotazioni;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.cyrirel.Daniello.LoginActivity;
import it.cyrirel.Daniello.MainMenuActivity;
import it.cyrirel.Daniello.MyFuntion;
import it.cyrirel.Daniello.PSQLmanager;
import it.cyrirel.Daniello.Prenotazioni.NuovaPrenotazione.NuovaPrenotazioneActivity;
import it.cyrirel.Daniello.R;
import it.cyrirel.Daniello.ServiceActivity;

import java.sql.ResultSet;
import java.util.ArrayList;

public class PrenotazioniActivity extends AppCompatActivity {
    private String Deviazione = "";
    private Context context;
    public SharedPreferences prefs;
    private PSQLmanager psqlMgr;
    private boolean Connected = false;
    private SQLiteDatabase MyDb;
    /**
     * Each load on the background thread replaces this with a fresh list, which the UI thread then
     * reads when it builds the new adapter.
     */
    private ArrayList<Prenotazioni> Lista = new ArrayList<>();
    private String IDcliente = "";
    private String IDazienda = "";
    /**
     * The system back key and the menu's back item open ActivityPre. The add button and the
     * Modifica choice open ActivityPost.
     */
    private Class ActivityPre = MainMenuActivity.class;
    private Class ActivityPost = NuovaPrenotazioneActivity.class;
    private ListView LSTlista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prenotazioni);

        prefs = getSharedPreferences("BaseProject", MODE_PRIVATE);
        context = PrenotazioniActivity.this;

        String MyUsername = prefs.getString("username", "");
        // The password comes from "passwordTMP", which the LOGOUT choice in PopUpUscita sets to an
        // empty string, so after a logout this screen configures an empty password.
        String MyPassword = prefs.getString("passwordTMP", "");
        String MyHost = prefs.getString("host", "");
        String Port = prefs.getString("porta", "");
        String MyDatabase = prefs.getString("database", "");
        // Both IDs default to "0" when their keys are absent.
        IDcliente = prefs.getString("IDcliente", "0");
        IDazienda = prefs.getString("IDazienda", "0");

        //Setto le proprietà del collegamento al database prese dalle impostazioni
        psqlMgr = new PSQLmanager();
        psqlMgr.setUsername(MyUsername);
        psqlMgr.setPassword(MyPassword);
        psqlMgr.setDatabase(MyDatabase);
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);

        // The check runs on its own thread, away from the UI thread, so the listeners and the list
        // load below run whether or not the login screen is then opened.
        new Thread() {
            @Override
            public void run() {
                if (!psqlMgr.isLogged()) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }.start();

        LSTlista = findViewById(R.id.LSTlista);

        // LSTlista must already be assigned here, because the UI-thread step of the load sets its
        // adapter.
        CaricaLista();

        LSTlista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // Listener item List Scelto

                Prenotazioni elemento = (Prenotazioni) LSTlista.getItemAtPosition(position);

                // The tapped booking's ID is stored for the next screen. commit writes
                // synchronously, so the value is in place before Modifica can start ActivityPost.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("IDprenotazione", elemento.getID());
                editor.commit();

                // getLista's filter means every listed booking has no live acceptance or pickup,
                // so this fixed message fits any row. The ID is passed on in case of deletion.
                PopUpModifica("Questa prenotazione non è ancora stata lavorata\n\nCosa vuoi farne?", context,elemento.getID());

            }
        });

        ImageButton BTNadd = (ImageButton) findViewById(R.id.BTNadd);
        BTNadd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Nuova prenotazione: azzero l'ID salvato
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("IDprenotazione", "");
                editor.commit();

                Intent intent = new Intent(context, ActivityPost);
                startActivity(intent);
            }
        });

    }

    /**
     * Back finishes this screen and also starts ActivityPre, so the previous screen opens as a new
     * instance.
     */
    public void onBackPressed() {


        super.onBackPressed();
        Intent intent = new Intent(this, ActivityPre);
        startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Of the general_menu items, only back, main menu and logout stay visible here;
        // change-password and settings are hidden.
        menu.findItem(R.id.item_cambiapsw).setVisible(false);
        menu.findItem(R.id.item_indietro).setVisible(true);
        menu.findItem(R.id.item_mainmenu).setVisible(true);
        menu.findItem(R.id.item_setting).setVisible(false);
        menu.findItem(R.id.item_logout).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Carico il menù generale
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.general_menu, menu);
        super.onCreateOptionsMenu(menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Inizializzo l'evento al click di ogni item del menu
        int id = item.getItemId();

        if (id == R.id.item_logout) {
            //PopUp per chiedere se tornare al login oppure uscire dallapp.
            PopUpUscita("Cosa Vuoi Fare ?", context);
            return true;

        } else if (id == R.id.item_mainmenu) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.item_indietro) {
            //Evento click del back del menù
            Intent intent = new Intent(this, ActivityPre);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the booking query synchronously on the caller's thread (CaricaLista calls it from a
     * background thread) and maps each row to a Prenotazioni. A null ResultSet yields an empty
     * list. On any exception the error is logged and the rows read so far are returned, so the
     * screen shows a partial or empty list rather than an error.
     */
    public ArrayList<Prenotazioni> getLista() {

        ArrayList<Prenotazioni> lista = new ArrayList<Prenotazioni>();

        try {

            // Keeps bookings with ID > 0 and State other than 2 whose billing client is the
            // IDcliente on the lowest-ID row of Tabella_Utenti_Clienti for the connected database
            // user. It drops any booking that already has an acceptance, or a pickup detail whose
            // pickup has State other than 2 and ID > 0, through the left joins plus the "isnull"
            // tests. A booking whose IDcliente_rdp has no row in Tabella_Clienti is dropped by the
            // inner join. Results run newest insert first, with equal times ordered by ID
            // descending.
            String Query = "" +
                    "select  \n" +
                    "\ttpa.\"ID\",tpa.\"IDcliente_rdp\", tc.\"Descrizione\" \"Cliente_Rdp\", tpa.\"Descrizione\", \n" +
                    "\ttpa.\"Quantita\",to_char (tpa.\"Data_Ora_Ins\",'dd/mm/yyyy hh24:mi') \"Data\", tpa.\"Data_Ora_Ins\", tum.\"Sigla\" \"UM\"\n";
                    Query = Query +
                    "From easylab.\"Tabella_Prenotazioni_Accettazioni\" tpa\n" +
                    "\tinner join \"Tabella_Clienti\" tc on tc.\"ID\" = tpa.\"IDcliente_rdp\"\n" +
                    "\tleft join easylab.\"Tabella_Um\" tum on tum.\"ID\" = tpa.\"IDum\"\n" +
                    "\tleft join easylab.\"Tabella_Accettazioni\" ta on ta.\"IDaccettazione_pianificata\" = tpa.\"ID\" and ta.\"State\"<> 2 and ta.\"ID\" > 0\n" +
                    "        left join (Select trd.* from \n" +
                    "                          easylab.\"Tabella_Ritiri_Dettagli\" trd\n" +
                    "                          inner join easylab.\"Tabella_Ritiri\" trt on trt.\"ID\" = trd.\"IDritiro\"\n" +
                    "                          where trt.\"State\"<> 2 and trt.\"ID\" > 0) trd on trd.\"IDprenotazione\" = tpa.\"ID\"\t\n" +
                    "where   ta.\"ID\" isnull and trd.\"ID\" isnull and  tpa.\"ID\" > 0 and tpa.\"State\" <> 2 and\n" +
                    "\ttpa.\"IDcliente_fatt\" in \n" +
                    "\t\t\t(Select \"IDcliente\" From \"Tabella_Utenti_Clienti\"\n" +
                    "\t\t\t where \"Nome_Utente\" = current_user and \n" +
                    "\t\t\t\"IDcliente\" notnull order by \"ID\" asc limit 1)\n" +
                    "order by tpa.\"Data_Ora_Ins\" desc,tpa.\"ID\" desc \n" +
                    "";

            ResultSet Rs = psqlMgr.executeSql(Query);

            if (Rs != null) {

                while (Rs.next()) {

                    Prenotazioni obj = new Prenotazioni();

                    // The column labels must match the query's aliases: "Data" is the to_char text
                    // rather than Data_Ora_Ins, and "Cliente_Rdp" is the client's description.
                    obj.setID(Rs.getString("ID"));
                    obj.setData(Rs.getString("Data"));
                    obj.setIDcliente(Rs.getString("IDcliente_rdp"));
                    obj.setClienteRDP(Rs.getString("Cliente_Rdp"));
                    obj.setDescrizione(Rs.getString("Descrizione"));
                    obj.setQuantita(Rs.getString("Quantita"));

                    lista.add(obj);

                }

            }

        } catch (Exception ex) {
            Log.e("----->", "" + ex.getMessage());
        }

        return lista;

    }

    /**
     * Shows the Loader overlay and fetches on a new thread. Back on the UI thread it installs a
     * new adapter over the fresh list and hides the overlay. A new adapter is needed each time
     * because Lista is replaced rather than refilled, so the old adapter would keep the previous
     * list. It is called from onCreate and after every deletion.
     */
    private void CaricaLista() {

        RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        progress.setVisibility(View.VISIBLE);
        //Thread in background per il caricamento della lista
        Thread mThread = new Thread() {
            @Override
            public void run() {
                //Thread operazioni generali

                Lista = getLista();

                runOnUiThread(new Runnable() {
                    public void run() {

                        LSTlista.setAdapter(new PrenotazioniListAdapter(context, Lista));

                        progress.setVisibility(View.INVISIBLE);

                    }
                });

            }
        };
        mThread.start();

    }

    /**
     * CHIUDI calls finishAffinity, closing this activity and those below it in the same task.
     * LOGOUT blanks both stored password keys, stops ServiceActivity and opens LoginActivity
     * without finishing this screen. The return value is always true.
     */
    private boolean PopUpUscita(String SMS, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrenotazioniActivity.this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setPositiveButton("CHIUDI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("LOGOUT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("password", "");
                editor.putString("passwordTMP", "");
                editor.commit();
                stopService(new Intent(context, ServiceActivity.class));
                //Avvio l'activity di login
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setIcon(R.drawable.myicon1);
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    /**
     * Modifica starts ActivityPost with no extras and relies on the ID already committed by the
     * row click. Elimina hands FinalID to a second confirmation dialog, and Annulla only closes
     * this one.
     */
    private boolean PopUpModifica(String SMS, Context context,String FinalID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrenotazioniActivity.this);
        builder.setTitle("Messaggio");
        builder.setIcon(R.drawable.question);
        builder.setMessage(SMS);
        builder.setPositiveButton("Modifica", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(context, ActivityPost);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        builder.setNeutralButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Elimina", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                PopUpElimina("Sicuro di voler elimiare la Prenotazione", context,FinalID);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    private boolean PopUpElimina(String SMS, Context context,String FinalID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrenotazioniActivity.this);
        builder.setTitle("Messaggio");
        builder.setIcon(R.drawable.attenzione);
        builder.setMessage(SMS);
        // Here the positive button is Annulla and the neutral one carries the deletion, so the
        // confirming action sits outside the positive slot.
        builder.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.setNeutralButton("Elimina", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                EliminaPrenotazione(FinalID);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    /**
     * Deletes by setting State to 2, which getLista's filter excludes, then records the change
     * through APP_InsertLog. FinalID is spliced into both statements as a bare number, so it must
     * be the numeric ID string read by getLista. Both statements share one try: if the update
     * throws, the log call is skipped and the error is only logged, yet the list still reloads and
     * shows the booking again.
     */
    private void EliminaPrenotazione(String FinalID) {


        RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        progress.setVisibility(View.VISIBLE);
        //Thread in background per la cancellazione
        Thread mThread = new Thread() {
            @Override
            public void run() {
                //Thread operazioni generali

                try {

                    String Query = "Update easylab.\"Tabella_Prenotazioni_Accettazioni\" set \"State\" = 2 where \"ID\" = " + FinalID;
                    psqlMgr.executeSql(Query);

                    Query = "Select * From \"APP_InsertLog\" ('easylab.\"Tabella_Prenotazioni_Accettazioni\"'," + FinalID + ",4,'Cancellazione da App Daniello');";
                    psqlMgr.executeSql(Query);

                }catch (Exception ex){
                    Log.e("----->", "" + ex.getMessage());
                }

                runOnUiThread(new Runnable() {
                    public void run() {

                        // CaricaLista shows the loader again at once and hides it when the reload
                        // finishes.
                        progress.setVisibility(View.INVISIBLE);
                        CaricaLista();

                    }
                });

            }
        };
        mThread.start();

    }
}
