package com.brilazo.mrw;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app through the manifest's launcher intent, waits out the preloader, prints
 * the main menu and saves a screenshot to target/principal.png. Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Principal p = PrincipalTest.launch().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		for (int id : PrincipalTest.BUTTONS) {
			Button b = (Button) p.findViewById(id);
			System.out.println(p.getResources().getResourceEntryName(id) + ": \"" + b.getText() + "\" "
					+ (b.isEnabled() ? "enabled" : "disabled"));
		}
		View screen = p.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/principal.png");
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
