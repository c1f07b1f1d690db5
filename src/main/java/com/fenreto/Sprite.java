/*
 * Advances a looping frame index after more than framePeriod milliseconds, wrapping back to 0 at
 * frameNr.
 */
package com.fenreto;

/**
 * An animation's frame counter. MainGamePanel.update() advances it; nothing creates one yet.
 */
public class Sprite {

	private int currentFrame; // frame shown now
	private int frameNr; // frames in the animation
	private int framePeriod; // milliseconds between frames
	private long frameTicker = 0L; // time of the last frame change

	public void update(long gameTime) {
		// Strictly greater: with period 100 and the last change at 1000, time 1100 keeps the frame
		// and 1101 advances it.
		if (gameTime > frameTicker + framePeriod) {
			frameTicker = gameTime;
			currentFrame++;
			if (currentFrame >= frameNr) {
				currentFrame = 0;
			}
		}
	}
}
