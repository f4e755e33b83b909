package mobi.minoto.libraryhttp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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

	/** What one uploader handed to its caller. */
	static class Seen {
		volatile boolean done;
		String reply;
		int progress = -1;
		boolean error;
	}

	private Activity activity;

	@Before
	public void openScreen() {
		loggedIn("1");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private File photo(String text) throws IOException {
		File f = new File(context.getCacheDir(), text.replace(' ', '_') + ".jpg");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static HashMap<String, String> address(String name) {
		HashMap<String, String> fields = new HashMap<>();
		fields.put("alamat", "Jl. " + name);
		return fields;
	}

	/** The request whose file part key holds exactly text. */
	private Received sentWith(String key, String text) {
		for (Received r : server.store.requests) {
			Received.Part part = r.file(key);
			if (part != null && new String(part.data, StandardCharsets.UTF_8).equals(text)) return r;
		}
		return null;
	}

	private Received sentFor(String name) {
		for (Received r : server.store.requests) {
			if (r.field("alamat").equals("Jl. " + name)) return r;
		}
		return null;
	}

	private UploaderEditTask editTask(String url, File file, String key, HashMap<String, String> fields, String imageUrl, Seen seen) {
		return new UploaderEditTask(url, activity, file, key, fields, false, imageUrl) {
			@Override
			protected void onProgressUpdate(String reply) {
				seen.reply = reply;
				seen.done = true;
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.error = error;
			}
		};
	}

	private UploaderJTask jTask(String url, File file, String key, HashMap<String, String> fields, Seen seen, boolean parse) {
		return new UploaderJTask(url, activity, file, key, fields, true) {
			@Override
			protected void onProgressUpdate(String reply) throws Exception {
				seen.reply = reply;
				seen.done = true;
				if (parse) new JSONObject(reply);
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.error = error;
			}
		};
	}

	private BackgroundUploaderEditTask backgroundTask(File file, String name, String imageUrl, Seen seen) {
		return new BackgroundUploaderEditTask(URLConstant._EDIT_PROFILE, context, file, "pic_profile", address(name), false, imageUrl) {
			@Override
			protected void onProgressUpdate(String reply) {
				seen.reply = reply;
				seen.done = true;
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.error = error;
			}
		};
	}

	private MyUploaderEditTask myTask(File[] files, String[] keys, String name, String[] imageUrls, Seen seen) {
		return new MyUploaderEditTask(URLConstant._EDIT_PROFILE, activity, files, keys, address(name), true, imageUrls) {
			@Override
			protected void onProgressUpdate(String reply) {
				seen.reply = reply;
				seen.done = true;
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				seen.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				seen.error = error;
			}
		};
	}

	private static void assertOk(Seen seen) throws Exception {
		assertEquals("OK", new JSONObject(seen.reply).getString("result"));
		assertEquals(100, seen.progress);
	}

	@Test
	public void everyUploaderSendsItsFilesAndFieldsWithProgress() throws Exception {
		String url = URLConstant._EDIT_PROFILE;
		Seen plain = new Seen(), edit = new Seen(), j = new Seen(), twoImg = new Seen(), multiple = new Seen(),
				multipleEdit = new Seen(), my = new Seen(), background = new Seen();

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
		new Uploader2ImgTask(url, activity, two, "pic_profile", address("two"), true, "") {
			@Override
			protected void onProgressUpdate(String reply) {
				twoImg.reply = reply;
				twoImg.done = true;
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				twoImg.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				twoImg.error = error;
			}
		}.execute();
		new UploaderMultipleTask(url, activity, photo("multiple"), "pic_profile", address("multiple"), true) {
			@Override
			protected void onProgressUpdate(String reply) {
				multiple.reply = reply;
				multiple.done = true;
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				multiple.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				multiple.error = error;
			}
		}.execute();
		new UploaderMultipleEditTask(url, activity, photo("multiple edit"), "pic_profile", address("multiple edit"), true,
				"http://example.org/x.jpg") {
			@Override
			protected void onProgressUpdate(String reply) {
				multipleEdit.reply = reply;
				multipleEdit.done = true;
			}

			@Override
			protected void onProgressBarUpdate(Integer... progress) {
				multipleEdit.progress = progress[0];
			}

			@Override
			protected void onProgressError(boolean error) {
				multipleEdit.error = error;
			}
		}.execute();
		File mine = photo("my");
		myTask(new File[] {mine, photo("my ktp")}, new String[] {"pic_profile", "ktp"}, "my", new String[] {mine.getPath()}, my)
				.execute();
		File back = photo("background");
		backgroundTask(back, "background", back.getPath(), background).execute();

		Seen[] all = {plain, edit, j, twoImg, multiple, multipleEdit, my, background};
		waitFor(() -> {
			for (Seen s : all) if (!s.done) return false;
			return true;
		});

		assertEquals("OK", new JSONObject(plain.reply).getString("result"));
		assertEquals(100, plainTask.pd.getProgress());
		assertNotNull(sentWith("pic_profile", "plain"));
		for (String name : new String[] {"edit", "j", "multiple", "multiple edit", "background"}) {
			assertEquals(name, "Jl. " + name, sentWith("pic_profile", name).field("alamat"));
		}
		assertEquals("Jl. two", sentWith("pic_profile", "two 0").field("alamat"));
		assertEquals("Jl. two", sentWith("pic_profile", "two 1").field("alamat"));
		assertEquals("Jl. my", sentWith("pic_profile", "my").field("alamat"));
		assertArrayEquals("my ktp".getBytes(StandardCharsets.UTF_8), sentFor("my").file("ktp").data);
		for (Seen s : new Seen[] {edit, j, twoImg, multiple, multipleEdit, my, background}) {
			assertOk(s);
			assertFalse(s.error);
		}
		assertEquals("Jl. background", server.store.reseller("1").alamat);
	}

	@Test
	public void remoteOrMissingImageSendsEmptyPlaceholderPart() throws Exception {
		String url = URLConstant._EDIT_PROFILE;
		File local = photo("never sent");
		Seen remote = new Seen(), none = new Seen(), my = new Seen(), background = new Seen();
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
		assertNull(sentWith("pic_profile", "never sent"));
	}

	@Test
	public void duplicateSpotCode405ShowsNoDialogFromEditTask() throws Exception {
		HashMap<String, String> spot = new HashMap<>();
		spot.put("front_id", "1_1732000000");
		spot.put("product_id", "1");
		File image = photo("spot");
		Seen edit = new Seen(), j = new Seen();

		editTask(URLConstant._ADD_SPOT, image, "spot_image", spot, image.getPath(), edit).execute();
		waitFor(() -> edit.done);
		assertEquals("405", new JSONObject(edit.reply).getString("code"));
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
		StubApiServer down = StubApiServer.start(0);
		String url = down.baseUrl() + "/editprofile";
		down.stop();
		Seen j = new Seen();

		jTask(url, photo("lost"), "pic_profile", address("lost"), j, true).execute();
		waitFor(() -> j.done);

		assertNull(j.reply);
		assertTrue(j.error);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BounceDialog);
		assertEquals(activity.getString(R.string.connectionproblem),
				((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
	}
}
