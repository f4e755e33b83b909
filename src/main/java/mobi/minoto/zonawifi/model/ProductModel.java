/*
 * Holds one product's data in plain package-private fields with accessors, and offers a static
 * save that copies most of the fields into the offline SQLite database. The save opens the
 * database file itself on each call and closes it before returning, so no earlier open call is
 * needed.
 */
package mobi.minoto.zonawifi.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

/**
 * One product: its server fields (name, description, price, version, image and video addresses)
 * and the local paths its image and video are saved under.
 */
public class ProductModel {
    String id;
    String name;
    String desc;
    String version;
    String price;
    String video;
    /**
     * Stored as an int and written to the videosize column; it defaults to 0 when never set.
     */
    int vidsize;
    String image_big_url;
    String image_small_url;
    String imgpath;
    String vidpath;
    boolean success_download;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVidsize(int vidsize) {
        this.vidsize = vidsize;
    }

    public String getImage_big_url() {
        return image_big_url;
    }

    public void setImage_big_url(String image_big_url) {
        this.image_big_url = image_big_url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public void setImage_small_url(String image_small_url) {
        this.image_small_url = image_small_url;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getVidpath() {
        return vidpath;
    }

    public void setVidpath(String vidpath) {
        this.vidpath = vidpath;
    }

    public void setSuccess_download(boolean success_download) {
        this.success_download = success_download;
    }

    /**
     * Writes the product into tbl_product of the offline database, under the column names the
     * product screens read. A row with the same id is replaced, so a newer version of a product
     * takes the place of the old one.
     */
    public static void saveToLocalDatabase(ProductModel model) {
        // Opens the database file, creating it if absent, on every call; the outer finally closes
        // it even when building the values or writing them fails.
        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
        try {
            // Maps fields to column names; image_small_url and success_download are not written,
            // and a field left null is stored as SQL NULL.
            ContentValues myCv = new ContentValues();
            myCv.put("id", model.id);
            myCv.put("name", model.name);
            myCv.put("imageurl", model.image_big_url);
            myCv.put("imagepath", model.imgpath);
            myCv.put("price", model.price);
            myCv.put("videourl", model.video);
            myCv.put("videopath", model.vidpath);
            myCv.put("videosize", model.vidsize);
            myCv.put("descrb", model.desc);
            myCv.put("version", model.version);

            // The delete and the insert run in one transaction, so if either step throws, the old
            // row is not left deleted without the new one in its place.
            mydb.beginTransaction();
            try {
                // Matches by id, so saving the same id twice leaves one row for it, not two.
                mydb.delete(MyDB_ZonaWifiHelper.TABEL_PRODUCT, "id=?", new String[]{model.id});
                mydb.insert(MyDB_ZonaWifiHelper.TABEL_PRODUCT, null, myCv);
                // Reached only if both steps returned without throwing; endTransaction then
                // commits, and otherwise it rolls back.
                mydb.setTransactionSuccessful();
            } finally {
                mydb.endTransaction();
            }
        } finally {
            mydb.close();
        }
    }
}
