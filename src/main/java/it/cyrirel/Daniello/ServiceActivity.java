/*
 * Runs as a foreground service that polls a PostgreSQL database once a minute and posts a
 * notification when pending items are counted. onCreate puts the service in the foreground, with
 * its own notification channel on Android O and later. onStartCommand starts a Timer whose task
 * rebuilds a PSQLmanager from the "BaseProject" preferences on each tick, runs a count query
 * between 8:00 and 19:59, stores when it notified and posts the count through
 * createNotificaTicket. onDestroy cancels the timer.
 */
package it.cyrirel.Daniello;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import it.cyrirel.Daniello.AnticipoRisultati.AnticipoRisultatiActivity;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceActivity extends Service {
    Timer timer;
    TimerTask timerTask;
    public int counter = 0;
    final Handler handler = new Handler();

    public SharedPreferences prefs;
    private PSQLmanager psqlMgr;
    // notification channel id
    final String NOTIFICATION_CHANNEL_ID = "it.cyrirel.Daniello";
    /**
     * Set to the service in onCreate; the notification builders and pending intents below rely on
     * it, so they work only after onCreate.
     */
    Context context;

    public ServiceActivity(){
    }

    public ServiceActivity(Context applicationContext) {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Notification notification = new Notification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Daniello");
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        notification.flags |= Notification.FLAG_NO_CLEAR;
        /**************************
         * Crea Il Canale
         ***************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startMyOwnForeground();
        }else{
            // Before Android O no channel is needed, so a bare Notification kept undismissable by
            // FLAG_NO_CLEAR is shown under id 42.
            startForeground(42, notification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context, LoginActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent; FLAG_IMMUTABLE stops
        // the receiver from altering the intent and is required when targeting Android 12 or
        // later.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        String channelName = "Daniello";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.enableLights(true);
        chan.setShowBadge(true);
        chan.enableVibration(true);
        chan.setSound(alarmSound, audioAttributes);
        chan.setLightColor(Color.BLUE);
        // VISIBILITY_SECRET hides notifications of this channel on the lock screen.
        chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.drawable.logo_diogene_small)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo))
                        .setContentTitle("Gestore delle Notifiche Daniello")
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setContentIntent(resultPendingIntent)
                        .setNumber(0)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                        .setSound(defaultSoundUri)
                        .build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Uses the same id 42 as the pre-O branch, so the ongoing notification has one id on every
        // version.
        startForeground(42, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTimer();
        // START_STICKY asks the system to recreate the service after killing it, which calls
        // onStartCommand and restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stoptimertask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startTimer(){
        timer = new Timer();
        initializeTimerTask();
        // The first poll runs 2.5 s after start, then one every 60 s, all on the Timer's
        // background thread.
        timer.schedule(timerTask,2500,60000);
    }

    public void stoptimertask(){
        if(timer != null) {
            // cancel stops any further runs; clearing the field lets a repeated stop do nothing.
            timer.cancel();
            timer = null;
        }
    }

    //the TimerTask polls on the Timer's own thread, away from the service's main thread
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // Preferences are reread on every tick so that changed connection settings apply
                // at the next poll; SettaClassePostgres reads them, so this must come first.
                prefs = getSharedPreferences("BaseProject", MODE_PRIVATE);
                SettaClassePostgres();

                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                long second = System.currentTimeMillis();
                Long OraUltimaNotifica_milliseconds = prefs.getLong("Secondi1970",0);

                // HOUR_OF_DAY runs 0 to 23, so polling happens from 8:00 to 19:59: at 7:59 hours
                // is 7 and the tick is skipped, at 19:59 it is 19 and the query runs, at 20:00 it
                // is skipped again.
                if ((hours>7) && (hours<20) && (hours!=2))  //Fascia Oraria da Controllare
                {
                    try{
                        // count returns exactly one row, named N_Notifiche, with the number of
                        // rows the listing function yields for these arguments.
                        String Query = "Select count(\"ID\") \"N_Notifiche\" From easylab.\"Lista_AnticipoRisultati\" (null,true,null)";
                        ResultSet result = psqlMgr.executeSql(Query);
                        if (result != null)
                            while (result.next())
                                if (!result.getString("N_Notifiche").equals("0")) {
                                    SettaOraNotifica(hours, second);
                                    // Every poll uses notification id 1, so a new count replaces
                                    // the one already shown instead of stacking.
                                    createNotificaTicket(1,result.getString("N_Notifiche"));
                                }
                    }catch(Exception e){

                    }
                }
            }
        };
    }

    /**
     * Builds the tappable notification that opens AnticipoRisultatiActivity; MyNumber " 1" gives
     * "Hai Una Notifica", while "3" gives "Hai 3 Notifiche" with a badge number of 3.
     */
    public void createNotificaTicket(int NumComunicazione,String MyNumber){
        // notification
        int icon = R.drawable.myicon1;
        String Testo;
        int mNotificationId = NumComunicazione;
        if (MyNumber.trim().equals("1"))
            Testo = "Hai Una Notifica";
        else
            Testo = "Hai " + MyNumber + " Notifiche";
        Intent resultIntent = new Intent(context, AnticipoRisultatiActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("Notifica",true);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Notification mBuilder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setTicker("BaseProject")
                .setWhen(0)
                .setAutoCancel(true)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setContentTitle(Testo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Clicca Qui Per Controllare"))
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{2000})
                .setNumber(MyFuntion.toInt(MyNumber.trim()))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo))
                .setContentText("Promemoria").build();
        // mNotificationId is a unique integer for NumComunicazione notification
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // notify with an id already showing updates that notification in place.
        mNotifyMgr.notify(mNotificationId, mBuilder);
    }

    //Metodo Per Settare L'Ora In Cui è Partita Una Notifica
    private void SettaOraNotifica(Integer OraUltimaNotifica,long millisecond){
        prefs = getSharedPreferences("BaseProject", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The hour and the epoch milliseconds are kept; the milliseconds are read back under
        // "Secondi1970" at the start of each tick.
        editor.putInt("OraUltimaNotifica",OraUltimaNotifica);
        editor.putLong("Secondi1970",millisecond);
        // commit writes synchronously, which here happens on the Timer thread rather than the main
        // thread.
        editor.commit();
    }

    //Metodo Per Configurare La Classe Per Il Server Postgres
    private void SettaClassePostgres(){
        // A fresh manager is built on every tick, so the settings just read always take effect.
        psqlMgr = new PSQLmanager();

        String MyUsername = prefs.getString("username","");
        String MyPassword =  prefs.getString("passwordTMP","");
        String MyHost =  prefs.getString("host","");
        String Port =  prefs.getString("porta","");
        String MyDatabase =  prefs.getString("database","");

        psqlMgr.setUsername(MyUsername);
        psqlMgr.setPassword(MyPassword);
        psqlMgr.setDatabase(MyDatabase);
        // The port is kept in preferences as text and converted to an int for the JDBC URL.
        psqlMgr.setPort(MyFuntion.toInt(Port));
        psqlMgr.setServer(MyHost);
    }

}
