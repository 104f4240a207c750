/*
 * Checks reminder times end to end: the defaults MainActivity stores and schedules, changing them
 * through SettingActivity's TimePreference dialogs, and NotificationReceiver posting a
 * notification only when the reminder switch is on and the stored time matches the firing time.
 * Alarms are found through Robolectric's AlarmManager shadow by their PendingIntent request code:
 * 100 for pagi and 101 for petang. fire sends the matching PendingIntent and reads the
 * notification posted under the same number.
 */
package com.miberel.almatsurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.miberel.almatsurat.notification.NotificationReceiver;
import com.miberel.almatsurat.util.PrefsHelper;
import com.miberel.almatsurat.util.TimePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void start() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The time of day that the alarm with this request code is set for, as "HH:mm". */
    private String alarmTime(int requestCode) {
        // Each matching alarm must repeat daily. Its trigger instant is turned back into "HH:mm"
        // in the default time zone. Returns null when no alarm has the code.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.getTriggerAtMs());
                return String.format(Locale.US, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
            }
        }
        return null;
    }

    private static void pickTime(PreferenceFragment settings, String key, int hour, int minute, int button) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        // Relies on the preference's order matching its row position in the settings list.
        list.performItemClick(null, settings.findPreference(key).getOrder(), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is the TimePicker built by onCreateDialogView.
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        // The positive button keeps the picked time. The negative button discards it.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsScreenChangesReminderTimes() {
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("05:30", alarmTime(100));
        assertEquals("17:30", alarmTime(101));

        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Pengaturan", toolbar.getTitle().toString());
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentFrame);
        assertEquals("30", settings.findPreference("selectUkuranFontArab").getSummary().toString());
        TimePreference pagi = (TimePreference) settings.findPreference("alarmPagi");
        TimePreference petang = (TimePreference) settings.findPreference("alarmPetang");
        assertEquals("05:30", pagi.getSummary());
        assertEquals("17:30", petang.getSummary());

        // A confirmed pick updates the summary, the stored string and that alarm. The other alarm
        // keeps its own time.
        pickTime(settings, "alarmPagi", 6, 15, DialogInterface.BUTTON_POSITIVE);
        assertEquals("06:15", pagi.getSummary());
        assertEquals("06:15", PrefsHelper.getInstance(app).getString("alarmPagi", null));
        assertEquals("06:15", alarmTime(100));
        pickTime(settings, "alarmPetang", 18, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals("18:05", PrefsHelper.getInstance(app).getString("alarmPetang", null));
        assertEquals("18:05", alarmTime(101));
        assertEquals("06:15", alarmTime(100));

        // Cancelling changes neither the summary nor the alarm.
        pickTime(settings, "alarmPagi", 9, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("06:15", pagi.getSummary());
        assertEquals("06:15", alarmTime(100));

        toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startKeepsAStoredTime() {
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        // A stored time survives start. Only the missing pagi value gets its default.
        prefs.putString("alarmPetang", "19:45");
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("05:30", prefs.getString("alarmPagi", null));
        assertEquals("19:45", prefs.getString("alarmPetang", null));
        assertEquals("19:45", alarmTime(101));
    }

    private Notification fire(int requestCode) throws Exception {
        // Alarms are rescheduled from the current preferences before the matching one is sent. The
        // looper is then idled so the broadcast runs.
        new NotificationReceiver().scheduleAlarms(app);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Null when nothing was posted under that ID.
        return shadowOf(manager).getNotification(requestCode);
    }

    /**
     * The shifted time can cross an hour or midnight: 23:58 plus 5 minutes gives "00:03".
     */
    private static String inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        return String.format(Locale.US, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    @Test
    public void reminderAtItsTimeOpensTheApp() throws Exception {
        // Created first, so the posted notification has CHANNEL_ID to belong to.
        new NotificationReceiver().createNotificationChannel(app);
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.putString("alarmPagi", inMinutes(0));
        // Inexact alarms come late: five minutes after the time, maybe in the next hour, still counts.
        prefs.putString("alarmPetang", inMinutes(-5));

        Notification pagi = fire(100);
        assertEquals("Al Matsurat", shadowOf(pagi).getContentTitle().toString());
        assertEquals("Waktunya Dzikir Pagi", shadowOf(pagi).getContentText().toString());
        assertEquals("CHANNEL_ID", pagi.getChannelId());
        assertEquals("Waktunya Dzikir Petang", shadowOf(fire(101)).getContentText().toString());

        // Tapping the notification starts MainActivity.
        pagi.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noReminderWhenOffOrAtAnotherTime() throws Exception {
        PrefsHelper prefs = PrefsHelper.getInstance(app);
        prefs.putString("alarmPagi", inMinutes(0));
        // With the switch off, nothing is posted even at the exact time.
        prefs.putBoolean("switchAlarm", false);
        assertEquals(null, fire(100));

        prefs.putBoolean("switchAlarm", true);
        // Times three hours ahead, or five minutes ahead, do not match the firing time, so neither
        // alarm posts anything.
        prefs.putString("alarmPagi", inMinutes(180));
        prefs.putString("alarmPetang", inMinutes(5));
        assertEquals(null, fire(100));
        assertEquals(null, fire(101));
    }
}
