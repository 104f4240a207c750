package com.miberel.almatsurat.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.miberel.almatsurat.MainActivity;
import com.miberel.almatsurat.R;
import com.miberel.almatsurat.util.PrefsHelper;

import java.util.Calendar;

/**
 * Schedules the daily morning (pagi) and evening (petang) alarms and posts the reminder when one
 * fires.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private PrefsHelper prefs;
    private String tag = "NotificationReceiver";

    private void showNotification(Context context, Intent receiverIntent, int requestCode){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code keeps the morning and evening content intents apart so one does not
        // overwrite the other.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // "CHANNEL_ID" must match the id registered in createNotificationChannel, or the
        // notification has no channel on API 26+.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(receiverIntent.getStringExtra("text"))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Using the request code as notification id means a new morning reminder replaces the old
        // morning one, not the evening one.
        notificationManager.notify(requestCode, builder.build());
    }

    /**
     * Times are stored as "HH:mm"; a value without a colon makes index 1 throw.
     */
    public void scheduleAlarms(Context context){

        //get value pref
        prefs = PrefsHelper.getInstance(context);
        String pagi = prefs.getString("alarmPagi", "05:30");
        String petang = prefs.getString("alarmPetang", "17:30");

        //parsing value pref of alarm
        String[] pagiArr = pagi.split(":");
        String[] petangArr = petang.split(":");

        //calendar pagi
        Calendar calendarPagi = Calendar.getInstance();
        calendarPagi.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pagiArr[0]));
        calendarPagi.set(Calendar.MINUTE, Integer.parseInt(pagiArr[1]));
        // Only the time of day is set, so a time already passed today starts in the past and the
        // first alarm fires right away.
        calendarPagi.set(Calendar.SECOND, 0);

        //calendar petang
        Calendar calendarPetang = Calendar.getInstance();
        calendarPetang.set(Calendar.HOUR_OF_DAY, Integer.parseInt(petangArr[0]));
        calendarPetang.set(Calendar.MINUTE, Integer.parseInt(petangArr[1]));
        calendarPetang.set(Calendar.SECOND, 0);

        //alarm intents
        Intent notifIntentMorning = new Intent(context, NotificationReceiver.class);
        notifIntentMorning.putExtra("type", "pagi");
        notifIntentMorning.putExtra("text", "Waktunya Dzikir Pagi");
        notifIntentMorning.putExtra("time", calendarPagi.getTimeInMillis());
        // Request codes 100 and 101 keep the two broadcasts distinct; FLAG_UPDATE_CURRENT
        // refreshes the extras when rescheduling.
        PendingIntent alarmIntentMorning = PendingIntent.getBroadcast(context, 100, notifIntentMorning, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent notifIntentNight = new Intent(context, NotificationReceiver.class);
        notifIntentNight.putExtra("type", "petang");
        notifIntentNight.putExtra("text", "Waktunya Dzikir Petang");
        notifIntentNight.putExtra("time", calendarPetang.getTimeInMillis());
        PendingIntent alarmIntentNight = PendingIntent.getBroadcast(context, 101, notifIntentNight, PendingIntent.FLAG_UPDATE_CURRENT);

        //alarm trigger, repeating daily
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating alarms may drift, which is why onReceive accepts a window of up to an
        // hour late.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarPagi.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentMorning);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarPetang.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentNight);
    }

    public void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Whether now is from a minute before the stored "HH:mm" time to 59 minutes after it, counted
     * around the clock, so an alarm delivered late or into the next hour still matches.
     */
    private static boolean isAlarmTime(Calendar now, String[] time) {
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                - Integer.parseInt(time[0]) * 60 - Integer.parseInt(time[1]);
        return (minutes + 24 * 60 + 1) % (24 * 60) <= 60;
    }

    /**
     * Fires for each alarm; notifies only when alarms are enabled and now is at or shortly after
     * the stored time.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //get value pref
        prefs = PrefsHelper.getInstance(context);

        //get now time
        Calendar calendar = Calendar.getInstance();

        //get pref alarm string
        String pagiString = prefs.getString("alarmPagi", "05:30");
        String petangString = prefs.getString("alarmPetang", "17:30");

        //get pref alarm string arr
        String[] pagiStringArr = pagiString.split(":");
        String[] petangStringArr = petangString.split(":");

        //get time alarm
        long intent_time = intent.getLongExtra("time", 0);

        //get now time - time alarm
        long differenceTime = (calendar.getTimeInMillis() - intent_time) / (1000 * 60);

        // e.g. a 05:30 alarm accepts 05:29 to 06:29 but not 05:28 or 06:30.
        if (prefs.getBoolean("switchAlarm", true)) {
            //sending fired system OS call
            if (intent.getStringExtra("type").equals("pagi") && isAlarmTime(calendar, pagiStringArr)) {
                showNotification(context, intent, 100);
            } else if (intent.getStringExtra("type").equals("petang") && isAlarmTime(calendar, petangStringArr)) {
                showNotification(context, intent, 101);
            }
            //sending message
            Log.d(tag, "execute notification");
        } else {
            Log.d(tag, "time more than value");
        }
    }

}
