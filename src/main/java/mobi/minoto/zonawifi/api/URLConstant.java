/*
 * Holds the REST endpoint URLs, each built by appending a path to one base URL.
 */
package mobi.minoto.zonawifi.api;

public class URLConstant {
	/**
	 * The zonawifi.baseurl system property can override the base URL, and it is read once when the
	 * class loads. The other fields are concatenated at that same moment, so assigning _BASEURL
	 * later leaves them unchanged.
	 */
	public static String _BASEURL = System.getProperty("zonawifi.baseurl", "https://api.service.example/api");
	public static String _REGISTER = _BASEURL + "/register";
	public static String _LOGIN = _BASEURL + "/login";
	public static String _KOTARESELLER = _BASEURL + "/kota/reseller";
	public static String _KOTABANK= _BASEURL + "/kota/bank";
	/**
	 * Endpoints that end in a slash, like this one, expect the caller to append a further path
	 * segment such as an id.
	 */
	public static String _BANK= _BASEURL + "/bank/";
	public static String _RESETPASSWORD= _BASEURL + "/resetpassword/";
	public static String _PROFILE= _BASEURL + "/profile/";
	public static String _EDIT_PROFILE= _BASEURL + "/editprofile";
	public static String _PRODUCTS= _BASEURL + "/products";
	public static String _PRODUCT_DETAIL= _BASEURL + "/product";
	public static String _ADD_SPOT= _BASEURL + "/addspot";
	public static String _HISTORY= _BASEURL + "/getalltransaction";
	public static String _BANNER= _BASEURL + "/banner";
	public static String _SPOTBUYING= _BASEURL + "/spotbuying";
	public static String _MESSAGELIST= _BASEURL + "/messagelist/";
	public static String _ADDMESSAGE= _BASEURL + "/message";
	public static String _READNOTIF= _BASEURL + "/readnotif/";
	public static String _NOTIF= _BASEURL + "/notif/";
	public static String _EDIT_SPOT = _BASEURL + "/editspot";
	public static String _CHECKUPDATE = _BASEURL + "/checkupdate";
	public static String _ADDGCM = _BASEURL + "/addgcm";
}
