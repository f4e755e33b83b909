/*
 * String constants naming JSON keys: a response key, two error code and message key pairs, and a
 * token message key.
 */
package mobi.minoto.libraryhttp;

public class JSONConstant {
	public static final String RESPONSE 			= "response";
	public static final String ERROR_CODE			= "errorcode";
	public static final String ERROR_MSG			= "msg";
	public static final String ERR_CODE					= "errcode";
	public static final String ERR_MSG					= "errmsg";
	public static final String ERROR_MSG_TOKEN 	= "RespMessage";
}
