/*
 * Shows the main menu after login. It rebuilds a PSQLmanager from the username, the sent password
 * ("passwordTMP"), host, port and database that LoginActivity stored, and keeps the local SQLite
 * file TamponeDB.db open for the activity's lifetime. A worker thread checks the login and the
 * password expiry, and the UI thread then acts on the results. A failed login opens LoginActivity.
 * An expiring password, or an IDcliente of "0", shows a popup and leaves the tiles without
 * handlers; otherwise each tile is wired to its activity or to a not-yet-active notice. The
 * options menu offers logout or close, and password change.
 */
package it.cyrirel.Daniello;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiActivity;
import it.cyrirel.Daniello.Prenotazioni.PrenotazioniActivity;

import java.sql.ResultSet;

public class MainMenuActivity extends AppCompatActivity
{
    /**
     * Configured in onCreate and then used by ScadenzaPassword on the worker thread.
     */
    public PSQLmanager psqlMgr;
    
    public SharedPreferences prefs;
    
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private SQLiteDatabase MyDb;
    private Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);
        // Permits every operation on the main thread, network included.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        prefs = getSharedPreferences("BaseProject", MODE_PRIVATE);
        String MyUsername = prefs.getString("username", "");
        String MyPassword = prefs.getString("passwordTMP", "");
        String MyHost = prefs.getString("host", "");
        String Port = prefs.getString("porta", "");
        String MyDatabase = prefs.getString("database", "");
        // Opens the file, or creates it if absent; the setting menu item exports this same file.
        MyDb = openOrCreateDatabase("TamponeDB.db", MODE_PRIVATE, null);

        context = this;

        psqlMgr = new PSQLmanager();
        psqlMgr.setUsername(MyUsername);
        psqlMgr.setPassword(MyPassword);
        psqlMgr.setDatabase(MyDatabase);
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);

        // i controlli sul server girano fuori dal thread dell'interfaccia
        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        progress.setVisibility(View.VISIBLE);
        new Thread()
        {
            @Override
            public void run()
            {
                // isLogged and ScadenzaPassword both talk to the server, so they run here and only
                // their results cross to the UI thread.
                final boolean Logged = psqlMgr.isLogged();
                final boolean Scadenza = ScadenzaPassword(MyUsername);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progress.setVisibility(View.INVISIBLE);
                        // A failed login check opens LoginActivity on top of this one.
                        if (!Logged)
                        {
                            Intent intent = new Intent(MainMenuActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        // controllo scadenza password
                        if (Scadenza)
                        {
                            // scadenza tra meno di 15gg
                            MyFuntion.PopUpExt(context,"ATTENZIONE!!!\nPassword in scadenza tra meno di 15gg\nCambiarla per continuare ad usare l'App", true ,1);
                            // Returning here leaves every tile without a click handler.
                            return;
                        }

                        // Written by LoginActivity.PopolaVariabiliAmbiente. "0" means no company
                        // link and is also the result when the key is missing.
                        String IDcliente = prefs.getString("IDcliente", "0");
                        if(IDcliente.equals("0"))
                        {
                            MyFuntion.PopUpExt(context,"ATTENZIONE!!!\nL'utente non è collegato a nessun azienda", false ,1);
                            return;
                        }
                        // creo l' evento del command 1
                        RelativeLayout CMD1 = (RelativeLayout) findViewById(R.id.CMD1);
                        CMD1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Clears the shared "Filtro" key before each open, and passes
                                // Notifica as false to the results screen.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Filtro", "");
                                editor.commit();
                                Intent intent = new Intent(context, AnticipoRisultatiActivity.class);
                                intent.putExtra("Notifica", false);
                                startActivity(intent);
                            }
                        });

                        // creo l' evento del command 21
                        RelativeLayout CMD21 = (RelativeLayout) findViewById(R.id.CMD21);
                        // CMD21, CMD22 and CMD4 only show the not-yet-active popup.
                        CMD21.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                MyFuntion.PopUpExt(context, "Area Non Ancora Attiva", true, 1);
                            }
                        });

                        // creo l' evento del command 22
                        RelativeLayout CMD22 = (RelativeLayout) findViewById(R.id.CMD22);
                        CMD22.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                MyFuntion.PopUpExt(context, "Area Non Ancora Attiva", true, 1);
                            }
                        });

                        // creo l' evento del command 3
                        RelativeLayout CMD3 = (RelativeLayout) findViewById(R.id.CMD3);
                        CMD3.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Filtro", "");
                                editor.commit();
                                Intent intent = new Intent(context, PrenotazioniActivity.class);
                                startActivity(intent);
                            }
                        });

                        // creo l' evento del command 4
                        RelativeLayout CMD4 = (RelativeLayout) findViewById(R.id.CMD4);
                        CMD4.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                MyFuntion.PopUpExt(context,"Area Non Ancora Attiva", true ,1);
                            }
                        });
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the database opened in onCreate.
        MyDb.close();
    }

    // il tasto back chiude tutte le activity dell' app
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one in the task, so the
        // LoginActivity left underneath does not reappear.
        finishAffinity();
    }

    // METODO PER GENERARE IL MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.general_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    // Metodo chiamato prima di mostrare il menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Only logout and password change stay visible here.
        menu.findItem(R.id.item_mainmenu).setVisible(false);
        menu.findItem(R.id.item_indietro).setVisible(false);
        menu.findItem(R.id.item_setting).setVisible(false);

        menu.findItem(R.id.item_logout).setVisible(true);
        menu.findItem(R.id.item_cambiapsw).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_logout)
        {
            PopUpUscita("Cosa Vuoi Fare ?", context);
            return true;
        }
        else if (id == R.id.item_cambiapsw)
        {
            Intent intent = new Intent(this, CambiaPasswordActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.item_setting)
        {
            try
            {
                // Exports TamponeDB.db through MyFuntion. Any exception becomes a generic toast
                // instead of a crash.
                MyFuntion.exportDB("TamponeDB.db",context);
            }
            catch (Exception ex)
            {
                Toast.makeText(context, "---- ERRORE GENERALE ----", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * CHIUDI closes every activity but keeps the stored passwords, so a remembered login still
     * happens on the next launch. LOGOUT blanks both passwords so LoginActivity will not log in by
     * itself, stops the service and opens LoginActivity. The context parameter shadows the field
     * of the same name.
     */
    private boolean PopUpUscita(String SMS , final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);

        builder.setPositiveButton("CHIUDI",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finishAffinity();
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("LOGOUT",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("password", "");
                editor.putString("passwordTMP", "");

                editor.commit();

                stopService(new Intent(context, ServiceActivity.class));
                Intent intent = new Intent(MainMenuActivity.this, LoginActivity.class);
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
     * Returns true when the user's password expires within 15 days. A null result, no rows or any
     * error returns false, so the menu carries on.
     */
    private boolean ScadenzaPassword(String Username)
    {
        Boolean Risposta = false;
        try
        {
            // raddoppio gli apici per usare il nome dentro la query
            String UsernameSql = Username == null ? null : Username.replace("'", "''");
            String QueryP = "";
            QueryP += "Select * From\n";
            // First branch: Scad is true when the latest Scadenza in the password table falls
            // before today plus 15 days. For example, a date 10 days ahead gives true and one 20
            // days ahead gives false.
            QueryP += "(   Select 1 \"ord\", max(\"Scadenza\") < current_date + 15 \"Scad\" ,  max(\"Scadenza\"),\"User\" From \"Tabella_Gestione_Password\"\n";
            QueryP += "    where \"User\" = '" + UsernameSql + "'\n";
            QueryP += "    group by \"User\"\n";
            QueryP += "\n";
            QueryP += "union all\n";
            QueryP += "\n";
            // Second branch: the role's own expiry from pg_roles, skipping roles whose validity is
            // 'infinity'.
            QueryP += "    SELECT 2, rolvaliduntil < current_date + 15,rolvaliduntil,rolname FROM pg_roles\n";
            QueryP += "    where rolvaliduntil <> 'infinity' \n";
            QueryP += "    and rolname = '" + UsernameSql + "'\n";
            QueryP += ") tb1 \n";
            // Sorting by ord and keeping one row prefers the password table, so pg_roles decides
            // only when that table has no row for the user.
            QueryP += "order by ord\n";
            QueryP += "limit 1\n";
            ResultSet resultSet = psqlMgr.executeSql(QueryP);
            if (resultSet != null)
            {
                while (resultSet.next())
                {
                    // getBoolean returns false for SQL NULL, as JDBC defines it.
                    Risposta = resultSet.getBoolean("Scad");
                }
            }
        } catch (Exception ex)
        {
            // Errors are only logged, so Risposta stays false.
            Log.e("----->", "" + ex.getMessage());
        }
        return Risposta;
    }
}
