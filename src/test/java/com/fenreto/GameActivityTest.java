/*
 * Launches the game with chosen extras and renders the panel once into a 600×1000 bitmap, then
 * checks pixels at known board points. The surfaceCreated and surfaceDestroyed calls check when
 * the loop thread lives and that losing the surface finishes the activity.
 */
package com.fenreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start, the backgrounds and the surface lifecycle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest extends GameTest {

	/**
	 * Draws straight through onDraw rather than the loop, so the picture shows the panel's state
	 * at the moment of the call.
	 */
	private Bitmap picture() {
		Bitmap picture = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
		panel.onDraw(new Canvas(picture));
		return picture;
	}

	/** The level of a grey pixel, -1 for a coloured one. */
	private static int grey(int pixel) {
		// Antialiased lines come out with equal channels but no exact level, so checks compare a
		// grey level; -1 never passes the > 100 checks.
		return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel) ? Color.red(pixel) : -1;
	}

	@Test
	public void startShowsThePanelAndItsLoopDrawsTheBoard() throws Exception {
		start(3, 0, 1, 1);
		assertEquals(3, panel.difficulty);
		panel.surfaceCreated(panel.getHolder());
		// The loop thread is alive once the surface exists.
		assertTrue(thread().isAlive());

		Bitmap picture = picture();
		assertEquals(Color.BLACK, picture.getPixel(5, 5));
		// white hairlines, antialiased to grey across two pixels
		assertTrue(grey(picture.getPixel(70, 99)) > 100); // top grid line
		assertTrue(grey(picture.getPixel(19, 300)) > 100); // left grid line
		// Cell 0 is centred at 70,550, so 25 pixels above it is the circle's outline while its
		// centre stays background.
		assertTrue(grey(picture.getPixel(70, 525)) > 100); // cell 0's empty circle
		assertEquals(Color.BLACK, picture.getPixel(70, 550)); // inside it
		// The piece in hand at 50,50 is player 1's, who moves first.
		assertEquals(Color.parseColor("#FF2020"), picture.getPixel(50, 50)); // player 1's piece
		panel.surfaceDestroyed(panel.getHolder());
	}

	@Test
	public void backgroundFollowsTheLaunchExtra() {
		start(1, 0, 1, 2);
		Bitmap picture = picture();
		assertEquals(Color.WHITE, picture.getPixel(5, 5));
		assertTrue(grey(picture.getPixel(70, 99)) < 155); // black line
		// Each start launches a new activity and panel with the settings overwritten; backgrounds
		// 3 and 4 are bitmaps sampled at a corner pixel.
		start(1, 0, 1, 3);
		assertEquals(Color.parseColor("#102040"), picture().getPixel(5, 5));
		start(1, 0, 1, 4);
		assertEquals(Color.parseColor("#401030"), picture().getPixel(5, 5));
	}

	@Test
	public void surfaceLifecycleStopsTheLoopAndResumesInsteadOfRestarting() throws Exception {
		start(1, 0, 1, 1);
		panel.surfaceCreated(panel.getHolder());
		panel.start(); // a second start resumes, it does not start the thread again
		assertTrue(thread().isAlive());
		panel.surfaceDestroyed(panel.getHolder());
		// Checked straight after the call, so surfaceDestroyed must return only after the loop
		// thread has ended.
		assertFalse(thread().isAlive());
		// Losing the surface also finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
