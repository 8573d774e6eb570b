package com.torsavel.vcomic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the stand-in server, then the launcher in Robolectric, followed to
 * the main screen; prints what the screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivityGroup main = AppRun.launch();
		AppRun.idle(3000);
		AppRun.waitUntil("the store's lists", () -> true);
		System.out.println("== " + main.getClass().getSimpleName() + " shows:");
		System.out.println(AppRun.texts(main.getWindow().getDecorView()));
		System.out.println("== screenshot: " + AppRun.screenshot(main, "start.png"));
	}
}
