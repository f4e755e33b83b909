package mobi.minoto.zonawifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import stubserver.StubApiServer;

/**
 * Starts a fresh stub API server for each test, always on the port the first one took, since
 * URLConstant builds its endpoints once from the zonawifi.baseurl setting. Also does the host's
 * part: the SD card folder that the app's paths hang from exists, and holds none of the app's files
 * yet (those paths are fixed once, so each test starts as a fresh install).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int port;
	protected StubApiServer server;
	protected Context context;

	@Before
	public void startServer() {
		server = StubApiServer.start(port);
		port = server.getPort();
		System.setProperty("zonawifi.baseurl", server.baseUrl());
		context = RuntimeEnvironment.getApplication();
		File base = new File(MyDB_ZonaWifiHelper.BASEPATH);
		delete(base);
		base.getParentFile().mkdirs();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores a session for the seeded reseller uid, as a login does. */
	protected SharedPreferences loggedIn(String uid) {
		SharedPreferences prefs = context.getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
		prefs.edit().putString("userid", uid).putString("sessid", server.store.openSession(uid))
				.putString("name", server.store.reseller(uid).nama).putString("autosync", "1").commit();
		return prefs;
	}

	/** Runs the main looper until the condition holds: AsyncTasks work on real threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
