/*
 * Offers an update APK for download through a browser and opens an already downloaded copy with
 * the package installer. onCreate sets the Downloads path and file name, relaxes StrictMode, wires
 * the button to ApriChrome, and asks for read-storage permission. The permission callback is the
 * only caller of ApriFile, and it calls it only when the file already exists. ApriChrome finishes
 * the activity every time, and ApriFile finishes it when the install screen starts.
 */
package it.cyrirel.Daniello;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.List;

public class AppOpActivity extends AppCompatActivity {
    private Button BTNdw;
    /**
     * apk is declared before url_php, so the static initializer already sees it: url_php ends with
     * "?app=sample.apk".
     */
    private static String apk="sample.apk";
    private static String url_php = "https://downloads.example/download.php?app="+apk;

    private String MyPath;
    private String file_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        file_name="UpdateApp.apk";

        // MyPath plus file_name gives the file that onRequestPermissionsResult checks and ApriFile
        // opens, here Downloads/UpdateApp.apk.
        MyPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();
//        Questa permette al processo android di accedere a internet
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // A VmPolicy built with no detect calls replaces the current VM policy with one that
        // checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        BTNdw= (Button) findViewById(R.id.BTNdownload);
        BTNdw.setVisibility(View.VISIBLE);
        BTNdw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApriChrome(url_php);
            }
        });

        //POSSO LEGGERE
        int REQUEST_CODE = 1;
        // The request code is not checked in the callback, so any permission result goes through
        // the same test there.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);

    }

    // l'aggiornamento si apre quando si può leggere ed è già stato scaricato
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If permission is refused, no result is returned, or the APK is not in Downloads, nothing
        // happens and the screen stays as it is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && new File(MyPath, file_name).exists()) {
            ApriFile(MyPath,file_name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_logout) {
            finish();
            // System.exit after finish ends the whole process, not just this activity.
            System.exit(0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void ApriFile(String Path, String filename){
        // Any exception is only logged under the tag UpdateAPP, and the activity stays open
        // because finish is never reached.
        try {
            File myFile = new File (Path+"/"+filename);
            Uri uri;

            // From API 24 the file is exposed as a content URI whose authority is the package name
            // plus ".UsersProvider". Older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationInfo().packageName + ".UsersProvider", myFile);
            } else {
                uri = Uri.fromFile(myFile);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags overwrites the two flags added just above, so the intent carries only
            // CLEAR_TOP and NO_HISTORY. Read access then comes only from the grant loop below.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Every activity that can view the APK is granted read access to the URI by package
            // name before the intent starts.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(intent);
            finish();
        }
        catch (Exception e) {Log.e ("UpdateAPP", "Update error! " + e.getMessage());}
    }

    /**
     * On OK, the activity finishes and restarts from its own intent, with transitions suppressed
     * before and after so the reload is not animated.
     */
    private boolean PopUp(String SMS){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Messaggio");
        builder.setMessage(SMS);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);

            }
        });
        builder.setIcon(R.drawable.myicon1);
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    /**
     * The URL is first aimed at one browser package. If that package is missing, the package is
     * cleared so any app that handles the URL can open it.
     */
    private void ApriChrome(String MyUrl){
        Intent msgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyUrl));
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        msgIntent.setPackage("com.android.chrome");
        try { startActivity(msgIntent); }
        catch (ActivityNotFoundException ex) {
            msgIntent.setPackage(null);
            startActivity(msgIntent);
        }
        // The activity always finishes after the browser is launched, so returning from the
        // download does not land here.
        finish();
    }
}
