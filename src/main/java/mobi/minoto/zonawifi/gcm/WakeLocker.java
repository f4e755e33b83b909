package mobi.minoto.zonawifi.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * One shared wake lock that keeps the processor running while a pushed message is handled.
 * Needs the WAKE_LOCK permission.
 */
public final class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    /**
     * Takes the lock, letting go of one still held from an earlier call first.
     */
    public static void acquire(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zonawifi:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
