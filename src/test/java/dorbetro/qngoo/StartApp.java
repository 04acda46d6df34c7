/*
 * Runs one JUnit method under Robolectric with native graphics, which launches the app through
 * Host and prints the path of a screenshot of its main screen.
 */
package dorbetro.qngoo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorbetro.qngoo.activity.MainAct;

/**
 * The start command (see README): the app as its users start it, under Robolectric, its host here. Not a test:
 * surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainAct main = Host.launch();
		System.out.println("Screen: " + Host.screenshot(main, "main"));
	}
}
