/*
 * A draggable piece: a DOWN decides by a bounding-box test whether it is picked up, and setX/setY
 * then move the centre around which draw places the bitmap.
 */
package com.fenreto;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A piece that can be picked up and dragged: the players' pieces in hand and the main menu
 * button. x,y is the centre of its bitmap.
 */
public class PlayerPiece {

	private Bitmap bitmap;
	private int x;
	private int y;
	private boolean touched; // picked up by the last DOWN

	public PlayerPiece(Bitmap bitmap, int x, int y) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
	}

	public int getX() { return x; }
	public void setX(int x) { this.x = x; }

	public int getY() { return y; }
	public void setY(int y) { this.y = y; }

	public boolean isTouched() { return touched; }
	public void setTouched(boolean touched) { this.touched = touched; }

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, x - (bitmap.getWidth() / 2), y - (bitmap.getHeight() / 2), null);
	}

	/**
	 * Touched when the point falls on the bitmap, untouched otherwise.
	 */
	public void handleActionDown(int eventX, int eventY) {
		// Edges count as hits. Example: the menu button drawn from 150,845 with its centre at
		// 250,875 catches x 150 to 350 and y 845 to 905. A DOWN anywhere else clears touched, so a
		// miss also lets go of a held piece.
		touched = eventX >= (x - bitmap.getWidth() / 2) && eventX <= (x + bitmap.getWidth() / 2)
				&& eventY >= (y - bitmap.getHeight() / 2) && eventY <= (y + bitmap.getHeight() / 2);
	}
}
