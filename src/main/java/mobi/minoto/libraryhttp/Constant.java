/*
 * Mutable process-wide values; the API tasks use USER_CREDIT as their preferences file name and
 * store the last location here.
 */
package mobi.minoto.libraryhttp;

public class Constant {
	public static String USER_CREDIT 		= "mobi.minoto.zonawifi";
	public static String USER_NOTIF 		= "";
	public static double latitude			= 0.0;
	public static double logitude			= 0.0;
	public static String PACKAGE_PATH		= "mobi.minoto.zonawifi.activity.LandingActivity";
}
