/*
 * Loads each server setting from the "BaseProject" preferences into its field when created. The
 * save button writes every field back trimmed and closes the screen, so leaving with Back discards
 * the edits.
 */
package it.cyrirel.Daniello.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import it.cyrirel.Daniello.R;

/**
 * Impostazioni del collegamento al server, salvate nelle preferenze "BaseProject".
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Chiavi and Campi pair by index: key i is loaded into and saved from field i, so both arrays
     * must keep the same length and order.
     */
    private static final String[] Chiavi = {"host", "porta", "database", "tipohost", "nomehost", "tipopass"};
    private static final int[] Campi = {R.id.TXThost, R.id.TXTporta, R.id.TXTdatabase, R.id.TXTtipohost, R.id.TXTnomehost, R.id.TXTtipopass};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final SharedPreferences prefs = getSharedPreferences("BaseProject", Context.MODE_PRIVATE);
        for (int i = 0; i < Chiavi.length; i++) {
            ((EditText) findViewById(Campi[i])).setText(prefs.getString(Chiavi[i], ""));
        }

        Button BTNsalva = (Button) findViewById(R.id.BTNsalva);
        BTNsalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                for (int i = 0; i < Chiavi.length; i++) {
                    // Every key is written, an empty field as an empty string; trimming stores "
                    // db " as "db".
                    editor.putString(Chiavi[i], ((EditText) findViewById(Campi[i])).getText().toString().trim());
                }
                // commit writes synchronously, so the values are stored before finish closes the
                // activity.
                editor.commit();
                finish();
            }
        });
    }
}
