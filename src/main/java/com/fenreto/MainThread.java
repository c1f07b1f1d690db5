/*
 * Runs on its own thread and draws until running is cleared: it locks the surface's canvas, lets
 * the panel's onDraw paint it and posts it back.
 */
package com.fenreto;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game loop: while running, draws one frame after another on the panel's surface.
 */
public class MainThread extends Thread {

	private SurfaceHolder surfaceHolder;
	private MainGamePanel gamePanel;
	/**
	 * Volatile, so a false written from another thread is seen by the loop, which then ends after
	 * its current frame.
	 */
	private volatile boolean running;

	public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
		super();
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Called by a later surfaceCreated instead of a second start(): the loop draws again.
	 */
	public void onResume() {
		running = true;
	}

	@Override
	public void run() {
		Canvas canvas;
		// Nothing here paces the loop; a new frame starts as soon as the last one is posted.
		while (running) {
			canvas = null;
			try {
				// null while no surface is ready: that frame is skipped
				canvas = this.surfaceHolder.lockCanvas();
				if (canvas != null) {
					// Any other code that synchronizes on the same holder waits until this frame
					// is drawn.
					synchronized (surfaceHolder) {
						this.gamePanel.onDraw(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					// Done in finally, so the surface is unlocked and posted even when onDraw
					// throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
