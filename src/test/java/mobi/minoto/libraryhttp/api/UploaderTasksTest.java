/*
 * Tests the family of multipart uploader tasks against the stub server, which records each
 * request's fields and file parts. Each task is built through a helper that routes its reply,
 * progress and error callbacks into a Seen record, so one test can start several uploads and wait
 * until all have answered. The tests check that files reach the server under their keys and that
 * remote or missing image paths become an empty "dump_" placeholder part. They also check how code
 * 405 and an unreachable server are reported, that a callback throwing on a reply counts as one
 * error, and the fallback device id.
 */
package mobi.minoto.libraryhttp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mobi.minoto.libraryhttp.R;
import mobi.minoto.libraryhttp.bounce.BounceDialog;
import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.api.URLConstant;
import stubserver.Received;
import stubserver.StubApiServer;

public class UploaderTasksTest extends AppTestBase {

	/** Street of the fields sent: non-ASCII letters must reach the server as they are. */
	private static final String JL = "Jl. Cempaka Café ";

	/** What one uploader handed to its caller. */
	static class Seen {
		/**
		 * Volatile because the task's callback writes it while the waitFor condition reads it;
		 * take sets it after reply, so a reader that sees true also sees the reply.
		 */
		volatile boolean done;
		String reply;
		/**
		 * Starts at -1, so the check in assertOk for 100 proves that a progress update arrived.
		 */
		int progress = -1;
		/**
		 * Counts onProgressError calls; the tests expect none on success and exactly one per
		 * failed upload.
		 */
		int errors;
		/** Throws on a "KO" reply, as a caller that cannot use it does. */
		boolean rejectKo;

		/**
		 * Stores the reply and marks the upload done before the optional throw, so the test still
		 * sees a rejected reply while the task handles the exception.
		 */
		void take(String reply) throws Exception {
			this.reply = reply;
			done = true;
			if (rejectKo && new JSONObject(reply).getString("result").equals("KO")) throw new Exception("KO");
		}
	}

	private Activity activity;

	/**
	 * Gives each upload the session of user "1", whose stored profile the first test reads back at
	 * its end.
	 */
	@Before
	public void openScreen() {
		loggedIn("1");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The file's content is the given text, so recorded file parts can be matched to the upload
	 * that sent them; spaces become underscores only in the name. For example, "my ktp" gives
	 * my_ktp.jpg holding the bytes of "my ktp".
	 */
	private File photo(String text) throws IOException {
		File f = new File(context.getCacheDir(), text.replace(' ', '_') + ".jpg");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * The single "alamat" field is JL plus a name; for example, "edit" gives "Jl. Cempaka Café
	 * edit", and the name then tells which task sent a request.
	 */
	private static HashMap<String, String> address(String name) {
		HashMap<String, String> fields = new HashMap<>();
		fields.put("alamat", JL + name);
		return fields;
	}

	/** The request whose file part key holds exactly text. */
	private Received sentWith(String key, String text) {
		// Returns the first recorded request with such a part, or null when none has one; the
		// placeholder test relies on that null.
		for (Received r : server.store.requests) {
			Received.Part part = r.file(key);
			if (part != null && new String(part.data, StandardCharsets.UTF_8).equals(text)) return r;
		}
		return null;
	}

	/**
	 * Each task within a test gets a distinct name, so the address identifies one request.
	 */
	private Received sentFor(String name) {
		for (Received r : server.store.requests) {
			if (r.field("alamat").equals(JL + name)) return r;
		}
		return null;
	}

	/**
	 * The imageUrl decides whether the file is sent or replaced by an empty placeholder part, as
	 * the placeholder test shows.
	 */
	private UploaderEditTask editTask(String url, File file, String key, HashMap<String, String> fields, String imageUrl, Seen seen) {
		return new UploaderEditTask(url, activity, file, key, fields, false, imageUrl) {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.take(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.errors++;
			}
		};
	}

	/**
	 * When parse is set, the callback also parses the reply as JSON after recording it; the 405
	 * tests pass false.
	 */
	private UploaderJTask jTask(String url, File file, String key, HashMap<String, String> fields, Seen seen, boolean parse) {
		return new UploaderJTask(url, activity, file, key, fields, true) {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.take(reply);
				if (parse) new JSONObject(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.errors++;
			}
		};
	}

	/**
	 * Unlike the other helpers, this one is built on the application context rather than the
	 * activity, and it always posts to the edit-profile URL under "pic_profile".
	 */
	private BackgroundUploaderEditTask backgroundTask(File file, String name, String imageUrl, Seen seen) {
		return new BackgroundUploaderEditTask(URLConstant._EDIT_PROFILE, context, file, "pic_profile", address(name), false, imageUrl) {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.take(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.errors++;
			}
		};
	}

	/**
	 * Takes parallel arrays: files[i] goes under keys[i] unless imageUrls[i] is remote, in which
	 * case that key gets an empty part.
	 */
	private MyUploaderEditTask myTask(File[] files, String[] keys, String name, String[] imageUrls, Seen seen) {
		return new MyUploaderEditTask(URLConstant._EDIT_PROFILE, activity, files, keys, address(name), true, imageUrls) {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.take(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.errors++;
			}
		};
	}

	/**
	 * The index-to-file map, isData and imageUrl together choose between the mapped files and the
	 * single image at imageUrl.
	 */
	private Uploader2ImgTask twoImgTask(String url, HashMap<Integer, File> files, boolean isData, String imageUrl,
			HashMap<String, String> fields, Seen seen) {
		return new Uploader2ImgTask(url, activity, files, "pic_profile", fields, isData, imageUrl) {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.take(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.errors++;
			}
		};
	}

	private UploaderMultipleTask multipleTask(String url, File file, HashMap<String, String> fields, Seen seen) {
		return new UploaderMultipleTask(url, activity, file, "pic_profile", fields, true) {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.take(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.errors++;
			}
		};
	}

	private UploaderMultipleEditTask multipleEditTask(String url, File file, HashMap<String, String> fields, Seen seen) {
		// Always given a remote image URL, yet the tests expect the local file's content to reach
		// the server.
		return new UploaderMultipleEditTask(url, activity, file, "pic_profile", fields, true, "http://example.org/x.jpg") {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.take(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.errors++;
			}
		};
	}

	/**
	 * Success means an "OK" reply and a last progress value of 100.
	 */
	private static void assertOk(Seen seen) throws Exception {
		assertEquals("OK", new JSONObject(seen.reply).getString("result"));
		assertEquals(100, seen.progress);
	}

	@Test
	public void everyUploaderSendsItsFilesAndFieldsWithProgress() throws Exception {
		String url = URLConstant._EDIT_PROFILE;
		Seen plain = new Seen(), edit = new Seen(), j = new Seen(), twoImg = new Seen(), multiple = new Seen(),
				multipleEdit = new Seen(), my = new Seen(), background = new Seen();

		// The plain task takes no fields and overrides only the reply callback, so its progress is
		// read from its own pd dialog.
		UploaderTask plainTask = new UploaderTask(url, activity, photo("plain"), "pic_profile") {
			@Override
			protected void onProgressUpdate(String reply) {
				plain.reply = reply;
				plain.done = true;
			}
		};
		plainTask.execute();
		File local = photo("edit");
		editTask(url, local, "pic_profile", address("edit"), local.getPath(), edit).execute();
		jTask(url, photo("j"), "pic_profile", address("j"), j, true).execute();
		HashMap<Integer, File> two = new HashMap<>();
		two.put(0, photo("two 0"));
		two.put(1, photo("two 1"));
		// Both mapped files must reach the server under "pic_profile", each with this task's
		// address field.
		twoImgTask(url, two, true, "", address("two"), twoImg).execute();
		multipleTask(url, photo("multiple"), address("multiple"), multiple).execute();
		multipleEditTask(url, photo("multiple edit"), address("multiple edit"), multipleEdit).execute();
		File mine = photo("my");
		File ktp = photo("my ktp");
		myTask(new File[] {mine, ktp}, new String[] {"pic_profile", "ktp"}, "my", new String[] {mine.getPath(), ktp.getPath()}, my)
				.execute();
		File back = photo("background");
		backgroundTask(back, "background", back.getPath(), background).execute();

		// All eight tasks run at once; the test asserts only after every done flag is set, so no
		// check runs ahead of a slower upload.
		Seen[] all = {plain, edit, j, twoImg, multiple, multipleEdit, my, background};
		waitFor(() -> {
			for (Seen s : all) if (!s.done) return false;
			return true;
		});

		assertEquals("OK", new JSONObject(plain.reply).getString("result"));
		assertEquals(100, plainTask.pd.getProgress());
		assertNotNull(sentWith("pic_profile", "plain"));
		for (String name : new String[] {"edit", "j", "multiple", "multiple edit", "background"}) {
			assertEquals(name, JL + name, sentWith("pic_profile", name).field("alamat"));
		}
		assertEquals(JL + "two", sentWith("pic_profile", "two 0").field("alamat"));
		assertEquals(JL + "two", sentWith("pic_profile", "two 1").field("alamat"));
		assertEquals(JL + "my", sentWith("pic_profile", "my").field("alamat"));
		// The second file of the same request must sit under "ktp".
		assertArrayEquals("my ktp".getBytes(StandardCharsets.UTF_8), sentFor("my").file("ktp").data);
		for (Seen s : new Seen[] {edit, j, twoImg, multiple, multipleEdit, my, background}) {
			assertOk(s);
			assertEquals(0, s.errors);
		}
		// The edit-profile request must also change the server's stored profile for user "1".
		assertEquals(JL + "background", server.store.reseller("1").alamat);
	}

	@Test
	public void remoteOrMissingImageSendsEmptyPlaceholderPart() throws Exception {
		String url = URLConstant._EDIT_PROFILE;
		File local = photo("never sent");
		Seen remote = new Seen(), none = new Seen(), my = new Seen(), background = new Seen();
		// A remote URL and a null URL for the edit task, an https URL in the array task and a null
		// URL for the background task must each replace the local file with an empty part named
		// "dump_…".
		editTask(url, local, "pic_profile", address("remote"), "http://example.org/me.jpg", remote).execute();
		editTask(url, local, "pic_profile", address("none"), null, none).execute();
		myTask(new File[] {local}, new String[] {"pic_profile"}, "my", new String[] {"https://example.org/me.jpg"}, my).execute();
		backgroundTask(local, "background", null, background).execute();
		waitFor(() -> remote.done && none.done && my.done && background.done);

		for (String name : new String[] {"remote", "none", "my", "background"}) {
			Received.Part part = sentFor(name).file("pic_profile");
			assertEquals(name, 0, part.data.length);
			assertTrue(name, part.filename.startsWith("dump_"));
		}
		// In none of the four cases may the local file's own bytes reach the server.
		assertNull(sentWith("pic_profile", "never sent"));
	}

	@Test
	public void duplicateSpotCode405ShowsNoDialogFromEditTask() throws Exception {
		HashMap<String, String> spot = new HashMap<>();
		// With these fields posted to the add-spot URL, the server replies with code 405.
		spot.put("front_id", "1_1732000000");
		spot.put("product_id", "1");
		File image = photo("spot");
		Seen edit = new Seen(), j = new Seen();

		editTask(URLConstant._ADD_SPOT, image, "spot_image", spot, image.getPath(), edit).execute();
		waitFor(() -> edit.done);
		assertEquals("405", new JSONObject(edit.reply).getString("code"));
		// The edit task hands over the 405 reply without opening any dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// UploaderJTask's code gives every KO code, 405 included, the warning dialog.
		jTask(URLConstant._ADD_SPOT, image, "spot_image", spot, j, false).execute();
		waitFor(() -> j.done);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BounceDialog);
		assertTrue(dialog.isShowing());
		assertEquals(new JSONObject(j.reply).getString("msg"), ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
	}

	@Test
	public void unreachableServerSignalsErrorWithConnectionProblemDialog() throws Exception {
		// The server is started and stopped before use, so the URL names a server that no longer
		// answers.
		StubApiServer down = StubApiServer.start(0);
		String url = down.baseUrl() + "/editprofile";
		down.stop();
		Seen j = new Seen();

		jTask(url, photo("lost"), "pic_profile", address("lost"), j, true).execute();
		waitFor(() -> j.done);

		// The callback receives a null reply, and one error is signalled alongside the
		// connection-problem dialog.
		assertNull(j.reply);
		assertEquals(1, j.errors);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BounceDialog);
		assertEquals(activity.getString(R.string.connectionproblem),
				((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
	}

	@Test
	public void myUploaderSendsEachFileOnceUnderItsOwnKey() throws Exception {
		File photo = photo("my photo"), ktp = photo("my id card");
		Seen my = new Seen();
		// The third entry has a remote URL, so only two of the three parts carry content.
		myTask(new File[] {photo, ktp, photo("my tax card")}, new String[] {"pic_profile", "ktp", "npwp"}, "my",
				new String[] {photo.getPath(), ktp.getPath(), "http://example.org/npwp.jpg"}, my).execute();
		waitFor(() -> my.done);

		Received sent = server.store.requests.get(0);
		// Three parts, one per key, so no file is repeated.
		assertEquals(3, sent.files.size());
		assertArrayEquals("my photo".getBytes(StandardCharsets.UTF_8), sent.file("pic_profile").data);
		assertArrayEquals("my id card".getBytes(StandardCharsets.UTF_8), sent.file("ktp").data);
		assertEquals(0, sent.file("npwp").data.length);
	}

	@Test
	public void twoImgWithoutNewDataSendsTheLocalImageOnce() throws Exception {
		File cover = photo("cover");
		Seen two = new Seen();
		// With an empty file map and isData false, the task sends the local file at imageUrl
		// instead, in a single request under "pic_profile".
		twoImgTask(URLConstant._EDIT_PROFILE, new HashMap<Integer, File>(), false, cover.getPath(), address("cover"), two).execute();
		waitFor(() -> two.done);

		assertOk(two);
		assertEquals(1, server.store.requests.size());
		assertArrayEquals("cover".getBytes(StandardCharsets.UTF_8), server.store.requests.get(0).file("pic_profile").data);
	}

	@Test
	public void replyRejectedByCallerSignalsErrorOnce() throws Exception {
		HashMap<String, String> spot = new HashMap<>();
		spot.put("front_id", "1_1732000000");
		File image = photo("spot");
		Seen edit = new Seen(), j = new Seen(), two = new Seen(), multiple = new Seen(), multipleEdit = new Seen();
		Seen[] all = {edit, j, two, multiple, multipleEdit};
		// Every callback will now throw on the KO reply that these spot requests get.
		for (Seen s : all) s.rejectKo = true;

		editTask(URLConstant._ADD_SPOT, image, "spot_image", spot, image.getPath(), edit).execute();
		jTask(URLConstant._ADD_SPOT, image, "spot_image", spot, j, false).execute();
		// Even with null files and a remote URL, the two-image task still sends a request and gets
		// a reply.
		twoImgTask(URLConstant._ADD_SPOT, null, false, "http://example.org/spot.jpg", spot, two).execute();
		multipleTask(URLConstant._ADD_SPOT, image, spot, multiple).execute();
		multipleEditTask(URLConstant._ADD_SPOT, image, spot, multipleEdit).execute();
		waitFor(() -> {
			for (Seen s : all) if (!s.done) return false;
			return true;
		});

		for (Seen s : all) {
			assertEquals("405", new JSONObject(s.reply).getString("code"));
			// The thrown exception counts as exactly one error per task.
			assertEquals(1, s.errors);
		}
	}

	@Test
	public void withoutPhonePermissionUploadersSendAndroidIdAsDevice() throws Exception {
		// With the phone-state permission denied, every uploader must put this ANDROID_ID in its
		// mfdevid header.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		String url = URLConstant._EDIT_PROFILE;
		Seen j = new Seen(), two = new Seen(), multiple = new Seen(), multipleEdit = new Seen();

		new UploaderTask(url, activity, photo("plain"), "pic_profile") {
			@Override
			protected void onProgressUpdate(String reply) {
			}
		}.execute();
		jTask(url, photo("j"), "pic_profile", address("j"), j, true).execute();
		twoImgTask(url, null, false, "http://example.org/x.jpg", address("two"), two).execute();
		multipleTask(url, photo("multiple"), address("multiple"), multiple).execute();
		multipleEditTask(url, photo("multiple edit"), address("multiple edit"), multipleEdit).execute();
		waitFor(() -> j.done && two.done && multiple.done && multipleEdit.done);

		// The count includes the plain task's upload, although the test does not wait on that
		// task.
		assertEquals(5, server.store.requests.size());
		for (Received r : server.store.requests) {
			assertEquals("a1b2c3d4", r.headers.get("mfdevid"));
		}
	}
}
