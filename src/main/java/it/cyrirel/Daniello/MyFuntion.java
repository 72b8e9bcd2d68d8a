/*
 * Static helpers shared by the activities: parse an int with 0 on failure, show an OK-only alert
 * with a chosen icon, hide the soft keyboard, resolve a host name to an IP address on a separate
 * thread, open a battery or autostart settings screen, and copy the app's database file into the
 * public Download folder. NotShowProtectedApp writes the "NotShowProtectedApp" flag in the
 * "BaseProject" preferences. startPowerSaverIntent reads that flag, so once it is true, later
 * calls open nothing.
 */
package it.cyrirel.Daniello;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Funzioni comuni alle activity: popup, tastiera, indirizzo host, risparmio energetico, export db.
 */
public class MyFuntion {

    // schermate di avvio automatico / risparmio energetico dei vari produttori
    private static final ComponentName[] PowerSaver = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
    };

    /**
     * Trims before parsing, so " 42 " gives 42. Any failure gives 0, including null input,
     * non-digits or a value beyond int range, so a 0 result can't be told apart from a real zero.
     */
    public static int toInt(String Valore) {
        try {
            return Integer.parseInt(Valore.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Shortcut for a cancellable popup with the information icon; like PopUpExt it always returns
     * true.
     */
    public static boolean PopUp(Context context, String SMS) {
        return PopUpExt(context, SMS, true, 1);
    }

    // Cancellabile: il popup si chiude anche con Back; Icona 1: informazione, altrimenti attenzione
    public static boolean PopUpExt(Context context, String SMS, boolean Cancellabile, int Icona) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setCancelable(Cancellabile);
        builder.setIcon(Icona == 1 ? R.drawable.myicon : R.drawable.attenzione);
        // A null listener leaves OK to just dismiss the dialog.
        builder.setPositiveButton("OK", null);
        // show() does not wait for the user, so true comes back before the popup is answered.
        builder.create().show();
        return true;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, a new View is used so the call below still has a view to ask for
        // a window token.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // indirizzo IP del nome host, cercato fuori dal thread chiamante come PSQLmanager.connect
    public static String FollowMe(final String NomeHost) {
        // A one-element array lets the inner Runnable write the result that the caller reads after
        // join. It stays the empty string when the lookup fails.
        final String[] IP = {""};
        Thread tr = new Thread(new Runnable() {
            public void run() {
                try {
                    IP[0] = InetAddress.getByName(NomeHost).getHostAddress();
                } catch (Exception e) {
                    Log.e("FollowMe", "Host non trovato =>     " + e.getMessage());
                }
            }
        });
        // The lookup runs on its own thread because Android forbids network access on the main
        // thread. join still makes the caller wait for it. If that wait is interrupted, whatever
        // IP[0] holds is returned, possibly the empty string.
        tr.start();
        try {
            tr.join();
        } catch (InterruptedException e) {
        }
        return IP[0];
    }

    public static void NotShowProtectedApp(Context context, boolean NonMostrare) {
        SharedPreferences.Editor editor = context.getSharedPreferences("BaseProject", Context.MODE_PRIVATE).edit();
        editor.putBoolean("NotShowProtectedApp", NonMostrare);
        // commit writes synchronously, so a startPowerSaverIntent call right after already sees
        // the new value.
        editor.commit();
    }

    // apre le impostazioni che lasciano girare il servizio delle notifiche
    public static void startPowerSaverIntent(Context context) {
        // The flag defaults to false, so the screen opens until NotShowProtectedApp(context, true)
        // has been called.
        if (context.getSharedPreferences("BaseProject", Context.MODE_PRIVATE).getBoolean("NotShowProtectedApp", false)) {
            return;
        }
        // The generic battery optimisation settings are used when none of the listed component
        // screens resolves.
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // The first component that the package manager can resolve wins, so the array order sets
        // priority. For example, when both the first and the fourth entries resolve, the first one
        // opens.
        for (ComponentName component : PowerSaver) {
            Intent vendor = new Intent().setComponent(component);
            if (context.getPackageManager().resolveActivity(vendor, 0) != null) {
                intent = vendor;
                break;
            }
        }
        // NEW_TASK allows starting the screen from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // copia il database SQLite dell'app nella cartella Download pubblica
    public static void exportDB(String NomeDB, Context context) throws Exception {
        File Cartella = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs creates the folder when it is missing and leaves an existing one as it is.
        Cartella.mkdirs();
        InputStream in = new FileInputStream(context.getDatabasePath(NomeDB));
        // A file with the same name already in Download is overwritten.
        OutputStream out = new FileOutputStream(new File(Cartella, NomeDB));
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the copy; each pass writes only the n
            // bytes just read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
