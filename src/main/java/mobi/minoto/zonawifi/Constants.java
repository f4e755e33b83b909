/*
 * Holds the shared-preference keys, the startup action name and the repeat interval used for an
 * alarm.
 */
package mobi.minoto.zonawifi;

public class Constants {
    public static final String SHAREDPREF_APP_STRING              = "mobi.minoto.zonawifi.sharedpref";
    public static final String SHAREDPREF_RUNNINGTIMECOUNT_STRING = "mobi.minoto.zonawifi.runningtimecount";
    public static final String STARTUP_ACTION_NAME                = "alwayson_startup_action_zonawifi";

    public static final int ALARM_REPEAT_INTERVAL = 1800;

}
