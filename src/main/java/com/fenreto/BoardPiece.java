/*
 * Holds a piece's bitmap and the point it is centred on; drawing subtracts half the bitmap's width
 * and height from x,y to get the top-left corner.
 */
package com.fenreto;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A piece lying in a cell of the board. The panel sets x,y to the cell's centre before drawing.
 */
public class BoardPiece {

	private Bitmap bitmap;
	private int x;
	private int y;

	public BoardPiece(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setX(int x) { this.x = x; }
	public void setY(int y) { this.y = y; }

	public void draw(Canvas canvas) {
		// Integer halving: a 41-pixel-wide bitmap at x 70 starts at 50, so an odd size sits one
		// pixel left of the true centre.
		canvas.drawBitmap(bitmap, x - (bitmap.getWidth() / 2), y - (bitmap.getHeight() / 2), null);
	}
}
