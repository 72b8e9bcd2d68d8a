/*
 * Shows the early-results list from a PostgreSQL server, filterable by matrix text and by read
 * state, and opens the detail screen for a tapped row. onCreate configures the PSQLmanager from
 * connection settings kept in shared preferences, checks the login on a background thread, wires
 * the switch, search field and buttons, and triggers the first load. Every load goes through
 * CaricaLista, which runs getLista on a worker thread and hands the result back to the UI thread.
 * There a counter discards any result that is not from the most recent request. The options menu
 * and exit dialog route to the main menu, the login screen or app close.
 */
package it.cyrirel.Daniello.AnticipoRisultati;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiDett.AnticipoRisultatiDettActivity;
import it.cyrirel.Daniello.LoginActivity;
import it.cyrirel.Daniello.MainMenuActivity;
import it.cyrirel.Daniello.MyFuntion;
import it.cyrirel.Daniello.PSQLmanager;
import it.cyrirel.Daniello.R;
import it.cyrirel.Daniello.ServiceActivity;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Locale;

public class AnticipoRisultatiActivity extends AppCompatActivity {
    //---------------------------------------------------------------------------------------------
    //dichiaro le variabili
    //---------------------------------------------------------------------------------------------
    public SharedPreferences prefs;
    private PSQLmanager psqlMgr;
    private Context context;
    private ListView LSTlista;
    private String Deviazione = "";
    private boolean Connected = false;
    /**
     * Replaced as a whole on the UI thread by the latest completed load, then handed to a fresh
     * adapter.
     */
    private ArrayList<AnticipoRisultati> Lista = new ArrayList<AnticipoRisultati>();
    private EditText TXTfiltro;
    private String IDcliente = "";
    private String IDazienda = "";
    private SQLiteDatabase MyDb;
    /**
     * Mirrors the unread-only switch and is spliced into the query as the literal true or false;
     * toggled by the switch listener and saved under NonLette.
     */
    private Boolean NonLette = false;
    /**
     * Counts load requests; each CaricaLista call increments it, and only the callback whose
     * number still matches it may replace the list.
     */
    private int Caricamento = 0;

    //---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anticiporisultati);
        prefs = getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
        context = this;
        //presa da SharedPreferences informazioni da configurazione connessioni al server
        String MyUsername = prefs.getString("username","");
        // The connection password is read from passwordTMP; the logout action in the exit dialog
        // blanks this key together with password.
        String MyPassword = prefs.getString("passwordTMP", "");
        String MyHost = prefs.getString("host","");
        String Port = prefs.getString("porta","");
        String MyDatabase = prefs.getString("database","");
        IDcliente = prefs.getString("IDcliente", "0");
        IDazienda = prefs.getString("IDazienda", "0");

        //--------------------------------------------------------------
        //creazione canale comunicazione server
        //--------------------------------------------------------------
        psqlMgr = new PSQLmanager();
        psqlMgr.setUsername(MyUsername);
        psqlMgr.setPassword(MyPassword);
        psqlMgr.setDatabase(MyDatabase);
        // The port is stored as text and converted through MyFuntion.toInt before the manager
        // receives it.
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);
        // il controllo della connessione gira fuori dal thread dell'interfaccia
        new Thread() {
            @Override
            public void run() {
                // If the manager reports no login, the login screen is started; this activity is
                // not finished, so it stays beneath it.
                if(!psqlMgr.isLogged()){
                    Intent myIntent = new Intent(context, LoginActivity.class);
                    startActivity(myIntent);
                }
            }
        }.start();

        //----------------------------------------------------------------------------------------
        //Gestione interfaccia grafica
        //----------------------------------------------------------------------------------------
        NonLette = false;
        Switch CHKnonlette = (Switch) findViewById(R.id.CHKnonletti);
        CHKnonlette.setChecked(NonLette);
        CHKnonlette.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the field instead of reading isChecked, so it stays correct only because
                // field and switch started equal just above; the list is then reloaded and the new
                // value saved with a synchronous commit.
                NonLette=!NonLette;
                CaricaLista();
                prefs = getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("NonLette", NonLette);
                editor.commit();
            }
        });
        //---------------------------------------------------------------------------------------
        //Campi filtro ricerca
        //---------------------------------------------------------------------------------------
        String filtro = prefs.getString("Filtro","");
        TXTfiltro= (EditText) findViewById(R.id.TXTFind);
        TXTfiltro.setText(filtro);
        ImageButton BTNcerca = (ImageButton) findViewById(R.id.CMDcerca);
        BTNcerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CaricaLista();
            }
        });
        TXTfiltro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the Enter key-down starts a search and consumes the event; the matching
                // key-up and all other keys return false and go on to normal handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    CaricaLista();
                    return true;
                }
                return false;
            }
        });
        ImageButton CMDannulla = (ImageButton) findViewById(R.id.CMDannulla);
        CMDannulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text before reloading turns the pattern into %%, which matches
                // every non-null matrix.
                TXTfiltro.setText("");
                CaricaLista();
            }
        });
        //---------------------------------------------------------------------------------------
        //caricamento lista anticipo risultati
        //---------------------------------------------------------------------------------------
        LSTlista = (ListView) findViewById(R.id.LSTlista);
        // The view reference must be set before this call, because the load callback hands its
        // adapter to LSTlista.
        CaricaLista();
        //---------------------------------------------------------------------------------------
        //Click dell'item selezionato
        //---------------------------------------------------------------------------------------
        LSTlista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The adapter's items are the list objects themselves, so the cast returns the
                // tapped row.
                AnticipoRisultati elemento = (AnticipoRisultati) LSTlista.getItemAtPosition(position);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("IDanalisi", elemento.getID());
                editor.putString("IDupdate", elemento.getIDupdate());
                editor.putString("IDcampione", elemento.getIDcampione());
                // commit writes synchronously, so the three keys are stored before the detail
                // screen starts.
                editor.commit();
                Intent myIntent = new Intent(context, AnticipoRisultatiDettActivity.class);
                startActivity(myIntent);
            }
        });
    }//fine onCreate
    //---------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // super finishes this activity, and the main menu is then started explicitly.
        super.onBackPressed();
        Intent myIntent = new Intent(this, MainMenuActivity.class);
        startActivity(myIntent);
    }//fine onBackPressed
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // set the menu objects visibility
        menu.findItem(R.id.item_cambiapsw).setVisible(false);
        // Together with the change-password item hidden above and settings hidden below, only
        // back, main menu and logout are shown.
        menu.findItem(R.id.item_indietro).setVisible(true);
        menu.findItem(R.id.item_mainmenu).setVisible(true);
        menu.findItem(R.id.item_setting).setVisible(false);
        menu.findItem(R.id.item_logout).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //---------------------------------------------------------------------------------------
        //onClick del menu laterale
        //---------------------------------------------------------------------------------------
        int id = item.getItemId();
        if (id == R.id.item_logout) {
            // Logout opens the exit dialog offering app close or logout; main menu and back both
            // start the main menu.
            PopUpUscita("Cosa Vuoi Fare ?", context);
            return true;
        } else if (id == R.id.item_mainmenu) {
            Intent myIntent = new Intent(this, MainMenuActivity.class);
            startActivity(myIntent);
            return true;
        } else if (id == R.id.item_indietro) {
            Intent myIntent = new Intent(this, MainMenuActivity.class);
            startActivity(myIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }//fine onOptionsItemSelected

    //---------------------------------------------------------------------------------------------
    //scarica lista dal database
    //---------------------------------------------------------------------------------------------
    public ArrayList<AnticipoRisultati> getLista() {
        // Starts empty and is returned as is on a failed query or a null result set, so callers
        // get a list, possibly empty, never null.
        ArrayList<AnticipoRisultati> lista = new ArrayList<AnticipoRisultati>();
        // The filter is trimmed and lower-cased with the root locale, e.g. " Acqua " becomes
        // acqua, giving the pattern %acqua% in the query.
        String filtro = TXTfiltro.getText().toString().trim().toLowerCase(Locale.ROOT);
        // il filtro finisce dentro una stringa $$...$$: niente "$" per non chiuderla
        filtro = filtro.replace("$", "");
        //---------------------------------------------------------------------------------------
        //prepara query
        //---------------------------------------------------------------------------------------
        String Query = "Select \"ID\",\"Data\", \"DataTXT\",\"Sintesi_Prove\"," +
                "\"Matrice\",\"IDupdate\", \"Read\", \"IDcampione\"" +
                " From easylab.\"Lista_AnticipoRisultati\" (null," + NonLette + ",null)" +
                " where lower(\"Matrice\") ilike $$%" + filtro + "%$$" +
                " order by \"Data\" desc";
        // The query calls the Lista_AnticipoRisultati function with NonLette as its second
        // argument, keeps rows whose lower-cased Matrice contains the filter anywhere (ilike is
        // also case-insensitive), and sorts by Data newest first.
        try {
            // A null result set is treated like an empty result.
            ResultSet resultSet = psqlMgr.executeSql(Query);
            if(resultSet!=null) {
                while (resultSet.next()) {
                    AnticipoRisultati obj = new AnticipoRisultati();
                    obj.setID(resultSet.getString("ID"));
                    obj.setData(resultSet.getString("Data"));
                    obj.setDateTXT(resultSet.getString("DataTXT"));
                    obj.setSintesiProve(resultSet.getString("Sintesi_Prove"));
                    obj.setMatrice(resultSet.getString("Matrice"));
                    obj.setIDupdate(resultSet.getString("IDupdate"));
                    obj.setIDcampione(resultSet.getString("IDcampione"));
                    // getBoolean gives false for a SQL NULL, so a row with no Read value counts as
                    // unread and the adapter draws it emphasised.
                    obj.setRead(resultSet.getBoolean("Read"));
                    lista.add(obj);
                }//fine while
            }
        } catch (Exception ex) {
            // Any failure, including one midway through the rows, is only logged; rows read before
            // it stay in the returned list.
            Log.e("----->", "" + ex.getMessage());
        }
        return lista;
    }//fine getLista
    //---------------------------------------------------------------------------------------------
    //carica lista item dentro la listview
    //---------------------------------------------------------------------------------------------
    private void CaricaLista(){
        //---------------------------------------------------------------------------------------------
        //indicatore di caricamento
        //---------------------------------------------------------------------------------------------
        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        // The loader is shown at every request and hidden only by the callback of the newest one.
        progress.setVisibility(View.VISIBLE);
        //---------------------------------------------------------------------------------------------
        //raccolgo dati per la lista
        //---------------------------------------------------------------------------------------------
        // solo l'ultimo caricamento richiesto finisce nella lista
        final int Questo = ++Caricamento;
        // Example: pressing Enter and then the search button quickly gives requests 1 and 2; if
        // request 1 finishes last, its callback sees 1 != 2 and drops its rows, leaving request
        // 2's list and letting request 2 hide the loader.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                // The database call runs here on the worker thread; only the view updates are
                // posted back through runOnUiThread.
                final ArrayList<AnticipoRisultati> Nuova = getLista();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Caricamento is only changed on the UI thread, where this callback also
                        // runs, so a new request cannot slip in between this check and the list
                        // swap.
                        if (Questo != Caricamento) return;
                        Lista = Nuova;
                        // A new adapter is built for every load rather than updating the old one.
                        LSTlista.setAdapter(new AnticipoRisultatiListAdapter(context, Lista ));
                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        mThread.start();
    }
    //---------------------------------------------------------------------------------------------
    // Popup di uscita
    //---------------------------------------------------------------------------------------------
    private boolean PopUpUscita(String SMS, Context context) {
        // The builder takes the activity itself; the context parameter is used only by the logout
        // action's intents and service stop.
        AlertDialog.Builder builder = new AlertDialog.Builder(AnticipoRisultatiActivity.this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setPositiveButton("CHIUDI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this activity together with the activities below it in the
                // task.
                AnticipoRisultatiActivity.this.finishAffinity();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("LOGOUT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Logout blanks both stored password keys, stops ServiceActivity and then opens
                // the login screen, without finishing this activity.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("password", "");
                editor.putString("passwordTMP","");
                editor.commit();
                stopService(new Intent(context, ServiceActivity.class));
                Intent myIntent = new Intent(context, LoginActivity.class);
                startActivity(myIntent);
                dialog.dismiss();
            }
        });
        builder.setIcon(R.drawable.myicon1);
        // create and show the alert dialog
        AlertDialog alert = builder.create();
        alert.show();
        // Returns true in every case; the menu handler ignores it and returns its own true.
        return true;
    }//fine popupuscita
    //---------------------------------------------------------------------------------------------


}//fine activity
