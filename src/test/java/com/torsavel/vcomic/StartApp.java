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
		ComicActivity store = (ComicActivity) main.getCurrentActivity();
		AppRun.waitUntil("the store's rows", () -> StoreTest.texts(StoreTest.list(store)).contains("午后的猫"));
		// the refresh header scrolls back as frames are drawn
		ReaderTest.frames(main, 1000);
		System.out.println("== " + main.getClass().getSimpleName() + " shows:");
		System.out.println(AppRun.texts(main.getWindow().getDecorView()));
		System.out.println("== screenshot: " + AppRun.screenshot(main, "start.png"));
	}
}
