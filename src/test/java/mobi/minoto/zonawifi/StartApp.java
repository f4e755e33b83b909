package mobi.minoto.zonawifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import mobi.minoto.zonawifi.activity.LandingActivity;

/**
 * The start command (see README): the stub API server, then LandingActivity as the launcher
 * starts it, its screen saved as target/landing.png. Not a test: surefire runs it only by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().visible().get();
		waitFor(() -> true);
		View screen = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String path = System.getProperty("screenshot", "target/landing.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("App started against " + server.baseUrl() + "; screen saved as " + path);
	}
}
