/*
 * Starts the app's launcher activity under Robolectric with native graphics on a fixed 360 by 640
 * dp screen and gives requests three seconds to answer. It then prints the application class, the
 * screen class and every visible non-empty text in the view tree, and saves a PNG of the decor
 * view to target/start.png.
 */
package com.zenratro.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the app's launcher activity from the manifest, with the backend stand-in running; prints the
 * texts on screen and writes target/start.png. Run with {@code mvn -B test -Dtest=AppStart}; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// The launcher is looked up from the manifest through the package manager, so the run
		// follows whichever activity is declared there.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Three seconds let requests and images answer while the main looper keeps being idled.
		StandIn.settle(3000);
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + launcher.getName());
		printTexts(root);
		// Re-measured at its current laid-out size, exactly, before being drawn into a bitmap of
		// that same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with its whole subtree, so only what is
		// on screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; buttons and edit boxes are TextViews too, so their texts print
		// as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
