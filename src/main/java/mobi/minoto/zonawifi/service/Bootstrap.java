package mobi.minoto.zonawifi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import mobi.minoto.zonawifi.Constants;

/**
 * Keeps the background work alive: starts BaseService and arms the alarm that wakes
 * AlarmBroadcastReceiver every Constants.ALARM_REPEAT_INTERVAL seconds.
 */
public class Bootstrap {
    static final String TAG = "Bootstrap";

    /**
     * Starts BaseService and (re)arms the repeating alarm. The alarm broadcast carries
     * AlarmBroadcastReceiver.ACTION_CUSTOM_ALARM and the given action under
     * Constants.STARTUP_ACTION_NAME. Calling this again replaces the alarm, so the next one fires a
     * full interval later.
     */
    public static void startAlwaysOnService(Context context, String action) {
        Log.d(TAG, "startAlwaysOnService(), action: " + action);

        Intent serviceIntent = new Intent(context, BaseService.class);
        serviceIntent.putExtra(Constants.STARTUP_ACTION_NAME, action);
        context.startService(serviceIntent);

        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        alarmIntent.setAction(AlarmBroadcastReceiver.ACTION_CUSTOM_ALARM);
        alarmIntent.putExtra(Constants.STARTUP_ACTION_NAME, action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long interval = Constants.ALARM_REPEAT_INTERVAL * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }
}
