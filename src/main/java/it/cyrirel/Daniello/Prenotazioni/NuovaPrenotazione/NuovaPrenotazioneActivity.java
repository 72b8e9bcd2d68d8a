/*
 * Screen for creating or editing one booking row in the easylab booking table, chosen by whether
 * the stored preference IDprenotazione is blank. onCreate builds the PostgreSQL manager from saved
 * preferences, then either loads the existing row through CaricaPrenotazione, which hands its
 * stored client to CaricaListaRDP, or loads the client list at once. Every query runs on a worker
 * thread and posts its UI work back through runOnUiThread, showing the Loader overlay meanwhile.
 * The spinner listener keeps IDcliente_rdp current, and SalvaRecord inserts or updates from it and
 * the text fields, writes a log entry, and returns to the bookings screen on success.
 */
package it.cyrirel.Daniello.Prenotazioni.NuovaPrenotazione;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import it.cyrirel.Daniello.LoginActivity;
import it.cyrirel.Daniello.MainMenuActivity;
import it.cyrirel.Daniello.MyFuntion;
import it.cyrirel.Daniello.PSQLmanager;
import it.cyrirel.Daniello.Prenotazioni.PrenotazioniActivity;
import it.cyrirel.Daniello.R;
import it.cyrirel.Daniello.ServiceActivity;

import java.sql.ResultSet;
import java.util.ArrayList;

public class NuovaPrenotazioneActivity extends AppCompatActivity {
    private PSQLmanager psqlMgr;
    public SharedPreferences prefs;
    private String Deviazione="";
    private boolean Connected = false;
    /**
     * Replaced wholesale by each CaricaListaRDP run rather than appended to.
     */
    private ArrayList<ItemSpinner> Lista = new ArrayList<ItemSpinner>();
    private SQLiteDatabase MyDb;
    private Context context;
    private String IDcliente = "";
    /**
     * Set only by the spinner listener; stays empty until the loaded list fires a selection, and
     * the save button refuses to save while it is empty.
     */
    private String IDcliente_rdp ="";
    /**
     * Written by getLista on the worker thread and read on the UI thread after the list is posted,
     * so it holds the index of the last row flagged Selected; if no row is flagged it keeps its
     * previous value, 0 at start.
     */
    private int  spinner_position= 0;
    private String IDazienda = "";
    private String IDprenotazione = "";
    /**
     * Screen that cancel, back, the menu's back item and a successful save all return to.
     */
    private Class ActivityPre = PrenotazioniActivity.class;
    private Class ActivityPost = null;
    private ListView LSTlista;

    Spinner FNDrdp = null;
    EditText TXTdescrizione = null;
    EditText TXTquantita = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuovaprenotazione);
        prefs = getSharedPreferences("BaseProject", MODE_PRIVATE);
        context= this;
        final String MyUsername = prefs.getString("username", "");
        final String MyPassword = prefs.getString("passwordTMP", "");
        final String MyHost = prefs.getString("host", "");
        final String Port = prefs.getString("porta", "");
        final String MyDatabase = prefs.getString("database", "");
        // Default "0" lets the ID be concatenated straight into SQL without producing an empty
        // operand.
        IDcliente = prefs.getString("IDcliente","0");
        IDazienda = prefs.getString("IDazienda","0");
        IDprenotazione = prefs.getString("IDprenotazione","");
        psqlMgr = new PSQLmanager();
        psqlMgr.setUsername(MyUsername);
        psqlMgr.setPassword(MyPassword);
        psqlMgr.setDatabase(MyDatabase);
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);
        // il controllo della connessione gira fuori dal thread dell'interfaccia
        new Thread() {
            @Override
            public void run() {
                if (!psqlMgr.isLogged()) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }.start();

        FNDrdp = (Spinner) findViewById(R.id.FNDrdp);
        TXTdescrizione = (EditText) findViewById(R.id.TXTdescrizione);
        TXTquantita = (EditText) findViewById(R.id.TXTquantita);


        FNDrdp.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The cast assumes the adapter set in CaricaListaRDP supplies ItemSpinner
                        // objects.
                        ItemSpinner clickedItem = (ItemSpinner) parent.getItemAtPosition(position);
                        IDcliente_rdp = clickedItem.getID();

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        RelativeLayout BTNsalva = (RelativeLayout) findViewById(R.id.CMDsalva);
        BTNsalva.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // Blank or whitespace-only description, or no client picked, shows the warning
               // instead of saving; quantity is not checked here because SalvaRecord defaults it.
               if (TXTdescrizione.getText().toString().trim().equals("") || IDcliente_rdp.equals("")){
                MyFuntion.PopUpExt(context,"Attenzione!!!\n\nInserire i Dati Prima di Salvare",false,1);
               } else {
                   SalvaRecord();
               }
            }
        });

        RelativeLayout BTNannulla = (RelativeLayout) findViewById(R.id.CMDannulla);
        BTNannulla.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityPre);
                startActivity(intent);
            }
        });


        // Non-blank ID means edit mode: the row is read first so its client can be preselected;
        // otherwise the billing client ID IDcliente is used as the preselection key.
        if (!IDprenotazione.trim().equals("")){
            CaricaPrenotazione();
        } else {
            CaricaListaRDP(IDcliente);
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the bookings screen is started explicitly.
        super.onBackPressed();
        Intent intent = new Intent(this, ActivityPre);
        startActivity(intent);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Password change and settings are hidden on this screen; back, main menu and logout stay
        // visible.
        menu.findItem(R.id.item_cambiapsw).setVisible(false);
        menu.findItem(R.id.item_indietro).setVisible(true);
        menu.findItem(R.id.item_mainmenu).setVisible(true);
        menu.findItem(R.id.item_setting).setVisible(false);
        menu.findItem(R.id.item_logout).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.general_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_logout) {
            PopUpUscita("Cosa Vuoi Fare ?", context);
            return true;
        }
        if (id == R.id.item_mainmenu) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.item_indietro) {
            Intent intent = new Intent(this, ActivityPre);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs getLista off the UI thread, then installs a fresh adapter and restores the selection
     * computed during loading. IDselect is the client ID that the query flags as Selected.
     */
    private void CaricaListaRDP(final String IDselect){
        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        progress.setVisibility(View.VISIBLE);
        final Thread mThread = new Thread() {
            @Override
            public void run() {
                Lista = getLista(IDselect);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FNDrdp.setAdapter(new ItemSpinnerAdapter(context,Lista));
                        // Guarded because setSelection on an empty spinner has no row to select;
                        // with an empty list IDcliente_rdp stays as it was.
                        if (!Lista.isEmpty()) {
                            FNDrdp.setSelection( spinner_position);
                        }
                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };

        mThread.start();
    }

    private void CaricaPrenotazione() {
        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        // Defaults are description "", client "0" and quantity "", so a failed or empty lookup
        // still yields blank fields and a list loaded with "0" as the preselection key.
        final String [] result =  new String[]{"","0",""};

        progress.setVisibility(View.VISIBLE);
        final Thread mThread = new Thread() {
            @Override
            public void run() {
                // IDprenotazione is inserted unquoted, so it must be a bare numeric ID.
                String Query = "Select \"IDcliente_rdp\",\"Descrizione\",\"Quantita\"  From easylab.\"Tabella_Prenotazioni_Accettazioni\" where \"ID\" = " + IDprenotazione;
                ResultSet resultSet;
                try {
                    resultSet = psqlMgr.executeSql(Query);
                    if (resultSet != null) {
                        // If several rows came back, the last one read wins.
                        while (resultSet.next()) {
                            // Array slots follow the order description, client, quantity, not the
                            // column order of the SELECT.
                            result[0] = resultSet.getString("Descrizione");
                            result[1]= resultSet.getString("IDcliente_rdp");
                            result[2] = resultSet.getString("Quantita");
                        }
                    }

                } catch (Exception ex) {
                    Log.e("----->", "" + ex.getMessage());
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TXTdescrizione.setText(result[0]);
                        TXTquantita.setText(result[2]);
                        progress.setVisibility(View.INVISIBLE);
                        // The list is loaded only after the row is read, so the stored client can
                        // be flagged as the selection.
                        CaricaListaRDP(result[1]);
                    }
                });

            }
        };

        mThread.start();
    }


    /**
     * Reads quantity on the UI thread, then performs an INSERT when IDprenotazione is blank or an
     * UPDATE otherwise, followed by an APP_InsertLog call; Salvato carries the outcome back to the
     * UI thread.
     */
    private void SalvaRecord() {

        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        String qnt = String.valueOf(TXTquantita.getText());
        // An empty quantity is stored as "0" instead of an empty string.
        if (qnt.trim().equals("")) qnt = "0";
        final String qnta = qnt;
        final boolean[] Salvato = {false};
        progress.setVisibility(View.VISIBLE);
        final Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    if (IDprenotazione.trim().equals("")){
                       String myid = "";
                       String Query = "insert into easylab.\"Tabella_Prenotazioni_Accettazioni\" (\"Data_Ora_Ins\",\"IDcliente_fatt\",\"IDcliente_rdp\",\"Descrizione\",\"Quantita\") " +
                               "Values (to_char(now(),'dd/mm/yyyy hh24:mi:ss')::timestamp without time zone," + IDcliente +"," + IDcliente_rdp + "," + quoteLiteral(TXTdescrizione.getText().toString()) + "," + quoteLiteral(qnta) + ") Returning \"ID\" ";
                       ResultSet resultSet = psqlMgr.executeSql(Query);
                       if (resultSet != null) {
                            while (resultSet.next()) {
                                myid = resultSet.getString("ID");
                            }
                        }
                       // The log entry and the success flag depend on a returned ID. Salvato is
                       // set only after the log query returns, so an exception there leaves the
                       // save reported as failed.
                       if (!myid.trim().equals("")){
                           // Action code 1 marks a creation in the log call; the update branch
                           // uses 2.
                           String Query1 = "Select * From \"APP_InsertLog\" ('easylab.\"Tabella_Prenotazioni_Accettazioni\"'," +  myid + ",1,'Creazione da App Daniello');";
                           psqlMgr.executeSql(Query1);
                           Salvato[0] = true;
                       }
                    } else {
                        String Query = "Update easylab.\"Tabella_Prenotazioni_Accettazioni\" set \"Descrizione\" = " + quoteLiteral(TXTdescrizione.getText().toString()) + ",\"Quantita\" = " + quoteLiteral(qnta) +",\"IDcliente_rdp\" = "+ IDcliente_rdp
                                + " where \"ID\" = " + IDprenotazione + " Returning \"ID\"";
                        ResultSet resultSet = psqlMgr.executeSql(Query);
                        // Success here means the UPDATE returned at least one row, that is, a row
                        // with this ID existed.
                        Salvato[0] = resultSet != null && resultSet.next();
                        // The modification log is written whether or not the update matched a row.
                        Query = "Select * From \"APP_InsertLog\" ('easylab.\"Tabella_Prenotazioni_Accettazioni\"'," +  IDprenotazione + ",2,'Modifica da App Daniello');";
                        psqlMgr.executeSql(Query);
                    }
                } catch (Exception ex) {
                    Log.e("----->", "" + ex.getMessage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.INVISIBLE);
                        // On failure the user stays on this screen with the form intact; only
                        // success navigates away.
                        if (!Salvato[0]) {
                            MyFuntion.PopUpExt(context,"Attenzione!!!\n\nSalvataggio Non Riuscito",false,1);
                            return;
                        }
                        Intent intent = new Intent(context, ActivityPre);
                        startActivity(intent);
                    }
                });

            }
        };

        mThread.start();

    }

    // Escaped PostgreSQL string literal for user-entered text
    private static String quoteLiteral(String value) {
        return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }


    /**
     * Offers two exits and returns true whatever button is pressed.
     */
    private boolean PopUpUscita(String SMS, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setPositiveButton("CHIUDI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closes this activity and every one below it in the same task.
                finishAffinity();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("LOGOUT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("password", "");
                editor.putString("passwordTMP", "");
                // commit writes the cleared passwords synchronously, before the login screen
                // starts.
                editor.commit();
                stopService(new Intent(context, ServiceActivity.class));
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
     * Builds the spinner rows from Lista_Clienti_RDP(null,null), recording in spinner_position the
     * index of the row whose ID equals IDselect. Any query error is logged and whatever rows were
     * read so far are returned.
     */
    public ArrayList<ItemSpinner> getLista(String IDselect) {
        int i = 0;
        ArrayList<ItemSpinner> lista = new ArrayList<>();
        String Query = "Select \"IDclienteRDP\",\"ClienteRDP\",\"Comune\", " +
                "       Case when \"IDclienteRDP\" = " + IDselect + " then true else false end \"Selected\" From easylab.\"Lista_Clienti_RDP\" (null,null)";
        ResultSet resultSet;
        try {
            resultSet = psqlMgr.executeSql(Query);
            if (resultSet != null) {
                while (resultSet.next()) {
                    ItemSpinner obj = new ItemSpinner();
                    obj.setID(resultSet.getString("IDclienteRDP"));
                    obj.setDescrizione(resultSet.getString("ClienteRDP"));
                    // If several rows match, the last index is kept.
                    if (resultSet.getBoolean("Selected")){
                        spinner_position = i;
                    }
                    lista.add(obj);
                    i++;
                }
            }
        } catch (Exception ex) {
            Log.e("----->", "" + ex.getMessage());
        }
        return lista;
    }


    /**
     * Returns the last position whose item ID equals myString, or -1 if none matches or the
     * spinner is empty.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            ItemSpinner object = (ItemSpinner) spinner.getItemAtPosition(i);
            if (object.getID().equals(myString)) {
                index = i;
            }
        }
        return index;
    }


}
