/*
 * Robolectric tests of the version check done at login. A VersionServer on port 80 reports "0.17"
 * for "daniello", and each test logs in as prova_cliente of client 5. With that version a
 * non-cancellable popup blocks login: its neutral button opens AppOpActivity, and its positive
 * button stops ServiceActivity and exits. The version "0.16", an error page or no server at all
 * let login reach MainMenuActivity. The update screen test checks that the APK goes to the
 * installer, and that the download page goes to any browser or, once it can handle the link, to
 * the com.android.chrome package.
 */
package it.cyrirel.Daniello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import versioncheck.VersionServer;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AggiornamentoTest {
    /**
     * popup() compares this exact text with the message the dialog shows.
     */
    private static final String AGGIORNAMENTO = "Attenzione, Ci Sono Aggiornamenti Critici Da Installare\n"
            + "non è possibile usare questa versione dell' app, scaricare l' ultima versione";
    private VersionServer server;

    @Before
    public void setUp() throws Exception {
        // A valid user in the customer group linked to client 5, so only the version check can
        // stop the login.
        Lab.user("prova_cliente", "CustomerDanielloLab", 5);
        server = new VersionServer(80);
        server.setVersion("daniello", "0.17");
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping after every test frees port 80 for the next setUp.
        server.stop();
    }

    private LoginActivity login() {
        // setup() takes the activity through create, start and resume; the popup is already
        // expected right after it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.TXTusername)).setText("prova_cliente");
        ((EditText) login.findViewById(R.id.TXTpassword)).setText(Lab.PASSWORD);
        return login;
    }

    private AlertDialog popup() {
        // Waits for a dialog, checks its text, then checks that Back can't dismiss it, so the user
        // must pick a button.
        assertEquals(AGGIORNAMENTO, Lab.dialogMessage());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void otherVersionBlocksLoginAndOffersTheDownload() {
        LoginActivity login = login();
        popup().dismiss();
        // Resetting the shadow dialogs makes the second popup() see the dialog raised by the login
        // button, not the first one.
        ShadowDialog.reset();
        login.findViewById(R.id.BTNlogin).performClick();
        AlertDialog again = popup();
        // The blocked login starts no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // idle runs the main looper so the work posted by the click is done before nextActivity
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppOpActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
    }

    @Test
    public void chiudiAppStopsTheServiceAndCloses() {
        LoginActivity login = login();
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws, so the app's System.exit(0) becomes an exception the test can catch
        // and read. checkPermission allows everything else, and the previous manager is restored
        // in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if the positive button never calls System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Both checks run after the exit was thrown, so the activity was finished and the service
        // stopped before System.exit was called.
        assertTrue(login.isFinishing());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ServiceActivity.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void sameVersionErrorPageOrNoServerLetsLoginGoOn() throws Exception {
        // With "0.16" the check passes, so login reaches the main menu.
        server.setVersion("daniello", "0.16");
        login().findViewById(R.id.BTNlogin).performClick();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());

        // the server answers with an error page: no version, no update
        server.stop();
        // A new server with no version set for daniello.
        server = new VersionServer(80);
        server.start();
        login().findViewById(R.id.BTNlogin).performClick();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());

        // With the server stopped the check can't connect, and login still goes on.
        server.stop();
        login().findViewById(R.id.BTNlogin).performClick();
        assertEquals(MainMenuActivity.class.getName(), Lab.nextActivity().getComponent().getClassName());
        // None of the three logins showed a popup.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void updateScreenHandsTheApkToTheInstallerAndOpensTheDownloadPage() throws Exception {
        // as on a device, the public Download folder lies in the external storage
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Points Robolectric's external storage root at the folder's parent, so the app looks in
        // the same Download folder the test fills.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        downloads.mkdirs();
        File apk = new File(downloads, "UpdateApp.apk");
        apk.createNewFile();
        // With UpdateApp.apk present and the permission granted, the screen starts the installer
        // at once.
        AppOpActivity update = opened();
        Intent install = Lab.nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through a content URI of the it.cyrirel.Daniello.UsersProvider
        // authority, under the download path.
        assertEquals("content://it.cyrirel.Daniello.UsersProvider/download/UpdateApp.apk", install.getData().toString());

        // not yet downloaded: the screen stays for the download
        apk.delete();
        update = opened();
        // Without the file nothing is started and the screen stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(update.isFinishing());

        // checkActivities(true) makes startActivity fail for intents that no registered activity
        // resolves, so a browser is registered before the download button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        update.findViewById(R.id.BTNdownload).performClick();
        Intent page = Lab.nextActivity();
        assertEquals("https://downloads.example/download.php?app=sample.apk", page.getDataString());
        // With only a generic browser the intent names no package, leaving the choice to the
        // system.
        assertEquals(null, page.getPackage());

        ComponentName chrome = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chrome);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chrome, web);
        update.findViewById(R.id.BTNdownload).performClick();
        // Once com.android.chrome can handle https links, the intent is aimed at that package.
        assertEquals("com.android.chrome", Lab.nextActivity().getPackage());
    }

    /** The update screen, once the user has answered its storage permission request with yes. */
    private AppOpActivity opened() {
        AppOpActivity update = Robolectric.buildActivity(AppOpActivity.class).setup().get();
        // The screen asks for permissions as soon as it is created, and the first one asked must
        // be READ_EXTERNAL_STORAGE.
        String[] asked = shadowOf(update).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Clears whatever creation started, so the next started activity comes from the permission
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Answers request code 1 with a grant; the install intent, if any, follows this answer.
        update.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        return update;
    }
}
