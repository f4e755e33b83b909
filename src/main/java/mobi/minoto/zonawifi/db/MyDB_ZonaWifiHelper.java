/*
 * Holds the external-storage locations for the app's offline SQLite file and media folders, the
 * table names used in that file, and one routine that empties the tables. Each path is built by
 * string concatenation once, when the class initializes, so declaration order matters:
 * DBOFFLINEFILEPATH reads DBPATH, which reads BASEPATH.
 */
package mobi.minoto.zonawifi.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class MyDB_ZonaWifiHelper {
    public static String BASEPATH = Environment.getExternalStorageDirectory().toString() + "/ZonaWifi/";
    /**
     * Derived once at class load, so reassigning BASEPATH later does not change this or the other
     * derived paths.
     */
    public static String DBPATH = BASEPATH+ "db/";
    public static String DUMPPATH = BASEPATH+ "dump/";
    public static String VIDEOPATH = BASEPATH+ "video/";
    public static String IMAGEPATH = BASEPATH+ "image/";

    public static String DBOFLINEFILENAME = "zw_offlinedataV17.sqlite";
    public static String DBOFFLINEFILEPATH = DBPATH+DBOFLINEFILENAME;


    public static String TABEL_ADDSPOT = "tbl_addspot";
    public static String TABEL_HISTORY = "tbl_history";
    public static String TABEL_NOTIF = "tbl_notif";
    public static String TABEL_KOTARESELLER = "tbl_kotareseller";
    public static String TABEL_KOTABANK = "tbl_kotabank";
    public static String TABEL_BANK = "tbl_bank";
    public static String TABEL_BANNER = "tbl_banner";
    public static String TABEL_CS = "tbl_cs";
    public static String TABEL_LISTMESSAGE = "tbl_listmessage";
    public static String TABEL_PRODUCT = "tbl_product";

    public static void DELETEALLRECORDS(){
        // Opens the file at DBOFFLINEFILEPATH, creating it if absent; a DELETE on a table that
        // does not exist then throws SQLiteException.
        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(new File(DBOFFLINEFILEPATH), null);
        // No transaction wraps these deletes, so each one commits on its own.
        mydb.execSQL("DELETE FROM " + TABEL_ADDSPOT);
        mydb.execSQL("DELETE FROM " + TABEL_HISTORY);
        mydb.execSQL("DELETE FROM " + TABEL_NOTIF);
        mydb.execSQL("DELETE FROM " + TABEL_KOTARESELLER);
        mydb.execSQL("DELETE FROM " + TABEL_KOTABANK);
        mydb.execSQL("DELETE FROM " + TABEL_BANK);
        mydb.execSQL("DELETE FROM " + TABEL_BANNER);
        mydb.execSQL("DELETE FROM " + TABEL_CS);
        mydb.execSQL("DELETE FROM stack");
        mydb.execSQL("DELETE FROM " + TABEL_PRODUCT);
        mydb.close();
    }
}
