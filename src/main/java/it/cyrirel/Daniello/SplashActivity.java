/*
 * Shows a splash screen with a spinning progress bar, then after splashTime (350 ms) opens
 * MainMenuActivity and closes itself. onCreate loads the "BaseProject" preferences and starts a
 * background thread on runnable, which sleeps, reads the "maschera" value and starts the next
 * screen. Every branch of that check, including an unset value, leads to MainMenuActivity.
 */
package it.cyrirel.Daniello;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ProgressBar;

public class SplashActivity extends Activity {

    public SharedPreferences prefs;
    private ProgressBar mSpinner;
    private Thread thread;
    private int splashTime = 350;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs is assigned before the thread starts, so runnable always finds it set.
        prefs = getSharedPreferences("BaseProject", MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash);
        mSpinner = (ProgressBar) findViewById(R.id.Splash_ProgressBar);
        mSpinner.setIndeterminate(true);
        thread = new Thread(runnable);
        thread.start();
    }

    //Porto Alla Rispettiva Maschera In Base Al Valore Preferences
    public Runnable runnable = new Runnable() {
        public void run() {
            try {
                // An interrupt only shortens the wait; navigation still follows.
                Thread.sleep(splashTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // A missing key reads as "", which matches no branch and falls through to the
                // final else.
                if (prefs.getString("maschera","").equals("MainMenu")) {
                    startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                } else if (prefs.getString("maschera","").equals("Clienti")) {
                    startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                } else if (prefs.getString("maschera","").equals("Analisi")) {
                    startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                } else if (prefs.getString("maschera","").equals("Consegnati")) {
                    startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                } else if (prefs.getString("maschera","").equals("InCorso")) {
                    startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                }
                // finish removes the splash from the back stack, so Back from the next screen does
                // not return here.
                finish();
            } catch (Exception e) {
            }
        }
    };
}
