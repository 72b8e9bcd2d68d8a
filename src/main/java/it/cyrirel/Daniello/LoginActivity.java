/*
 * Runs the login screen. It writes fixed connection settings into the "BaseProject" preferences,
 * fills the form from saved credentials, and logs in by itself when both a username and a password
 * are saved. Each login first asks a web endpoint for the current version on a background thread.
 * A differing answer blocks the app with an update dialog; otherwise checkLogin connects to
 * PostgreSQL through PSQLmanager. After a successful connection it saves credentials, may start
 * ServiceActivity and stores the user's client and company IDs. A second background check of group
 * membership then decides whether MainMenuActivity opens, and the psqlMgr field carries the
 * connection from checkLogin into those later queries.
 */
package it.cyrirel.Daniello;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import it.cyrirel.Daniello.Setting.SettingActivity;

import java.sql.ResultSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends AppCompatActivity
{
    /**
     * Shown on screen and compared with the server's trimmed reply in ControllAggiornamenti, so it
     * must match the version string the server publishes.
     */
    private String CurrentVersion = "0.16";
    /**
     * Sent as the prog query parameter of the version request.
     */
    private String ProgramName = "daniello";
    private Context context;
    private SharedPreferences prefs;
    private PSQLmanager psqlMgr;
    /**
     * Read in onCreate. "1" makes checkLogin send the typed password unchanged, and any other
     * value adds the "dsf_" prefix for ordinary users.
     */
    private String TipoPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // prefs must be assigned before SettaImpostazioni, which writes through it.
        prefs = getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
        context = this;
        // This runs before the reads below, so host, port, database and tipopass come back as the
        // values it has just written.
        SettaImpostazioni();
        // prendo i dati del login dalle preferenze
        String MyUsername = prefs.getString("username", "");
        String MyPassword = prefs.getString("password", "");
        String MYDB = prefs.getString("database", "");
        TipoPassword = prefs.getString("tipopass", "0");
        // A blank database opens SettingActivity on top of the login screen, but the rest of
        // onCreate still runs.
        if (MYDB.trim().equals(""))
        {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
        // ora li setto su finestra di login
        final EditText TXTusername = (EditText) findViewById(R.id.TXTusername);
        final EditText TXTpassword = (EditText) findViewById(R.id.TXTpassword);
        Switch CHKricordami = (Switch) findViewById(R.id.CHKricordami);
        Button BTNlogin = (Button) findViewById(R.id.BTNlogin);
        TextView Version = (TextView)findViewById(R.id.TXTversion);

        Version.setText("Version: " + CurrentVersion);

        // trascrivo l' username e la password
        if(!MyUsername.equals(""))
        {
            TXTusername.setText(MyUsername);
            TXTpassword.setText(MyPassword);
            // The remember switch is turned on only when a password was saved, because a password
            // is kept only if remember was on at the last successful login.
            if(!MyPassword.equals(""))
            {
                CHKricordami.setChecked(true);
            }
        }
        else
        {
            TXTusername.setText("");
            TXTpassword.setText("");
            CHKricordami.setChecked(false);
        }

        // Logs in by itself only when both values were saved. Otherwise the background service is
        // stopped and only the update check runs, leaving the form for manual entry.
        if (
                !MyUsername.equals("") &&
                        !MyPassword.equals(""))
        {
            EffettuaLogin();
        }
        else
        {
            stopService(new Intent(context, ServiceActivity.class));
            FindUpdate();
        }

        // comando pressione button enter della tastiera
        TXTpassword.setOnKeyListener(new View.OnKeyListener()
        {
            // Only the key-down of Enter starts a login, so the matching key-up cannot start a
            // second one. Returning true consumes Enter, and false lets every other key reach the
            // field.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // Perform action on key press
                    MyFuntion.hideKeyboard(LoginActivity.this);
                    EffettuaLogin();
                    return true;
                }
                return false;
            }
        });

        BTNlogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EffettuaLogin();
            }
        });

        ImageButton BTNautostart = (ImageButton) findViewById(R.id.BTNautostart);
        BTNautostart.setVisibility(View.VISIBLE);
        BTNautostart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MyFuntion.NotShowProtectedApp(context, false);
                MyFuntion.startPowerSaverIntent(context);
            }
        });
    }

    /**
     * Walks the running-services list with no count limit and matches on the fully qualified class
     * name. It returns true at the first match and false if none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from EffettuaLogin's UI-thread runnable because it reads the form views. Each call
     * replaces psqlMgr with a fresh PSQLmanager.
     */
    public void checkLogin()
    {
        psqlMgr = new PSQLmanager();
        final EditText TXTusername = (EditText) findViewById(R.id.TXTusername);
        final EditText TXTpassword = (EditText) findViewById(R.id.TXTpassword);

        String Username = TXTusername.getText().toString();
        // An empty password stops here with a popup, before any connection attempt or preference
        // change.
        if (TXTpassword.getText().toString().equals(""))
        {
            MyFuntion.PopUpExt(context,"Inserire Password", true ,1);
            return;
        }

        // le password degli utenti normali hanno il prefisso "dsf_"
        String Password = "";
        // Example: with tipopass "0", a user typing "abc" sends "dsf_abc". The two named accounts,
        // or tipopass "1", send "abc" as typed. The name comparison is trimmed, but the untrimmed
        // Username is what is sent.
        if(TipoPassword.equals("1") ||
                TXTusername.getText().toString().trim().equals("assistenza") ||
                TXTusername.getText().toString().trim().equals("postgres"))
        {
            Password = TXTpassword.getText().toString();
        }
        else
        {
            Password = "dsf_" + TXTpassword.getText().toString();
        }

        psqlMgr.setUsername(Username);
        psqlMgr.setPassword(Password);
        prefs = getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
        String TipoHost = prefs.getString("tipohost", "");
        String NomeHost = prefs.getString("nomehost", "");
        // Any tipohost other than "0" resolves NomeHost through SettaHost, which rewrites "host".
        // It has to run before "host" is read below, or the stored address would be used.
        if(!TipoHost.trim().equals("0"))
        {
            SettaHost(NomeHost);
        }

        String MyHost = prefs.getString("host", "");
        String Port = prefs.getString("porta", "");
        String MyDatabase = prefs.getString("database", "");

        psqlMgr.setDatabase(MyDatabase);
        // The port is stored as text and converted with MyFuntion.toInt before use.
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);
        psqlMgr.connect();

        SharedPreferences.Editor editor = prefs.edit();

        // getLogged after connect is the only success test.
        if (psqlMgr.getLogged())
        {
            Switch CHKricordami = (Switch) findViewById(R.id.CHKricordami);
            boolean Ricordami = CHKricordami.isChecked();
            // The typed password is stored only with remember on. Clearing it otherwise stops the
            // next launch from logging in by itself.
            if (Ricordami)
            {
                editor.putString("password", TXTpassword.getText().toString().trim());
            }
            else
            {
                editor.putString("password", "");
            }
            // passwordTMP holds the password actually sent, prefix included, and MainMenuActivity
            // reconnects with it. "password" and PassToChange keep the typed form.
            editor.putString("passwordTMP", psqlMgr.getPassword());
            editor.putString("username", psqlMgr.getUsername());
            editor.putString("PassToChange", TXTpassword.getText().toString().trim());

            editor.commit();

            psqlMgr.disconnect();

            // The ServiceActivity instance is built only to get its class for the intent and for
            // the running check.
            ServiceActivity  mService = new ServiceActivity( context.getApplicationContext() );
            Intent mServiceIntent = new Intent( getApplicationContext(), mService.getClass() );
            // The service starts only with remember on and when it is not already running, so
            // repeated logins do not call startService again.
            if (!isMyServiceRunning(mService.getClass()) && Ricordami)
                {
                     startService(mServiceIntent);
                }

            // The IDs must be committed before MainMenu, because MainMenuActivity reads IDcliente
            // as soon as it starts.
            PopolaVariabiliAmbiente();
            MainMenu();
        }
        else
        {
            // On failure both stored passwords are blanked, so the next launch shows the empty
            // form instead of retrying them.
            MyFuntion.PopUpExt(context,"Errore Username / Password", true ,1);
            // cancello la passwod dalle preferenze per sicurezza
            editor.putString("password", "");
            editor.putString("passwordTMP", "");

            editor.commit();
        }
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
        // Every menu item is hidden on this screen.
        menu.findItem(R.id.item_setting).setVisible(false);
        menu.findItem(R.id.item_logout).setVisible(false);
        menu.findItem(R.id.item_mainmenu).setVisible(false);
        menu.findItem(R.id.item_indietro).setVisible(false);
        menu.findItem(R.id.item_cambiapsw).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_setting)
        {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores whatever MyFuntion.FollowMe returns for the host name under "host". commit writes
     * synchronously, so checkLogin's read just after sees the new value.
     */
    private void SettaHost(String NomeHost )
    {
        String IP = MyFuntion.FollowMe(NomeHost);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("host", IP);
        editor.commit();
    }

    /**
     * Returns true only for an HTTP 200 reply whose trimmed body differs from CurrentVersion. For
     * example, the body "0.17\n" trims to "0.17", which is not "0.16", so the result is true; the
     * body "0.16" gives false. Any exception gives false, such as no network, and on SDK levels at
     * or below FROYO no request is made.
     */
    private boolean ControllAggiornamenti()
    {
        boolean ris = false;
        try
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            {
                // Relaxes StrictMode for the calling thread, which here is always one of the
                // worker threads started by EffettuaLogin or FindUpdate.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient hc = new DefaultHttpClient();
                HttpGet request = new HttpGet("http://versioncheck.example/getversion.php?prog=" + ProgramName);

                HttpResponse rp = hc.execute(request);

                int status = rp.getStatusLine().getStatusCode();
                String str = EntityUtils.toString(rp.getEntity());
                // The connection manager is shut down only after EntityUtils has read the whole
                // body.
                hc.getConnectionManager().shutdown();
                // only a version that the server answers counts, not its error page
                if (status == HttpStatus.SC_OK && !str.trim().equals(CurrentVersion))
                {
                    ris = true;
                }
            }
        } catch (Exception ex)
        {
        }
        return ris;
    }

    /**
     * The dialog cannot be cancelled, so only its buttons leave it. "Chiudi App" stops the
     * service, finishes the activity and ends the process; "Scarica Aggiornamento" opens
     * AppOpActivity. It always returns true.
     */
    private boolean PopUpAggiornamento(final String SMS )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.myicon);

        builder.setPositiveButton("Chiudi App",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                stopService(new Intent(LoginActivity.this, ServiceActivity.class));
                finish();
                System.exit(0);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("Scarica Aggiornamento",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // passo alla nuova activity
                Intent intent = new Intent(LoginActivity.this, AppOpActivity.class);
                startActivity(intent);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        return true;
    }

    /**
     * Shows the Loader overlay, checks for updates on a worker thread, then returns to the UI
     * thread. There it either stops the service and shows the blocking update dialog, or calls
     * checkLogin. The loader hides after either branch.
     */
    private void EffettuaLogin()
    {
        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        progress.setVisibility(View.VISIBLE);

        Thread mThread = new Thread()
        {
            @Override
            public void run() 
            {
                final boolean Aggiornamenti = ControllAggiornamenti();

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(Aggiornamenti)
                        {
                            stopService(new Intent(context, ServiceActivity.class));
                            PopUpAggiornamento("Attenzione, Ci Sono Aggiornamenti Critici Da Installare\nnon è possibile usare questa versione dell' app, scaricare l' ultima versione");
                        }
                        else
                        {
                            checkLogin();
                        }
                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };

        mThread.start();
    }

    /**
     * The same update check as EffettuaLogin, but nothing happens when there is no update.
     * onCreate uses it when no saved credentials allow a login.
     */
    private void FindUpdate()
    {
        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        progress.setVisibility(View.VISIBLE);

        Thread mThread = new Thread()
        {
            @Override
            public void run()
            {
                final boolean Aggiornamenti = ControllAggiornamenti();

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(Aggiornamenti)
                        {
                            stopService(new Intent(context, ServiceActivity.class));
                            PopUpAggiornamento("Attenzione, Ci Sono Aggiornamenti Critici Da Installare\nnon è possibile usare questa versione dell' app, scaricare l' ultima versione");
                        }

                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };

        mThread.start();
    }

    /**
     * Both IDs default to "0", which MainMenuActivity treats as a user tied to no company, and
     * coalesce maps NULL columns to 0 as well. If several rows match current_user, the last one
     * read wins. A null result or any exception keeps the defaults.
     */
    private void PopolaVariabiliAmbiente()
    {
        String IDcliente = "0";
        String IDazienda = "0";
        try
        {
            String Query = "Select \"Nome_Utente\" ,       coalesce(\"IDcliente\",0) \"IDcliente\" ,       coalesce(\"IDazienda\",0) \"IDazienda\" From \"Tabella_Utenti_Clienti\"  where  \"Nome_Utente\" = current_user";
            ResultSet resultSet = psqlMgr.executeSql(Query);
            if (resultSet != null)
            {
                while (resultSet.next())
                {
                    IDcliente = resultSet.getString("IDcliente");
                    IDazienda = resultSet.getString("IDazienda");
                }
            }

        }
        catch (Exception ex)
        {
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IDcliente", IDcliente);
        editor.putString("IDazienda", IDazienda);
        editor.commit();
    }

    /**
     * Overwrites these connection keys with fixed values at every onCreate, so any value stored
     * under them elsewhere is replaced. "host" alone can be overridden through the daniello.host
     * system property.
     */
    private void SettaImpostazioni()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("host", System.getProperty("daniello.host", "203.0.113.1"));
        editor.putString("porta", "5432");
        editor.putString("database", "DanielloLab");
        editor.putString("tipohost", "0");
        editor.putString("nomehost", "");
        editor.putString("path", "http://203.0.113.2/easylab");
        editor.putString("tipopass","0");
        editor.commit();
    }

    /**
     * Runs the group check on a worker thread because it queries the server. Back on the UI thread
     * it opens MainMenuActivity or shows the no-permission popup, and the loader hides in both
     * cases.
     */
    private void MainMenu()
    {
        final RelativeLayout progress = (RelativeLayout) findViewById(R.id.Loader);
        progress.setVisibility(View.VISIBLE);

        Thread mThread = new Thread()
        {
            @Override
            public void run()
            {
                final boolean OK = ControllaPermessi();

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(OK)
                        {
                            Intent intent = new Intent(LoginActivity.this, MainMenuActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            MyFuntion.PopUp(context,"ATTENZIONE!!\nnon hai i permessi per accedere , chiederli alla direzione");
                        }
                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };

        mThread.start();
    }

    /**
     * count(*) > 0 returns a single boolean row that is true when current_user belongs to at least
     * one of the three listed groups. A null result or an exception leaves false, and the
     * exception is logged.
     */
    private boolean ControllaPermessi()
    {
        boolean ris = false;
        try
        {
            String Query = "";
            Query += "select (count(*) > 0) as num From \"Vista_Gruppi_Utenti\" where \"Gruppo\" in ('CustomerDanielloLab' , 'CustTecDanielloLab', 'CustAgroDanielloLab' ) and \"Utente\"  = current_user";

            ResultSet resultSet = psqlMgr.executeSql(Query);
            if (resultSet != null)
            {
                while (resultSet.next())
                {
                   ris = resultSet.getBoolean("num");
                }
            }

        }
        catch (Exception ex)
        {
            Log.e("ERROR", ex.toString());
        }
        return ris;
    }
}
