package mobi.minoto.zonawifi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

/** The app's offline database file, for tests: a fresh copy as a first launch makes it, and plain queries. */
public final class LocalDb {

	private LocalDb() {
	}

	/** Puts a fresh copy of the asset database where the app keeps it (LandingActivity's first-launch copy). */
	public static void fresh(Context context) {
		File file = new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH);
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(MyDB_ZonaWifiHelper.DBOFLINEFILENAME)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void exec(String sql, Object... args) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	/** The first column of every row the query gives. */
	public static List<String> column(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
		List<String> values = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		} finally {
			db.close();
		}
		return values;
	}
}
