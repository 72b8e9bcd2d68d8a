/*
 * Shows the detail of one sample's results. It reads the connection settings and the selected
 * sample id from the "BaseProject" preferences, runs two database queries on a worker thread, then
 * fills the header labels and two lists on the UI thread. getLista builds the residue rows and
 * also writes two shared fields, Show and InfoBox, which CaricaLista reads afterwards; so getLista
 * must run before the UI step uses them. getLista2 builds the second list, which is shown only
 * when it has rows and Show is true. The menu items and the back key move between screens by
 * starting new activities, and the logout item opens a dialog that either closes the task or
 * clears the stored passwords and returns to login.
 */
package it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiDett;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiActivity;
import it.cyrirel.Daniello.LoginActivity;
import it.cyrirel.Daniello.MainMenuActivity;
import it.cyrirel.Daniello.MyFuntion;
import it.cyrirel.Daniello.PSQLmanager;
import it.cyrirel.Daniello.R;
import it.cyrirel.Daniello.ServiceActivity;

import java.sql.ResultSet;
import java.util.ArrayList;

public class AnticipoRisultatiDettActivity extends AppCompatActivity {

    private Context context;
    public SharedPreferences prefs;
    private String Deviazione = "";
    //Dichiarazione Variabili per DB
    private PSQLmanager psqlMgr;
    private ListView LSTlista,LSTlista2;
    private SQLiteDatabase MyDb;
    /**
     * Target for both the back key and the "indietro" menu item; a new instance of it is started
     * each time instead of relying only on the back stack.
     */
    private Class ActivityPre = AnticipoRisultatiActivity.class;
    private boolean Connected = false;
    TextView TXTAccNum,TXTDataAcc,TXTCommittente,TXTMatrice,TXTProd,
            TXTAnalisi,TXTNResidui,TXTlastupdate,TXTrdp,TXTlotto,LBLinfobox;
    /**
     * Written by getLista on the worker thread and read later in the UI Runnable; it stays null
     * until CaricaLista resets it to false before the queries run.
     */
    private Boolean Show;

    /**
     * Both lists are replaced wholesale by the query results in CaricaLista; the initial empty
     * lists only matter before loading finishes.
     */
    private ArrayList<Residui> Lista = new ArrayList<Residui>();
    private ArrayList<ResiduiGDO> Lista2 = new ArrayList<ResiduiGDO>();
    private String IDcliente = "";
    private String IDazienda = "";
    /**
     * Filled from the MessaggioRDP query; each row overwrites it, so when there are several rows
     * only the last row's text is kept.
     */
    private String InfoBox = "";
    private Boolean NonLette = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anticiporisultati_dettagli);
        // Missing keys fall back to an empty string, or to "0" for the two ids.
        prefs = getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
        context=this;

        String MyUsername = prefs.getString("username", "");
        String MyPassword = prefs.getString("passwordTMP", "");
        String MyHost = prefs.getString("host", "");
        String Port = prefs.getString("porta", "");
        String MyDatabase = prefs.getString("database", "");
        IDcliente  = prefs.getString("IDcliente", "0");
        IDazienda  = prefs.getString("IDazienda", "0");

        psqlMgr = new PSQLmanager();
        psqlMgr.setUsername(MyUsername);
        psqlMgr.setPassword(MyPassword);
        psqlMgr.setDatabase(MyDatabase);
        // The port is stored as text in the preferences and converted to a number before the
        // manager uses it.
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);

        // il controllo della connessione gira fuori dal thread dell'interfaccia
        new Thread() {
            @Override
            public void run() {
                if(psqlMgr.isLogged()==false){
                    Intent MyIntent = new Intent(context, LoginActivity.class);
                    startActivity(MyIntent);
                }
            }
        }.start();

        TXTAccNum = (TextView) findViewById(R.id.TXTaccnum);
        TXTDataAcc = (TextView) findViewById(R.id.TXTdata);
        TXTCommittente = (TextView) findViewById(R.id.TXTcommittente);
        TXTMatrice = (TextView) findViewById(R.id.TXTmatrice);
        TXTProd = (TextView) findViewById(R.id.TXTproduttore);
        TXTAnalisi = (TextView) findViewById(R.id.TXTanalisi);
        TXTNResidui = (TextView) findViewById(R.id.TXTnumresidui);
        TXTlotto = (TextView) findViewById(R.id.TXTlotto);
        TXTlastupdate = (TextView) findViewById(R.id.TXTlastupdate);
        TXTrdp = (TextView) findViewById(R.id.TXTrdp);
        LBLinfobox = (TextView) findViewById(R.id.LBLinfo);

        LSTlista =(ListView) findViewById(R.id.LSTlista);
        LSTlista2 =(ListView) findViewById(R.id.LSTlista2);

        // Loading starts before the click listeners are attached; both listeners have empty
        // bodies, so tapping a row in either list does nothing.
        CaricaLista();

        LSTlista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

            }
        });

        LSTlista2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

            }
        });

    }

    //------------------------------------------------------------------------------

    @Override
    public void onBackPressed(){
        // super.onBackPressed finishes this screen, and then a fresh ActivityPre is started.
        super.onBackPressed();
        Intent MyIntent = new Intent(AnticipoRisultatiDettActivity.this, ActivityPre);
        startActivity(MyIntent);
    }

    //------------------------------------------------------------------------------

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // This screen hides the password change and settings entries and shows back, main menu and
        // logout.
        menu.findItem(R.id.item_cambiapsw).setVisible(false);
        menu.findItem(R.id.item_indietro).setVisible(true);
        menu.findItem(R.id.item_mainmenu).setVisible(true);
        menu.findItem(R.id.item_setting).setVisible(false);
        menu.findItem(R.id.item_logout).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    //------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true lets the inflated general_menu be displayed; onPrepareOptionsMenu then
        // adjusts which of its items are visible.
        getMenuInflater().inflate(R.menu.general_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    //------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.item_logout) {
            // Logout does not act at once; it opens a dialog whose buttons decide between closing
            // the app and logging out.
            PopUpUscita("Cosa Vuoi Fare ?",context);
            return true;
        }

        if (id == R.id.item_mainmenu) {
            Intent MyIntent = new Intent(AnticipoRisultatiDettActivity.this, MainMenuActivity.class);
            startActivity(MyIntent);
            return true;
        }

        if (id == R.id.item_indietro) {
            // Same destination as the back key, but this activity is not finished here, so it
            // stays on the stack below the new one.
            Intent MyIntent = new Intent(AnticipoRisultatiDettActivity.this, ActivityPre);
            startActivity(MyIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //------------------------------------------------------------------------------
    // Functions
    //------------------------------------------------------------------------------

    private void CaricaLista(){
        // Avvio Progressbar

        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        // The loader overlay stays visible until the UI Runnable hides it once both queries have
        // finished.
        progress.setVisibility(View.VISIBLE);

        Thread mThread = new Thread(){
            @Override
            public void run(){

                // Reset first because getLista can only set it to true; without the reset, a value
                // left over from an earlier load could show the second list wrongly.
                Show = false;
                Lista = getLista();
                // The two queries run one after the other on this worker thread, and getLista goes
                // first because it sets Show and InfoBox, which the UI step below reads.
                Lista2 = getLista2();

                // Views may only be touched on the UI thread, so all adapter and label updates are
                // posted here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter is set even for an empty list, in which case the list simply
                        // shows no rows.
                        LSTlista.setAdapter(new ResiduiListAdapter(context, Lista));

                        // Example: two GDO rows, but every Princ_Conforme value is blank, so Show
                        // stays false; the second list and its label are then set to GONE and take
                        // up no space.
                        if(!Lista2.isEmpty() && Show==true){
                            LSTlista2.setAdapter(new ResiduiGDOListAdapter(context, Lista2));
                        }else{
                            LSTlista2.setVisibility(View.GONE);
                            TextView LBLlst2 = (TextView) findViewById(R.id.LBLlista2);
                            LBLlst2.setVisibility(View.GONE);
                        }

                        // The header labels take their values from the first row only; when the
                        // query returns no rows they keep whatever the layout defines.
                        if(!Lista.isEmpty()) {
                            TXTAccNum.setText(Lista.get(0).getAcc_Num());
                            TXTDataAcc.setText(Lista.get(0).getDataInCampioneTXT());
                            TXTCommittente.setText(Lista.get(0).getCommittente());
                            TXTMatrice.setText(Lista.get(0).getMatrice());
                            TXTProd.setText(Lista.get(0).getProduttore());
                            TXTAnalisi.setText(Lista.get(0).getAnalisiRichiesta());
                            TXTlotto.setText(Lista.get(0).getLotto());
                            TXTNResidui.setText(Lista.get(0).getNumeroResidui());
                            TXTlastupdate.setText(Lista.get(0).getLastUpdate());
                            TXTrdp.setText(Lista.get(0).getRDP());
                        }

                        // Stampa InfoBox

                        if (InfoBox.trim().equals("")==false){
                            LBLinfobox.setText(InfoBox);
                        }

                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        mThread.start();
    }

    //------------------------------------------------------------------------------

    public ArrayList<Residui> getLista() {

        // Returns the rows of the sample detail function for the stored IDcampione, plus two side
        // effects: Show becomes true if any row has a non-blank Princ_Conforme value, and InfoBox
        // gets the MessaggioRDP text. On an exception it returns the rows gathered so far.
        ArrayList<Residui> Result = new ArrayList<Residui>();
        String IDanalisi = prefs.getString("IDanalisi", "0");
        String IDdet = prefs.getString("IDupdate", "0");
        // The sample id is inserted into the SQL text as it is; when no id is stored, the call
        // becomes "…Dettagli(0)".
        String IDcampione = prefs.getString("IDcampione", "0");
        // LOQ is rounded to two decimals and converted to text, so 0.0123 becomes "0.01". A null
        // LOQ or UM comes back as an empty string instead of null.
        String Query =
                "Select \"Acc_Num\",\"Data_Ingr_Camp\",\"DataTXT\",\"Committente\",\"Matrice\", \"Produttore\",\"Analisi_Richiesta\",\n" +
                        "\"Lotto\",\"Gruppo\",\"Serra\",\"Tunnel\",\"GGN\",\"Origine\",\"Raccolto\",\"Cod_Az_Bio\",\"GDO\",\"Foglio\",\"Particella\",\"Luogo_Prelievo\",\n" +
                        "\"Azienda_Campionamento\",\"Num_Residui\",\"Principio_Attivo\",\"Esito\",\"Lim_Norm\",\"Princ_Conforme\",\"Residuo_Perc\",\"IDdett\", \"Colore\", \n " +
                        "\"RDP\",\"UltimoAggiornamento\",coalesce(round(\"LOQ\"::numeric,2)::text,'') \"LOQ\",coalesce(\"UM\",'') \"UM\"  \n"+
                "From easylab.\"Lista_AnticipoRisultati_Dettagli\"(" + IDcampione + ")";
        try {
            ResultSet resultSet = psqlMgr.executeSql(Query);
            // A null result set is treated as having no rows, and the message query below still
            // runs.
            if (resultSet != null) {
                while (resultSet.next()) {
                    Residui res = new Residui();
                    res.setAcc_Num(resultSet.getString("Acc_Num"));
                    res.setDataInCampione(resultSet.getString("Data_Ingr_Camp"));
                    res.setDataInCampioneTXT(resultSet.getString("DataTXT"));
                    res.setCommittente(resultSet.getString("Committente"));
                    res.setProduttore(resultSet.getString("Produttore"));
                    res.setAnalisiRichiesta(resultSet.getString("Analisi_Richiesta"));
                    res.setLotto(resultSet.getString("Lotto"));
                    res.setGruppo(resultSet.getString("Gruppo"));
                    res.setSerra(resultSet.getString("Serra"));
                    res.setTunnel(resultSet.getString("Tunnel"));
                    res.setGGN(resultSet.getString("GGN"));
                    res.setOrigine(resultSet.getString("Origine"));
                    res.setRaccolto(resultSet.getString("Raccolto"));
                    res.setCodAzBio(resultSet.getString("Cod_Az_Bio"));
                    res.setGDO(resultSet.getString("GDO"));
                    res.setFoglio(resultSet.getString("Foglio"));
                    res.setParticella(resultSet.getString("Particella"));
                    res.setLuogoPrelievo(resultSet.getString("Luogo_Prelievo"));
                    res.setAziendaCampionatrice(resultSet.getString("Azienda_Campionamento"));
                    res.setNumeroResidui(resultSet.getString("Num_Residui"));
                    res.setPrincipioAttivo(resultSet.getString("Principio_Attivo"));
                    res.setEsito(resultSet.getString("Esito"));
                    res.setLimNorm(resultSet.getString("Lim_Norm"));
                    res.setPrincConf(resultSet.getString("Princ_Conforme"));
                    res.setResiduoPerc(resultSet.getString("Residuo_Perc"));
                    res.setIDdett(resultSet.getString("IDdett"));
                    res.setMatrice(resultSet.getString("Matrice"));
                    res.setColore(resultSet.getString("Colore"));
                    res.setLastUpdate(resultSet.getString("UltimoAggiornamento"));
                    res.setRDP(resultSet.getString("RDP"));
                    res.setLOQ(resultSet.getString("LOQ"));
                    res.setUM(resultSet.getString("UM"));

                    // If Princ_Conforme is SQL NULL, trim throws; the catch below then ends the
                    // loop, skips the message query, and only the rows added before that point are
                    // returned.
                    if (resultSet.getString("Princ_Conforme").trim().equals("")==false){
                        Show=true;
                    }
                    Result.add(res);
                } // End While
            }
            // The message query reuses the same sample id, and its result goes to InfoBox rather
            // than into the returned list.
            Query = "Select \"MessaggioRDP\" from app.\"MessaggioRDP\" ("+IDcampione+")";
            ResultSet resultSet1  = psqlMgr.executeSql(Query);
            if (resultSet1 != null) {
                while (resultSet1.next()){
                    InfoBox = resultSet1.getString("MessaggioRDP");
                }
            }
        }catch (Exception ex){
            // The exception is only logged, with the tag "----->"; appending "" turns a null
            // message into the text "null".
            Log.e("----->", ex.getMessage() + "");
        }
        return Result;
    }

    //------------------------------------------------------------------------------

    public ArrayList<ResiduiGDO> getLista2(){
        // Builds the rows for the second list from the conformity function for the stored
        // IDcampione; the five trailing arguments are passed as SQL NULL.
        ArrayList<ResiduiGDO> Result = new ArrayList<ResiduiGDO>();
        String IDanalisi = prefs.getString("IDanalisi", "0");
        String IDdett = prefs.getString("IDupdate", "0");
        String IDcampione = prefs.getString("IDcampione", "0");
        // A missing numeric or conformity value comes back as "--" and a missing date as ""; the
        // date is also formatted as dd/mm/yyyy into DataIngCamp, while Data_Ingr_Camp keeps the
        // raw value.
        String Query =
                "Select \t\"Acc_Num\"\n" +
                        "\t,\"Data_Ingr_Camp\"\n" +
                        "\t,coalesce(to_char(\"Data_Ingr_Camp\",'dd/mm/yyyy'),'') \"DataIngCamp\"\n" +
                        "\t,\"Committente\"\n" +
                        "\t,coalesce(\"Matrice\",'') \"Matrice\"\n" +
                        "\t,coalesce(\"GDO\",'') \"GDO\"\n" +
                        "\t,coalesce(\"Riduz_LMR\"::text ,'--') \"Riduz_LMR\"\n" +
                        "\t,coalesce(\"Somma_Amm\"::text ,'--') \"Somma_Amm\"\n" +
                        "\t,coalesce(\"Max_Res\"::text ,'--') \"Max_Res\"\n" +
                        "\t,coalesce(\"Res_Tot\"::text ,'--') \"Res_Tot\"\n" +
                        "\t,coalesce(\"Conf_Norm\",'--') \"Conf_Norm\"\n" +
                        "\t,coalesce(\"Conf_Gdo\",'--') \"Conf_Gdo\"\n" +
                        "\t,coalesce(\"Colore\",'--') \"Colore\" \n" +
                        "From easylab.\"Conformita_Gdo\" (" + IDcampione + ",NULL,NULL,NULL,NULL,NULL)";
        try {
            ResultSet resultSet = psqlMgr.executeSql(Query);
            if (resultSet != null) {
                while (resultSet.next()) {

                    ResiduiGDO res = new ResiduiGDO();

                    res.setAcc_Num(resultSet.getString("Acc_Num"));
                    res.setDataInCampione(resultSet.getString("Data_Ingr_Camp"));
                    res.setDataInCampioneTXT(resultSet.getString("DataIngCamp"));
                    res.setCommittente(resultSet.getString("Committente"));
                    res.setMatrice(resultSet.getString("Matrice"));
                    res.setGDO(resultSet.getString("GDO"));
                    res.setRiduz_LMR(resultSet.getString("Riduz_LMR"));
                    res.setSomma_Amm(resultSet.getString("Somma_Amm"));
                    res.setMax_Res(resultSet.getString("Max_Res"));
                    res.setRes_Tot(resultSet.getString("Res_Tot"));
                    res.setConf_Norm(resultSet.getString("Conf_Norm"));
                    res.setConf_Gdo(resultSet.getString("Conf_Gdo"));
                    res.setColore(resultSet.getString("Colore"));
                    Result.add(res);
                } // End While
            }
        }catch (Exception ex){
            // As in getLista, a failure is only logged, and the rows read before it are still
            // returned.
            Log.e("----->", ex.getMessage() + "");
        }
        return Result;
    }

    //------------------------------------------------------------------------------

    private boolean PopUpUscita(String SMS,Context context){
        // Shows SMS as the message; the context parameter is used only to build the intents. The
        // method always returns true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setPositiveButton("CHIUDI",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finishAffinity closes this activity and every activity below it in the
                        // same task.
                        finishAffinity();
                        dialog.dismiss();
                    }
                });

        builder.setNeutralButton("LOGOUT",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // commit writes both cleared passwords before the service is stopped and
                        // the login screen is started; this activity itself is not finished.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("password", "");
                        editor.putString("passwordTMP", "");
                        editor.commit();
                        Intent LoopAvvio = new Intent(context, ServiceActivity.class);
                        stopService(LoopAvvio);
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

}
