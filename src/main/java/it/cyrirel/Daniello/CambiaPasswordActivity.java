/*
 * Lets the signed-in user change their database password. onCreate loads the username, a temporary
 * password and the connection settings from the "BaseProject" preferences into a PSQLmanager. It
 * then chains three text watchers: the old field must equal the stored "PassToChange" value to
 * unlock the first new field, that field must pass ControllaPassword to unlock the confirmation,
 * and the confirmation turns green when it matches. Text colour is the shared state, and
 * CambiaPassword reads each field's colour to decide whether to go on. The change itself runs on a
 * worker thread in CambioPass, and the result is shown on the UI thread in a dialog whose OK opens
 * LoginActivity.
 */
package it.cyrirel.Daniello;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.ResultSet;

public class CambiaPasswordActivity extends AppCompatActivity {
    /**
     * True while no change is running. It is cleared before the worker starts and reset on the UI
     * thread after the result, so taps during a change are ignored.
     */
    private boolean NoSync=true;
    public SharedPreferences prefs;
    public PSQLmanager psqlMgr;
    private String MyUsername="";
    private String Mypassword="";
    private EditText TXTnew1;
    private EditText TXTnew2;
    private Context MyContext;
    private EditText TXTold;
    /**
     * Resolved in onCreate and compared with each field's current text colour, so green means the
     * field passed its check.
     */
    private int ColorRed=0;
    private int ColorGreen=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiapassword);
        MyContext =this;
        prefs=this.getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
        MyUsername=prefs.getString("username", "");
        // passwordTMP is the one used to connect, while PassToChange is what the old-password
        // field must match.
        final String MyPassword=prefs.getString("passwordTMP", "");
        final String MyPasswordGreen=prefs.getString("PassToChange","");

        String MyHost=prefs.getString("host", "");
        String Port= prefs.getString("porta", "");
        String MyDatabase=prefs.getString("database", "");
        psqlMgr = new PSQLmanager();
        psqlMgr.setUsername(MyUsername);
        psqlMgr.setPassword(MyPassword);
        psqlMgr.setDatabase(MyDatabase);
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);
        ColorRed = ContextCompat.getColor(this, R.color.Rosso);
        ColorGreen = ContextCompat.getColor(this, R.color.colorPrimary);

        TXTnew1=(EditText) findViewById(R.id.TXTnew1);
        TXTnew2=(EditText) findViewById(R.id.TXTnew2);
        TXTold= (EditText) findViewById(R.id.TXTold);
        TXTold.setTextColor(ColorRed);
        TXTnew1.setTextColor(ColorRed);
        TXTnew2.setTextColor(ColorRed);
        // Both new-password fields start locked and red until the old password matches.
        TXTnew1.setFocusable(false);
        TXTnew2.setFocusable(false);
        TXTnew1.setFocusableInTouchMode(false);
        TXTnew2.setFocusableInTouchMode(false);
        TXTnew1.setClickable(false);
        TXTnew2.setClickable(false);

        TXTold.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every edit. Any mismatch clears and relocks both new fields, so
                // changing the old password after filling them in throws away the new entries. The
                // confirmation field is unlocked only by the first new field's watcher.
                if (TXTold.getText().toString().equals(MyPasswordGreen)) {
                    TXTnew1.setFocusable(true);
                    TXTnew1.setFocusableInTouchMode(true);
                    TXTnew1.setClickable(true);
                    TXTold.setTextColor(ColorGreen);
                } else {
                    TXTnew1.setText("");
                    TXTnew2.setText("");
                    TXTnew1.setFocusable(false);
                    TXTnew2.setFocusable(false);
                    TXTnew1.setFocusableInTouchMode(false);
                    TXTnew2.setFocusableInTouchMode(false);
                    TXTnew1.setClickable(false);
                    TXTnew2.setClickable(false);
                    TXTold.setTextColor(ColorRed);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TXTnew1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirmation is recoloured here because its own watcher runs only when its
                // own text changes. Typing a valid password after the confirmation was already
                // equal turns it green at once.
                if (ControllaPassword(TXTnew1.getText().toString())){
                    TXTnew2.setFocusable(true);
                    TXTnew2.setFocusableInTouchMode(true);
                    TXTnew2.setClickable(true);
                    TXTnew1.setTextColor(ColorGreen);
                    TXTnew2.setTextColor(TXTnew2.getText().toString().equals(TXTnew1.getText().toString()) ? ColorGreen : ColorRed);
                }else{
                    TXTnew2.setText("");
                    TXTnew2.setFocusable(false);
                    TXTnew2.setFocusableInTouchMode(false);
                    TXTnew2.setClickable(false);
                    // This runs after setText(""), which fires the confirmation watcher, so red
                    // wins even when that watcher turned it green because both fields were empty.
                    TXTnew2.setTextColor(ColorRed);
                    TXTnew1.setTextColor(ColorRed);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TXTnew2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TXTnew2.getText().toString().equals(TXTnew1.getText().toString())){
                    TXTnew2.setTextColor(ColorGreen);
                }else{
                    TXTnew2.setTextColor(ColorRed);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        TXTnew2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down is consumed, so the field's default Enter handling does not
                // run. All other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                            return true;
                    }               }
                return false;
            }
        });

        ImageButton CMDannulla=(ImageButton) findViewById(R.id.CMDannulla);
        CMDannulla.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Starts the main menu without finishing this activity.
                Intent intent = new Intent(CambiaPasswordActivity.this, MainMenuActivity.class);
                startActivity(intent);
            }
        } );

        ImageButton CMDcambia=(ImageButton) findViewById(R.id.CMDok);
        CMDcambia.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v) {
                CambiaPassword();
            }
        } );
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.general_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        menu.findItem(R.id.item_mainmenu).setVisible(false);
        menu.findItem(R.id.item_indietro).setVisible(true);
        menu.findItem(R.id.item_setting).setVisible(false);
        menu.findItem(R.id.item_cambiapsw).setVisible(false);
        menu.findItem(R.id.item_logout).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_logout) {
            // super.onBackPressed skips the overridden back handling that would open the main
            // menu, and the process then exits.
            super.onBackPressed();
            finish();
            System.exit(0);
            return true;
        }
        if (id==R.id.item_indietro){
            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * All five rules are always checked, so the label shows every line with [X] or [ ]. For
     * example, "Abcdefg1" passes length, upper, lower and digit but fails the special line and
     * returns false, while "Abcdefg1!" returns true.
     */
    private Boolean ControllaPassword (String Pass){
        Boolean Valore=true;
        TextView Label=(TextView) findViewById(R.id.LBLPass);
        String MLabel="";
        // Greater than 7 means at least 8 characters.
        if (Pass.length()>7) {
            MLabel+="Lunghezza Min 8 [X]"+"\n";
        }else {
            MLabel+="Lunghezza Min 8 [ ]"+"\n";
            Valore=false;
        }
        // The ranges are A–Z, then a–z, then 0–9 as character codes.
        if (PresenzaAsciiRange(Pass,65,90)) {
            MLabel+="Carattere Maiuscolo [X]"+"\n";
        }else {
            MLabel+="Carattere Maiuscolo [ ]"+"\n";
            Valore=false;
        }
        if (PresenzaAsciiRange(Pass,97,122)) {
            MLabel+="Carattere Minuscolo [X]"+"\n";
        }else {
            MLabel+="Carattere Minuscolo [ ]"+"\n";
            Valore=false;
        }
        if (PresenzaAsciiRange(Pass,48,57)) {
            MLabel+="Numero [X]"+"\n";
        }else {
            MLabel+="Numero [ ]"+"\n";
            Valore=false;
        }
        // One of the listed characters is enough. Symbols outside the list, such as '#' (35) or
        // '_' (95), do not count.
        if (PresenzaAsciiRange(Pass,33,33) || //!
                PresenzaAsciiRange(Pass,163,163) || //£
                PresenzaAsciiRange(Pass,36,36) ||   //$
                PresenzaAsciiRange(Pass,38,38) ||   //&
                PresenzaAsciiRange(Pass,40,41) ||   //()
                PresenzaAsciiRange(Pass,61,61) ||   //=
                PresenzaAsciiRange(Pass,63,64) ||   //?@
                PresenzaAsciiRange(Pass,94,94) ||   //^
                PresenzaAsciiRange(Pass,42,42) ||   // *
                PresenzaAsciiRange(Pass,45,46)      // -.
                ) {
            MLabel+="Carattere Speciale (!£$&()=?^*-.@) [X]";
        }else {
            MLabel+="Carattere Speciale (!£$&()=?^*-.@) [ ]";
            Valore=false;
        }
        Label.setText(MLabel);
        return Valore;
    }
    /**
     * Each char's UTF-16 value is compared with the inclusive range. The loop has no early exit,
     * and an empty string returns false.
     */
    private Boolean PresenzaAsciiRange(String Stringa, int FromAscii,int ToAscii){
        Boolean Valore=false;
        for (int ascii:Stringa.toCharArray()){
            if (ascii>=FromAscii && ascii<=ToAscii) {
                Valore=true;
            }
        }
        return Valore;
    }

    private void CambiaPassword(){

        // The checks run in order: old, then first new, then confirmation. The first one that is
        // not green picks the message, and the database is only contacted when all three are
        // green.
        if (TXTold.getTextColors().getDefaultColor()== ColorGreen ) {

            if (TXTnew1.getTextColors().getDefaultColor()== ColorGreen ) {

                if (TXTnew2.getTextColors().getDefaultColor()== ColorGreen ) {

                    // If a change is already running, the tap does nothing and shows no message.
                    if (NoSync) {
                        NoSync = false;
                        final RelativeLayout FRMloader = (RelativeLayout) findViewById(R.id.FRMloader);
                        FRMloader.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            public void run() {
                                // The database work runs off the UI thread. Only the boolean
                                // result comes back through runOnUiThread, where the loader is
                                // hidden and the guard reset.
                                final boolean Esito=CambioPass();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        EseguiCambio(Esito);
                                        NoSync = true;
                                        FRMloader.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }).start();
                    }

                }else{
                    PopUp("Le Password non Coincidono");
                }
            } else{
                PopUp("La Nuova Password Non Rispetta i Parametri Standard");
            }
        }else{
            PopUp("Inserire la Password di Accesso al Tablet");
        }

    }

    private boolean PopUp(String SMS){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setIcon(R.drawable.myicon);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    /**
     * Two statements run in order. First a row with the md5 of the prefixed new password is
     * inserted, returning its ID. Only if that ID is positive is the role's password altered to
     * the same prefixed text. true means both were sent without an exception, and any exception
     * shows a toast on the UI thread and returns false.
     */
    private boolean CambioPass(){
        Boolean Esito=false;
        int IDpass=0;
        try {
            String NewPass= TXTnew1.getText().toString();
            // escape single quotes for the SQL string literals below
            if (NewPass.indexOf("'") >= 0){
                // For example, O'Brien becomes O''Brien, so the quote stays inside the string
                // literal.
                NewPass=NewPass.replace("'","''");
            }

            String QueryP = "insert into "+"\"Tabella_Gestione_Password\""+" (\"User\",\"Passw\") values (current_user::text,md5('dsf_"+NewPass+"')) returning \"ID\"";
            ResultSet resultSet=psqlMgr.executeSql(QueryP);

            if (resultSet != null) {
                // The last ID read is kept. A single-row insert returns one row.
                while (resultSet.next()) {
                    IDpass = resultSet.getInt("ID");
                }
                if (IDpass > 0) {
                    // The ALTER ROLE result is not read. Reaching the next line counts as success.
                    String QueryP1 = "ALTER ROLE " + MyUsername + " WITH PASSWORD 'dsf_" +NewPass+"'";
                    psqlMgr.executeSql(QueryP1);
                    Esito=true;
                }
            }

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(CambiaPasswordActivity.this,"ERROR QUERY",Toast.LENGTH_SHORT).show();
                }
            });
        }
        return Esito;
    }

    private void EseguiCambio(boolean Esito){
        if(Esito){
            // Both outcomes use the two-argument PopUp, whose OK always goes to the login screen.
            PopUp("Password Cambiata Con Successo\nEffettua di nuovo il Login", Esito);
        }else {
            PopUp("Problema di Connessione Sul Server", Esito);
        }
    }

    /**
     * MyError picks only the icon: false shows the cancel icon and true the app icon. OK opens
     * LoginActivity either way and does not finish this one.
     */
    private boolean PopUp(String SMS, Boolean MyError){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        if (MyError==false){
            builder.setIcon(R.drawable.cancel);
        }else{
            builder.setIcon(R.drawable.myicon);
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CambiaPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

}
