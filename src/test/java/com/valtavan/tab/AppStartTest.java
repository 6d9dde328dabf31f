/*
 * Starts the app the way a launcher would: it resolves the package's launch intent to an activity
 * class, drives that activity through setup, then draws the window's decor view into a bitmap
 * saved as a PNG and prints the texts on screen. The only assertion is that the launched activity
 * is not finishing once the main looper has been drained.
 */
package com.valtavan.tab;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher activity as the host does, lets it settle, saves a
 * picture of the screen to target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class named in the launch intent's component is loaded by reflection and narrowed to
		// an Activity subclass, so the test follows whatever the manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the tasks posted during setup so that the screen drawn below reflects them.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// The bitmap is sized from the laid-out decor view; ARGB_8888 takes four bytes per pixel.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument 100 has no effect.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Screen " + launcher.getSimpleName() + " saved to " + png.getPath() + "; texts shown: " + AppDriver.texts(root));
		assertFalse(activity.isFinishing());
	}
}
