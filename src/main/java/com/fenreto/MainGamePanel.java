package com.fenreto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * View that draws, takes input and animates the game
 */
public class MainGamePanel extends SurfaceView implements
        SurfaceHolder.Callback {
    private static final String TAG = MainGamePanel.class.getSimpleName();

	/**
	 * Each line is a pair of end points. calculateLinePlacements rebuilds them from _width before
	 * every frame is drawn.
	 */
	Point[] _firstHorizontalLine;
	Point[] _secondHorizontalLine;
	Point[] _thirdHorizontalLine;
	Point[] _fourthHorizontalLine;
	Point[] _fifthHorizontalLine;
	Point[] _sixthHorizontalLine;
	Point[] _firstVerticalLine;
	Point[] _secondVerticalLine;
	Point[] _thirdVerticalLine;
	Point[] _fourthVerticalLine;
	Point[] _fifthVerticalLine;
	Point[] _sixthVerticalLine;
	BoardPosition[] _positions;
	BoardPiece[] _boardPieces;
	
	boolean firsttime = true;
	/**
	 * Counts pieces placed since the last boulder. dropBoulder compares it with the difficulty
	 * threshold and resets it.
	 */
	int numturns = 0;
	int spottodrop = 0;
	
	int currentplayer = 1;
	
	int whosTurn = 1; // 1 is player 1, 2 is player 2 -- defaults to 1
	int p1score = 0;
	int p2score = 0;
	
	boolean secondbreak = false;
	
	boolean animate = false; // do animations?
	int yinc = 0; // increment for animating
	int animloop = 0;  // loop the animation until it reaches a certain point
	int step = 0; 
	
	Rect sourceRect = new Rect(0, 0, 50, 50); // 50x50
	Rect destRect = new Rect(150, 150, 200, 200);
	/**
	 * Read once when the panel is built. Values above 1 let onTouchEvent call dropBoulder.
	 */
	int difficulty = GlobalVar.getInstance().getDifficulty();
	
	int initial_timer = 0;
	/**
	 * A value of 1 starts the countdown on the first drawn frame. onDraw sets it to 0 once the
	 * time has run out.
	 */
	int timestart = GlobalVar.getInstance().getIsTime();
	/**
	 * Cleared after the start time is taken, so the countdown starts only once.
	 */
	int do1time = 1;
	/**
	 * Seconds left. It starts at 99 so the end screen stays hidden until the timer or a full board
	 * drives it to 0 or below.
	 */
	int alldone = 99;
	/**
	 * Set to 1 once all 25 cells are filled. It is refreshed after every touch event.
	 */
	int boardfull = 0;
	int gamestarted = 0;
	
    Bitmap bmp;

    private Sprite sprite;
	Paint _paint;
	private MainThread thread;
    private PlayerPiece playerPiece;
    private PlayerPiece playerPiece2;
    private BoardPiece boardPiece;
    private BoardPiece boardPiece2;
    private BoardPiece boulder;
    public PlayerPiece mainmenu;
    
	int _height = 300;
	int _width = 500;
	int[] filledposv = new int[6]; // positions found in the vertical run, 99 marks an unused slot
	int[] filledposh = new int[6]; // positions found in the horizontal run, 99 marks an unused slot
	/**
	 * Kept apart from filledposh because the chain checks call arefourh, which overwrites
	 * filledposh while the cleared cells are still being walked.
	 */
	int[] filledposhprev = new int[6]; // copy of the horizontal run for the second check
	Bitmap background1;
	Bitmap background2;

    /**
     * Decodes every bitmap and builds the grid before the loop thread exists. The thread is only
     * started later, from surfaceCreated.
     */
    public MainGamePanel(Context context) {
        super(context);
        // adding the callback (this) to the surface holder to intercept events
        getHolder().addCallback(this);       
        // The main menu button is drawn only when the game ends, at the place onDraw gives it.
        mainmenu = new PlayerPiece(BitmapFactory.decodeResource(getResources(),R.drawable.mainmenu), 250, 75);
        // Both player pieces start at 50,50, the same point they are sent back to after each drop.
        playerPiece = new PlayerPiece(BitmapFactory.decodeResource(getResources(),R.drawable.redpiece), 50, 50);
        playerPiece2 = new PlayerPiece(BitmapFactory.decodeResource(getResources(),R.drawable.bluepiece), 50, 50);
        boardPiece = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece));
        boardPiece = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2));
        boulder = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder));
        background1 = BitmapFactory.decodeResource(getResources(), R.drawable.connectback6);
        background2 = BitmapFactory.decodeResource(getResources(), R.drawable.connectback9);
        
    	// Must run before the first draw or touch, since both index _positions.
    	SetupPositions();
        // create the game loop thread
        thread = new MainThread(getHolder(), this);
        // make the GamePanel focusable so it can handle events
        setFocusable(true);       
    }

    /**
     * Set once the thread has been started, so start() resumes it instead of starting it again.
     */
    private boolean mGameIsRunning;

        public void update() {            
                sprite.update(System.currentTimeMillis());
        }	

        /**
         * The board is 5 by 5 cells of 100 px. Horizontal lines sit at y 100..600 and vertical
         * lines at x 0..500, before drawBoard's 20 px shift.
         */
        private void calculateLinePlacements()
    {
        // First Horizontal Line
        _firstHorizontalLine = new Point[2];
        _firstHorizontalLine[0] = new Point(0, 100); // x, y
        _firstHorizontalLine[1] = new Point(_width, 100); // x, y

        // Second Horizontal Line
        _secondHorizontalLine = new Point[2];
        _secondHorizontalLine[0] = new Point(0, 200); // x, y
        _secondHorizontalLine[1] = new Point(_width, 200); // x, y

        // Third Horizontal Line
        _thirdHorizontalLine = new Point[2];
        _thirdHorizontalLine[0] = new Point(0, 300); // x, y
        _thirdHorizontalLine[1] = new Point(_width, 300); // x, y

        _fourthHorizontalLine = new Point[2];
        _fourthHorizontalLine[0] = new Point(0, 400); // x, y
        _fourthHorizontalLine[1] = new Point(_width, 400); // x, y

        _fifthHorizontalLine = new Point[2];
        _fifthHorizontalLine[0] = new Point(0, 500); // x, y
        _fifthHorizontalLine[1] = new Point(_width, 500); // x, y
        
        _sixthHorizontalLine = new Point[2];
        _sixthHorizontalLine[0] = new Point(0, 600); // x, y
        _sixthHorizontalLine[1] = new Point(_width, 600); // x, y
        
        _firstVerticalLine = new Point[2];
        _firstVerticalLine[0] = new Point(0, 100); // x, y
        _firstVerticalLine[1] = new Point(0, 600); // x, y
        
        _secondVerticalLine = new Point[2];
        _secondVerticalLine[0] = new Point(100, 100); // x, y
        _secondVerticalLine[1] = new Point(100, 600); // x, y
        
        _thirdVerticalLine = new Point[2];
        _thirdVerticalLine[0] = new Point(200, 100); // x, y
        _thirdVerticalLine[1] = new Point(200, 600); // x, y
        
        _fourthVerticalLine = new Point[2];
        _fourthVerticalLine[0] = new Point(300, 100); // x, y
        _fourthVerticalLine[1] = new Point(300, 600); // x, y
        
        _fifthVerticalLine = new Point[2];
        _fifthVerticalLine[0] = new Point(400, 100); // x, y
        _fifthVerticalLine[1] = new Point(400, 600); // x, y
        
        _sixthVerticalLine = new Point[2];
        _sixthVerticalLine[0] = new Point(500, 100); // x, y
        _sixthVerticalLine[1] = new Point(500, 600); // x, y
    }
 
    /**
     * Every x is shifted by 20 to match startoffset in SetupPositions, so the lines frame the
     * cells. For example, the first column spans x 20..120.
     */
    private void drawBoard(Canvas _canvas, Paint _paint)
    {
        _canvas.drawLine(_firstHorizontalLine[0].x+20, _firstHorizontalLine[0].y, _firstHorizontalLine[1].x+20, _firstHorizontalLine[1].y, _paint);
        _canvas.drawLine(_secondHorizontalLine[0].x+20, _secondHorizontalLine[0].y, _secondHorizontalLine[1].x+20, _secondHorizontalLine[1].y, _paint);
        _canvas.drawLine(_thirdHorizontalLine[0].x+20, _thirdHorizontalLine[0].y, _thirdHorizontalLine[1].x+20, _thirdHorizontalLine[1].y, _paint);
        _canvas.drawLine(_fourthHorizontalLine[0].x+20, _fourthHorizontalLine[0].y, _fourthHorizontalLine[1].x+20, _fourthHorizontalLine[1].y, _paint);
        _canvas.drawLine(_fifthHorizontalLine[0].x+20, _fifthHorizontalLine[0].y, _fifthHorizontalLine[1].x+20, _fifthHorizontalLine[1].y, _paint);
        _canvas.drawLine(_sixthHorizontalLine[0].x+20, _sixthHorizontalLine[0].y, _sixthHorizontalLine[1].x+20, _sixthHorizontalLine[1].y, _paint);
        _canvas.drawLine(_firstVerticalLine[0].x+20, _firstVerticalLine[0].y, _firstVerticalLine[1].x+20, _firstVerticalLine[1].y, _paint);
        _canvas.drawLine(_secondVerticalLine[0].x+20, _secondVerticalLine[0].y, _secondVerticalLine[1].x+20, _secondVerticalLine[1].y, _paint);
        _canvas.drawLine(_thirdVerticalLine[0].x+20, _thirdVerticalLine[0].y, _thirdVerticalLine[1].x+20, _thirdVerticalLine[1].y, _paint);
        _canvas.drawLine(_fourthVerticalLine[0].x+20, _fourthVerticalLine[0].y, _fourthVerticalLine[1].x+20, _fourthVerticalLine[1].y, _paint);
        _canvas.drawLine(_fifthVerticalLine[0].x+20, _fifthVerticalLine[0].y, _fifthVerticalLine[1].x+20, _fifthVerticalLine[1].y, _paint);
        _canvas.drawLine(_sixthVerticalLine[0].x+20, _sixthVerticalLine[0].y, _sixthVerticalLine[1].x+20, _sixthVerticalLine[1].y, _paint);
    }
 
    
    /**
     * One cell of the grid. The RectF bounds are used both for hit-testing a drop and for the
     * drawing centre. whichplayer is 1 or 2 for a player piece, 3 for a boulder, and 0 for an
     * empty cell. belowfilled marks the cell as playable.
     */
    private class BoardPosition extends RectF {
    	
    	private boolean abovefilled;
    	private boolean belowfilled;
    	private boolean currentfilled;
    	private int whichplayer;

		public BoardPosition(float left, float top, float right, float bottom) {
			super(left, top, right, bottom);
		}
		
		public void setbelowFilled(boolean filled)
		{
			belowfilled = filled;
		}
		
		public void setaboveFilled(boolean filled)
		{
			abovefilled = filled;			
		}
		
		/**
		 * Fill state and owner always change together. Every place in this class that empties a
		 * cell passes player 0.
		 */
		public void setcurrentFilled(boolean filled, int player)
		{
			currentfilled = filled;
			whichplayer = player;
		}
		
		public boolean getcurrentFilled()
		{
			return currentfilled;
		}	
		
		public int getPlayer()
		{
			return whichplayer;
		}
		
		public boolean belowFilled()
		{
			return belowfilled;
		}

		public boolean aboveFilled()
		{
			return abovefilled;		
		}

    }
    
	/**
	 * Index = row*5 + column, with row 0 at the bottom of the screen (y 500..600) and row 4 at the
	 * top (y 100..200). So index+5 is the cell directly above and index-5 the cell directly below.
	 */
	private void SetupPositions()
	{
		int g = 0;
		int startoffset = 20; // start of drawing position is 20,100,600
	    int boardpieceoffset = 100;
		
    	_positions = new BoardPosition[25];
    	_boardPieces = new BoardPiece[25];
		
		for (g=0; g<=24; g++)
		{
			// Every cell starts with the player 1 bitmap. It is replaced whenever a piece, a
			// boulder or a falling piece lands there.
			_boardPieces[g] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece));
		}
		

		// First row of positions
		for (g=0; g<=4; g++)
		{
			// Example: index 2 gets (220, 500, 320, 600), and index 7 in the next loop gets (220,
			// 400, 320, 500).
			_positions[g] = new BoardPosition(startoffset+(g*boardpieceoffset), 500, startoffset+boardpieceoffset+(g*boardpieceoffset), 600);
		}
		
		// Second row of positions
		for (g=0; g<=4; g++)
		{
			_positions[g+5] = new BoardPosition(startoffset+(g*boardpieceoffset), 400, startoffset+boardpieceoffset+(g*boardpieceoffset), 500);
		}
		
		// Third row of positions
		for (g=0; g<=4; g++)
		{
			_positions[g+10] = new BoardPosition(startoffset+(g*boardpieceoffset), 300, startoffset+boardpieceoffset+(g*boardpieceoffset), 400);
		}
		
		// Fourth row of positions
		for (g=0; g<=4; g++)
		{
			_positions[g+15] = new BoardPosition(startoffset+(g*boardpieceoffset), 200, startoffset+boardpieceoffset+(g*boardpieceoffset), 300);
		}
		
		// Fifth row of positions
		for (g=0; g<=4; g++)
		{
			_positions[g+20] = new BoardPosition(startoffset+(g*boardpieceoffset), 100, startoffset+boardpieceoffset+(g*boardpieceoffset), 200);
		}
		
		// Set everything to not filled
		for (g=0; g<=24; g++)
		{
			// Player 0 marks an empty cell. The break scans rely on this to stop at gaps.
			_positions[g].setcurrentFilled(false, 0);
			_positions[g].setaboveFilled(false);
			_positions[g].setbelowFilled(false);
		}
		
		// Setup the base row to all be active
		for (g=0; g<=4; g++)
		{
			// Row 0 has nothing under it, so its cells are playable from the start. Higher rows
			// become playable as the cell under them fills.
			_positions[g].setbelowFilled(true);
		}
	}
	


    /**
     * Places at most one boulder (player 3) once enough pieces have been placed since the last
     * one.
     */
    public void dropBoulder()
    {
    	// The turn threshold is 8 for difficulty 1 or 2, 6 for 3 and 4 for 4. The count must
    	// exceed it, so at difficulty 4 the boulder falls after the 5th placed piece.
    	int go = 8;
    	int g = 0;
    	
    	if (difficulty == 2) { go = 8; }
    	if (difficulty == 3) { go = 6; }
    	if (difficulty == 4) { go = 4; }
    	if (numturns > go && firsttime == true)
    	{
    		// if there is an open space, put a boulder in the first open position.
    		for (g=0; g<=24; g++)
    		{
    			// Cells in row 0 need no support.
    			if (g <= 4)  // first row always a base
    			{
    					if (_positions[g].getcurrentFilled() == false)
    					{
    						_positions[g].setcurrentFilled(true, 3);
    						_boardPieces[g] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder));
        					_positions[g+5].setbelowFilled(true);
        					// Moving g past 24 ends the scan, so only one boulder falls per call.
        					g = 25; // stop the loop
    					}    			
    			}
    			else
    			{
    				// is below filled
    				// is where we are filled not
    				if (_positions[g].getcurrentFilled() == false)
    				{
    					// A boulder only lands on a filled cell. Scanning by index therefore picks
    					// the lowest row with an open supported cell, leftmost within that row.
    					if (_positions[g-5].getcurrentFilled() == true)
    					{
    						_positions[g].setcurrentFilled(true, 3);
    						_boardPieces[g] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder));
    						if (g <= 19)  // don't go past last row
    						{
    							_positions[g+5].setbelowFilled(true);
    						}
    						g=25; // stop the loop
    					}    				
    				}
    			}    		
    		}
    		// Reset even when no open cell was found, so on a full board no boulder falls and the
    		// count starts over.
    		numturns = 0;
    	}    	
    }
    

    /**
     * Maps a cell to column 1 of its row, so the caller can test column 0 as tempPos-1. Example:
     * 12 maps to 11, and the caller checks 10. Any row 0 cell maps to 1.
     */
    public int doTempLeft(int tempPos)
    {
    	if (tempPos <= 4) { tempPos = 1; }
    	if (tempPos >= 5 && tempPos <= 9) { tempPos = 6; }
    	if (tempPos >= 10 && tempPos <= 14) { tempPos = 11; }
    	if (tempPos >= 15 && tempPos <= 19) { tempPos = 16; }
    	if (tempPos >= 20 && tempPos <= 24) { tempPos = 21;  }
    	return tempPos;
    } 
    
    /**
     * Maps a cell to column 3 of its row, so tempPos+1 is column 4. Example: 12 maps to 13, and
     * the caller checks 14. Any row 0 cell maps to 3.
     */
    public int doTempRight(int tempPos)
    {
    	if (tempPos <= 4) { tempPos = 3; }
    	if (tempPos >= 5 && tempPos <= 9) { tempPos = 8; }
    	if (tempPos >= 10 && tempPos <= 14) { tempPos= 13; }
    	if (tempPos >= 15 && tempPos <= 19) { tempPos = 18; }
    	if (tempPos >= 20 && tempPos <= 24) { tempPos = 23; }
    	return tempPos;
    }     

    /**
     * Collects a same-player run within one column into filledposv, and returns true when it holds
     * 4 or more cells. It walks down from position, and when secondbreak is set it also walks up
     * from the cell above. A column has 5 cells, so at most 5 of the 6 slots fill and a 99 always
     * ends the list.
     */
    public boolean arefourv(int position, int player)
    {
    	int f = 0;
    	int posv = position;
    	boolean success = false;
    	int fillcount = 0;

    	// Reset to 99 first, because callers read entries until they meet 99.
    	for (f=0; f<=5; f++)
    	{
    		filledposv[f] = 99;
    	}
    	
    	// First, find position for player in our original area
		while (posv >= 0 && _positions[posv].getPlayer() == player) { 
			// Emptied cells carry player 0, so the player test in the loop condition already ends
			// the walk at the first empty cell or other colour. Each step of -5 moves down one
			// row.
			if (_positions[posv].getcurrentFilled() == true) {
				filledposv[fillcount] = posv;
				fillcount++;
			}
			posv = posv - 5;
		}
				
		if (secondbreak == true)
		{
			// The upward walk reads no index beyond 19, so it never reaches the top row.
			posv = position + 5; // skip the known position because this is a recursive check already done?
			while (posv <= 19 && _positions[posv].getPlayer() == player) { 
				if (_positions[posv].getcurrentFilled() == true) {
					filledposv[fillcount] = posv;
					fillcount++;
				}
				posv = posv + 5;
			}
		}

		// Example: one player's pieces at 2, 7, 12 and 17, checked from 17 with secondbreak false,
		// give a fillcount of 4.
		if (fillcount >= 4)
		{
			success = true;
		}    	
    	return success;
    }
    
    /**
     * Collects a same-player run within the row of position into filledposh, and returns true for
     * 4 or more cells. Without secondbreak, position itself is counted. With it, the left walk
     * starts at position-1, so the already emptied start cell is skipped, and a run on its left
     * does not join one on its right. A row has 5 cells, so a 99 always ends the list.
     */
    public boolean arefourh(int position, int player)
    {
    	int f = 0;
    	int posh = position;
    	boolean success = false;
    	int fillcount = 0;

    	for (f=0; f<=5; f++)
    	{
    		filledposh[f] = 99;
    	}
    	
    	if (secondbreak == true)
    	{
    		posh = position -1; // go left first to skip known position
    	}
    	
    	// First, find position for player in our original area, left
		if (position >= 0 && position <= 4)
		{
			while (posh >= 0 && posh <= 4 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh - 1;
			}
			
			posh = position + 1; // skip the known position because this is a recursive check already done?
			while (posh >= 0 && posh <= 4 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh + 1;
			}
		}

		else if (position >= 5 && position <= 9)
		{
			while (posh >= 5 && posh <= 9 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh - 1;
			}
			
			posh = position + 1; // skip the known position because this is a recursive check already done?
			while (posh >= 5 && posh <= 9 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh + 1;
			}
		}

		else if (position >= 10 && position <= 14)
		{
			while (posh >= 10 && posh <= 14 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh - 1;
			}
			
			posh = position + 1; // skip the known position because this is a recursive check already done?
			while (posh >= 10 && posh <= 14 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh + 1;
			}
		}

		else if (position >= 15 && position <= 19)
		{
			while (posh >= 15 && posh <= 19 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh - 1;
			}
			
			posh = position + 1; // skip the known position because this is a recursive check already done?
			while (posh >= 15 && posh <= 19 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh + 1;
			}
		}

		else if (position >= 20 && position <= 24)
		{
			while (posh >= 20 && posh <= 24 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				if (_positions[posh].getcurrentFilled() == true) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
				posh = posh - 1;
			}
			
			// The left walk already recorded position, and this loop steps to position+1 before it
			// records, so nothing is counted twice; the next cell counts only when it is the
			// player's. The <24 bound still lets index 24 be read without running past the array.
			posh = position; // do NOT skip the known position because we haven't done this row yet...
			while (posh >= 20 && posh < 24 && _positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) { 
				posh = posh + 1;
				if (_positions[posh].getcurrentFilled() == true && _positions[posh].getPlayer() == player) {
					filledposh[fillcount] = posh;
					fillcount++;
				}
			}
			
		}
		
		// The empty start cell parts the two sides, so with secondbreak all cells must lie on one side.
		if (fillcount >= 4 && (secondbreak == false || filledposh[0] > position || filledposh[fillcount-1] < position))
		{
			success = true;
		}
		
		return success;
    }
    
    /**
     * Returns 1 when all 25 cells are filled and 0 otherwise. The local boardfull hides the field
     * of the same name, which the caller assigns.
     */
    public int boardfilled()
    {
    	int boardfull = 1; // default true
    	int d=0;
    	
    	// The loop stops at the first empty cell.
    	for (d=0; boardfull == 1 && d<=24; d++)
    	{
        	if (_positions[d].getcurrentFilled() == false)
        	{
        		boardfull = 0;
        	}
    	}
    	return boardfull;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // at this point the surface is created and
        // we can safely start the game loop
        start();
    }

    /**
     * The first call starts the loop thread. A later surfaceCreated resumes it instead, because a
     * Java Thread cannot be started twice.
     */
    public void start() {
        if (!mGameIsRunning) {
                thread.setRunning(true);
                thread.start();
                mGameIsRunning = true;
        } else {
                thread.onResume();
        }
    }
    

    /**
     * Stops the loop and finishes the activity, so the panel is not used again after its surface
     * is gone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Surface is being destroyed");
        ((Activity)getContext()).finish();
        // tell the thread to shut down and wait for it to finish
        // this is a clean shutdown
        thread.setRunning(false);
        ((Activity)getContext()).finish();

        // join can be interrupted. Retrying means this method returns only after the loop thread
        // has exited.
        while (true) {
            try {
                thread.join();
                break;
            } catch (InterruptedException e) {
                // try again shutting down the thread
            }
        }
        Log.d(TAG, "Thread was shut down cleanly");
    }

    /**
     * DOWN picks up the current player's piece, MOVE drags it, and UP drops it into the cell under
     * it and runs the break checks. whosTurn 3 means the game is over, and then only the main menu
     * button responds.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // delegating event handling to the piece of the player whose turn it is
                if (whosTurn == 1) { playerPiece.handleActionDown((int)event.getX(), (int)event.getY()); }
                if (whosTurn == 2) { playerPiece2.handleActionDown((int)event.getX(), (int)event.getY()); }
                if (whosTurn == 3) { 
                	// game over: only the main menu button reacts
                	mainmenu.handleActionDown((int)event.getX(), (int)event.getY()); 
                	if (mainmenu.isTouched())
                	{             	
                		GlobalVar.getInstance().setFinish(1);
                		thread.setRunning(false);
                		((Activity)getContext()).finish();                    		
                	}
                	}
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // the gestures
                if (whosTurn == 1 && playerPiece.isTouched()) {
                        // the piece was picked up and is being dragged
                    	playerPiece.setX((int)event.getX());
                    	playerPiece.setY((int)event.getY());
                }
                if (whosTurn == 2 && playerPiece2.isTouched()) {
                    // the piece was picked up and is being dragged
                	playerPiece2.setX((int)event.getX());
                	playerPiece2.setY((int)event.getY());
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	if (playerPiece.isTouched() ) {
                // touch was released
                	boardPiece.setX((int)event.getX());
                	boardPiece.setY((int)event.getY());                	
            		int i = 0;
            		for (i=0; i<=24; i++)
            		{
            			// The drop uses the piece's position from the last MOVE, not this event's
            			// coordinates. It is accepted only on an empty cell that is playable.
            			if (_positions[i].contains(playerPiece.getX(), playerPiece.getY()) && _positions[i].getcurrentFilled() == false && _positions[i].belowFilled() == true)
            			{
                        	_positions[i].setcurrentFilled(true, 1);
                        	_boardPieces[i] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece));
                        	int flag = 0;
                    		// Counts towards the next boulder.
                    		numturns++;
                    		if (i <= 19)  // don't make last row the base
                    		{
                    			// i+5 is the cell directly above i, which this piece now supports.
                    			_positions[i+5].setbelowFilled(true); // this position is 5 going down is the position below that is now playable...
                    		}
                        	// The turn passes before the break checks run, and the piece goes back
                        	// to its start point at 50,50.
                        	if (whosTurn == 1) { playerPiece.setX(50); playerPiece.setY(50); whosTurn = 2; }
                        	else { playerPiece2.setX(50); playerPiece2.setY(50); whosTurn = 1; } 
                        	
                        	
                    		int j = 0;
                    		
                    		// With false, arefourv only walks down from i and arefourh counts i
                    		// itself.
                    		secondbreak = false; // initialize variable for single/double break dropping...
                    		
                        	// Need to check what is over this position...
                    		if (arefourv(i, 1)) { // true if it found 4 or more...
                    			
                    			// Stops at the 99 sentinel. At most 5 entries are ever written.
                    			while (filledposv[j] != 99) {
                    				_positions[filledposv[j]].setcurrentFilled(false, 0);
                    				if (filledposv[j] <= 19)
                    				{
                    					// The cell above a cleared one loses its support and is no
                    					// longer playable.
                    					_positions[filledposv[j]+5].setbelowFilled(false); // this position now down is no longer playable
                    				}
                    				j++;
                    			}
                    			
                    			// check for and clear bolders
				        		if (filledposv[j-1] >= 5 && _positions[filledposv[j-1]-5].getPlayer() == 3)
				        		{
				        			_positions[filledposv[j-1]-5].setcurrentFilled(false, 0);
				        			_positions[filledposv[j-1]].setbelowFilled(false); // nothing under the run's lowest cell now
				        		}                    			
                    			
                    			p1score++;
                    			MediaPlayer mp = MediaPlayer.create(getContext(), R.drawable.break1);
                    			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
                    			mp.start();
                    			flag = 1;
                    		}
                    		if (flag == 1)
                    		{
                    			// If there was a successful break, then the current position is now empty too
                    			_positions[i].setcurrentFilled(false, 0);
                    			
                				if (i <= 19) // not the last row making someone the below position
                				{
                					_positions[i+5].setbelowFilled(false);  // this position above must now also be false and any blocks on it follow
                				}                    			
                    		}                		
                    		
                    		j = 0;
                    		flag = 0;
                    		// Need to check what is either side of this position...
                    		if (arefourh(i, 1)) { // true if it found 4 or more...
                    			
                    			// Each cleared cell lets the stack above it fall one row. Each
                    			// piece is copied down with its owner and bitmap until an empty
                    			// cell or the top row is reached.
                    			while (filledposh[j] != 99) {
                    				_positions[filledposh[j]].setcurrentFilled(false, 0);  // reset that spot because it has been found to have over 4 there...
                    				
                    				// now what is above that? need to reset that too...
                    				int step = 1;
                    				// Example: clearing 2 with 7 and 12 filled and 17 empty copies
                    				// 7 to 2 and 12 to 7, leaving step at 3.
                    				while ( (filledposh[j]+(step*5)) <= 24 && _positions[filledposh[j]+(step*5)].getcurrentFilled() == true) 
                    				{  								
				        				boolean temp_fill = _positions[filledposh[j]+(step*5)].getcurrentFilled();
				        				int temp_player = _positions[filledposh[j]+(step*5)].getPlayer();

		                    			_positions[filledposh[j]+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
		        	        			_positions[filledposh[j]+(step*5)].setbelowFilled(true);	//  this position is below now free to play
		        	        			if (temp_player == 1) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
		        	        			if (temp_player == 2) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
		        	        			if (temp_player == 3) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

				        				step++; // move up one step
                    				}
			        				// now move that position down 
			        				
                    				if ((filledposh[j] + (step-1)*5) <= 19) // and the other is the last row
                    				{
	    	                			// Continuing the example: 2+(3-1)*5 = 12, the old top, is
	    	                			// emptied and 17 loses its support.
	    	                			_positions[filledposh[j]+(step-1)*5].setcurrentFilled(false, 0); 			// got rid of top one
				        				_positions[filledposh[j]+(step*5)].setbelowFilled(false);	// last row free again, nothing under it
                    				}
		        	        			
		        	        		// This covers a stack that reached the top row. With 7, 12, 17
		        	        		// and 22 filled above 2, step ends at 5 and 27-5 = 22 is
		        	        		// emptied. When nothing sits above, step stays 1 and only the
		        	        		// branch above runs, making the cell over the cleared one
		        	        		// unplayable.
		        	        		if ((filledposh[j]+(step*5)) <= 29 && (filledposh[j]+(step*5)) > 19)
		        	        		{
		        	        			_positions[filledposh[j]+(step*5)-5].setcurrentFilled(false, 0); // this position is free to play
		        	        		}

                    				j++;
                    			}
			        			
				        		// in that same row, if it triggered, you blow away what is to the right and to the left as well (if you blow away what's under it, it will check again)                    			
				        		// Need to blow away also what is to the left and right of that position...
				        		int tempPos = filledposh[j-1]; // last position
				        		step = 1;
				        		
				        		// For the left, if left of temp pos is 0, 5, 10, 15, 20 (the left position of one of the rows) and it is a bolder, absorb the boulder and all position of the whole column
				        		tempPos = doTempLeft(tempPos);
				        		// Example: a run in row 2 maps to 11, so 10, the row's left edge,
				        		// is tested for a boulder. A boulder there is overwritten by the
				        		// column falling onto it, and then the old top is emptied.
				        		if (tempPos-1 == 0 || tempPos-1 == 5 || tempPos-1 == 10 || tempPos-1 == 15 || tempPos-1 == 20)
				        		{
				        			if (_positions[tempPos-1].getPlayer() == 3)
				        			{
				        				while ( ((tempPos-1)+(step*5)) <= 24 && _positions[(tempPos-1)+(step*5)].getcurrentFilled() == true) 
			                    		{  								
							        		boolean temp_fill = _positions[(tempPos-1)+(step*5)].getcurrentFilled();
							        		int temp_player = _positions[(tempPos-1)+(step*5)].getPlayer();

					                    	_positions[(tempPos-1)+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
					        	        	_positions[(tempPos-1)+(step*5)].setbelowFilled(true);	//  this position is below now free to play
					        	        	if (temp_player == 1) { _boardPieces[(tempPos-1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
					        	        	if (temp_player == 2) { _boardPieces[(tempPos-1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
					        	        	if (temp_player == 3) { _boardPieces[(tempPos-1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

						        			step++; // move up one step
			                    		}
				        				// 	this gets last row free again
				        				if ((tempPos-1) + ((step-1)*5) <= 19)
				        				{
				        					_positions[(tempPos-1)+(step*5)].setbelowFilled(false); 
                        				}
				        				
				        				if ((tempPos-1) + (step*5) <= 29)
				        				{
				        					_positions[(tempPos-1)+(step*5)-5].setcurrentFilled(false, 0); 
				        				}
				        				
				        			}
				        		}
				        		
				        		// For the right, if right of temp pos is 4, 9, 14, 19, 24 (the right position of one of the rows) and it is a bolder, absorb the boulder and all position of the whole column				        		
				        		tempPos = filledposh[j-1]; // last position
				        		step = 1;
				        		tempPos = doTempRight(tempPos);
				        		// Example: a run in row 2 maps to 13, so 14 is tested. Unlike the
				        		// left side, the boulder is emptied first and the cell above it
				        		// loses support, and then the column falls into it.
				        		if (tempPos+1 == 4 || tempPos+1 == 9 || tempPos+1 == 14 || tempPos+1 == 19 || tempPos+1 == 24)
				        		{
				        			if (_positions[tempPos+1].getPlayer() == 3)
				        			{
				        				// free to play that right piece because it gets overritten
				        				_positions[tempPos+1].setcurrentFilled(false, 0); 
				        				if (tempPos+1 <= 19) // the top row has nothing above it
				        				{
			        						_positions[(tempPos+1)+(5)].setbelowFilled(false); // free the right piece above too
				        				}
					        				
			        					// and do the whole column down
			        					// **** may need to remove the above position filled first?
				        				while ( ((tempPos+1)+(step*5)) <= 24 && _positions[(tempPos+1)+(step*5)].getcurrentFilled() == true) 
			                    		{  								
							        		boolean temp_fill = _positions[(tempPos+1)+(step*5)].getcurrentFilled();
							        		int temp_player = _positions[(tempPos+1)+(step*5)].getPlayer();

					                    	_positions[(tempPos+1)+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
					        	        	_positions[(tempPos+1)+(step*5)].setbelowFilled(true);	//  this position is below now free to play
					        	        	if (temp_player == 1) { _boardPieces[(tempPos+1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
					        	        	if (temp_player == 2) { _boardPieces[(tempPos+1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
					        	        	if (temp_player == 3) { _boardPieces[(tempPos+1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

						        			step++; // move up one step
			                    		}
				        				// 	this gets last row free again
				        				if ((tempPos+1) + ((step-1)*5) <= 19)
				        				{
				        					_positions[(tempPos+1)+(step*5)].setbelowFilled(false); 
                        				}
				        				
				        				if ((tempPos+1) + (step*5) <= 29)
				        				{
				        					_positions[(tempPos+1)+(step*5)-5].setcurrentFilled(false, 0); 
				        				}
				        				
				        				
				        			}
				        		}
                    			// A horizontal break scores one point, however many cells it
                    			// cleared.
                    			p1score++;
                    			MediaPlayer mp = MediaPlayer.create(getContext(), R.drawable.break2);
                    			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
                    			mp.start();                    
                    			
                    			if (flag == 1)
                        		{
                        			// If there was a successful break, then the current position is now empty too
                        			_positions[i].setcurrentFilled(false, 0);
                        			
                    				if (i <= 19) // not the last row making someone the below position
                    				{
                    					_positions[i+5].setbelowFilled(false);  // this position above must now also be false and any blocks on it follow
                    				}                    			
                        		}                                			
                    		
                    		// Check what happens if there is a successful break over the original direction check and over the original positions
                    		j = 0;
                    		int f = 0;
                    		flag = 0;
                    		// filledposh is copied because arefourh below refills it. The cleared
                    		// cells stay listed here for the chain checks.
                    		for (int x=0; x<6; x++) {
                    	 		filledposhprev[x] = filledposh[x]; // go back previous check for second check
                    		}
                    		
                    		// From here on, arefourv also walks upward and arefourh skips its
                    		// start cell, which is already empty.
                    		secondbreak = true;
                    		
                    		// check the previous horizontal connects from the break that just happened
                    		while (filledposhprev[f] != 99 && f <= 5)  // continue if there was something to check and there are no more places to check
                    		{                   			
                    			// The chain checks test the opponent's pieces (player 2 here) that
                    			// fell into the cleared cells, and credit that player.
                    			j=0;
                    			// Need to check what is over this position...
		                		if (arefourv(filledposhprev[f], 2)) { // true if it found 4 or more...
		                			
		                			while (filledposv[j] != 99 && j <= 5) {
		                				_positions[filledposv[j]].setcurrentFilled(false, 0);
		                				if (filledposv[j] <= 19)
		                				{
		                					_positions[filledposv[j]+5].setbelowFilled(false); // this position now down is no longer playable
		                				}
		                				j++;
		                			}
		                			p2score++;			// give this double credit
		                			// In timed play only player 1's score is drawn, so player 2's
		                			// breaks also add to it.
		                			if (GlobalVar.getInstance().getIsTime() == 1) { p1score++; }
		                			flag = 1;
                        			mp = MediaPlayer.create(getContext(), R.drawable.break3);
                        			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
                        			mp.start();
		                		}
                    			
                    			f++;
                    		}
                    			
                			// check the horizontal connects starting from the first position of the previous break
                			j = 0; // the vertical chain loop can leave j past the start of filledposh
                			if (arefourh(filledposhprev[0], 2)) 
                			{ // true if it found 4 or more...
                    			
                    			// The same column fall as the first horizontal break, this time
                    			// applied to the opponent's run.
                    			while (filledposh[j] != 99) {
                    				_positions[filledposh[j]].setcurrentFilled(false, 0);  // reset that spot because it has been found to have over 4 there...
                    				
                    				// now what is above that? need to reset that too...
                    				int step = 1;
                    				while ( (filledposh[j]+(step*5)) <= 24 && _positions[filledposh[j]+(step*5)].getcurrentFilled() == true) 
                    				{  								
				        				boolean temp_fill = _positions[filledposh[j]+(step*5)].getcurrentFilled();
				        				int temp_player = _positions[filledposh[j]+(step*5)].getPlayer();

		                    			_positions[filledposh[j]+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
		        	        			_positions[filledposh[j]+(step*5)].setbelowFilled(true);	//  this position is below now free to play
		        	        			if (temp_player == 1) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
		        	        			if (temp_player == 2) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
		        	        			if (temp_player == 3) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

				        				step++; // move up one step
                    				}
			        				// now move that position down 
			        				
                    				if ((filledposh[j] + (step-1)*5) <= 19) // and the other is the last row
                    				{
	    	                			_positions[filledposh[j]+(step-1)*5].setcurrentFilled(false, 0); 			// got rid of top one
				        				_positions[filledposh[j]+(step*5)].setbelowFilled(false);	// last row free again, nothing under it
                    				}
		        	        			
		        	        		// filledposh[j]+(step-1)*5 is the old top of the stack in
		        	        		// every case, so this empties it whether or not the branch
		        	        		// above already did.
		        	        		if ((filledposh[j]+(step*5)) <= 29)
		        	        		{
		        	        			_positions[filledposh[j]+(step*5)-5].setcurrentFilled(false, 0); // this position is free to play
		        	        		}

                    				j++;
                    			}
			        			
	                    		p2score++;			// give this double credit
	                			if (GlobalVar.getInstance().getIsTime() == 1) { p1score++; }

	                			mp = MediaPlayer.create(getContext(), R.drawable.break3);
	                			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
	                			mp.start();
			        			
			        			if (flag == 1)
			            		{
			            			// If there was a successful break, then the current position is now empty too
			            			_positions[i].setcurrentFilled(false, 0);
			            			
			        				if (i <= 19) // not the last row making someone the below position
			        				{
			        					_positions[i+5].setbelowFilled(false);  // this position above must now also be false and any blocks on it follow
			        				}                    			
			            		} 
			        			
                			}
                    		}   
                    		
                		}
            		}
            		if (playerPiece.isTouched())
            		{
            			playerPiece.setTouched(false);
            		}
        	}

        	// Player 2's drop follows the same steps with the roles swapped. The piece belongs to
        	// 2, its breaks score for player 2, and the chain checks test player 1.
        	if (playerPiece2.isTouched() ) {
                // touch was released
                	boardPiece.setX((int)event.getX());
                	boardPiece.setY((int)event.getY());
            		int i = 0;

            		for (i=0; i<=24; i++)
            		{
            			if (_positions[i].contains(playerPiece2.getX(), playerPiece2.getY())
            					&& _positions[i].getcurrentFilled() == false
            					&& _positions[i].belowFilled() == true)
            			{
                        	int flag = 0;
                        	_positions[i].setcurrentFilled(true, 2);
                        	_boardPieces[i] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2));
                    		numturns++;
                    		if (i <= 19) // last row is always the base 
                    		{
                    			_positions[i+5].setbelowFilled(true); // this position is 5 going down is the position below that is now playable...
                    		}
                    		
                        	if (whosTurn == 1) { playerPiece.setX(50); playerPiece.setY(50); whosTurn = 2; }
                        	else { playerPiece2.setX(50); playerPiece2.setY(50); whosTurn = 1; } 
                        	
                    		int j = 0;
                    		
	                		secondbreak = false; // initialize variable for single/double break dropping...
	
              			// Need to check what is over this position...
                    		if (arefourv(i, 2)) { // true if it found 4 or more...
                    			
                    			while (filledposv[j] != 99) {
                    				_positions[filledposv[j]].setcurrentFilled(false, 0);
                    				if (filledposv[j] <= 19)
                    				{
                    					_positions[filledposv[j]+5].setbelowFilled(false); // this position now down is no longer playable
                    				}
                    				j++;
                    			}
                    			
                    			// check for and clear bolders
				        		if (filledposv[j-1] >= 5 && _positions[filledposv[j-1]-5].getPlayer() == 3)
				        		{
				        			_positions[filledposv[j-1]-5].setcurrentFilled(false, 0);
				        			_positions[filledposv[j-1]].setbelowFilled(false); // nothing under the run's lowest cell now
				        		}                    
                    			
                    			p2score++;								 
			        			// Timed play keeps a single score, as in the chain checks.
			        			if (GlobalVar.getInstance().getIsTime() == 1) { p1score++; }
			        			
                    			MediaPlayer mp = MediaPlayer.create(getContext(), R.drawable.break1);
                    			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
                    			mp.start();
                    			flag = 1;
                    		}
                    		if (flag == 1)
                    		{
                    			// If there was a successful break, then the current position is now empty too
                    			_positions[i].setcurrentFilled(false, 0);
                				if (i <= 19)
                				{
                					_positions[i+5].setbelowFilled(false);
                				}                    			
                    		}
                    		
                    		j = 0;
                			// Need to check what is either side of this position...
                    		if (arefourh(i, 2)) {  // true if it found 4 or more...
                    			
                    			while (filledposh[j] != 99) {
                    				_positions[filledposh[j]].setcurrentFilled(false, 0);
                    				
                    				// now what is above that? need to reset that too...
                    				int step = 1;
                    				while ((filledposh[j]+(step*5)) <= 24 && _positions[filledposh[j]+(step*5)].getcurrentFilled() == true) {
			        					
				        				boolean temp_fill = _positions[filledposh[j]+(step*5)].getcurrentFilled();
				        				int temp_player = _positions[filledposh[j]+(step*5)].getPlayer();

		                    			_positions[filledposh[j]+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
		        	        			_positions[filledposh[j]+(step*5)].setbelowFilled(true);	//  this position is below now free to play
		        	        			if (temp_player == 1) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
		        	        			if (temp_player == 2) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
		        	        			if (temp_player == 3) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

				        				step++; // move up one step
                    				}
			        				// now move that position down 
			        				//**** potential render issue because of me covering up last row below?
                    				if ((filledposh[j] + (step-1)*5) <= 19) // and the other is the last row
                    				{
    	                    			_positions[filledposh[j] + (step-1)*5].setcurrentFilled(false, 0);
                        				_positions[filledposh[j]+(step*5)].setbelowFilled(false); // free the bottom position
                    				}
		        	        			
		        	        		if ((filledposh[j]+(step*5)) <= 29 && (filledposh[j]+(step*5)) > 19)
		        	        		{
		        	        			_positions[filledposh[j]+(step*5)-5].setcurrentFilled(false, 0); // this position is free to play
		        	        		}

                    				j++;
                    			}
                    			
				        		// in that same row, if it triggered, you blow away what is to the right and to the left as well (if you blow away what's under it, it will check again)                    			
				        		// Need to blow away also what is to the left and right of that position...
				        		int tempPos = filledposh[j-1]; // last position
				        		step = 1;
				        		tempPos = doTempLeft(tempPos);
				        		
				        		// For the left, if left of temp pos is 0, 5, 10, 15, 20 and it is a bolder, absorb the boulder and all position of the whole column
				        		if (tempPos-1 == 0 || tempPos-1 == 5 || tempPos-1 == 10 || tempPos-1 == 15 || tempPos-1 == 20)
				        		{
				        			if (_positions[tempPos-1].getPlayer() == 3)
				        			{
				        				while ( ((tempPos-1)+(step*5)) <= 24 && _positions[(tempPos-1)+(step*5)].getcurrentFilled() == true) 
			                    		{  								
							        		boolean temp_fill = _positions[(tempPos-1)+(step*5)].getcurrentFilled();
							        		int temp_player = _positions[(tempPos-1)+(step*5)].getPlayer();

					                    	_positions[(tempPos-1)+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
					        	        	_positions[(tempPos-1)+(step*5)].setbelowFilled(true);	//  this position is below now free to play
					        	        	if (temp_player == 1) { _boardPieces[(tempPos-1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
					        	        	if (temp_player == 2) { _boardPieces[(tempPos-1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
					        	        	if (temp_player == 3) { _boardPieces[(tempPos-1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

						        			step++; // move up one step
			                    		}
				        				// 	this gets last row free again
				        				if ((tempPos-1) + ((step-1)*5) <= 19) // and the other is the last row
				        				{
				        					_positions[(tempPos-1)+(step*5)].setbelowFilled(false); 
                        				}
				        				
				        				if ((tempPos-1) + (step*5) <= 29)
				        				{
				        					_positions[(tempPos-1)+(step*5)-5].setcurrentFilled(false, 0); 
				        				}
				        			}
				        		}
				        		
				        		// For the right, if right of temp pos is 4, 9, 14, 19, 24 and it is a bolder, absorb the boulder and all position of the whole column				        		
				        		tempPos = filledposh[j-1]; // last position
				        		step = 1;
				        		tempPos = doTempRight(tempPos);
				        		
				        		if (tempPos+1 == 4 || tempPos+1 == 9 || tempPos+1 == 14 || tempPos+1 == 19 || tempPos+1 == 24)
				        		{
				        			if (_positions[tempPos+1].getPlayer() == 3)
				        			{
				        				// free to play that right piece because it gets overritten
				        				_positions[tempPos+1].setcurrentFilled(false, 0); 
				        				if (tempPos+1 <= 19) // the top row has nothing above it
				        				{
			        						_positions[(tempPos+1)+5].setbelowFilled(false); // free the right piece above too
				        				}
					        				
			        					// and do the whole column down
				        				while ( ((tempPos+1)+(step*5)) <= 24 && _positions[(tempPos+1)+(step*5)].getcurrentFilled() == true) 
			                    		{  								
							        		boolean temp_fill = _positions[(tempPos+1)+(step*5)].getcurrentFilled();
							        		int temp_player = _positions[(tempPos+1)+(step*5)].getPlayer();

					                    	_positions[(tempPos+1)+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
					        	        	_positions[(tempPos+1)+(step*5)].setbelowFilled(true);	//  this position is below now free to play
					        	        	if (temp_player == 1) { _boardPieces[(tempPos+1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
					        	        	if (temp_player == 2) { _boardPieces[(tempPos+1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
					        	        	if (temp_player == 3) { _boardPieces[(tempPos+1)+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

						        			step++; // move up one step
			                    		}
				        		
				        				// 	this gets last row free again
				        				if ((tempPos+1) + ((step-1)*5) <= 19)
				        				{
				        					_positions[(tempPos+1)+(step*5)].setbelowFilled(false); 
                        				}
				        				
				        				if ((tempPos+1) + (step*5) <= 29)
				        				{
				        					_positions[(tempPos+1)+(step*5)-5].setcurrentFilled(false, 0); 
				        				}				        				
				        			}
				        		}
                				
                    			p2score++;								 
			        			if (GlobalVar.getInstance().getIsTime() == 1) { p1score++; }
			
                    			MediaPlayer mp = MediaPlayer.create(getContext(), R.drawable.break2);
                    			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
                    			mp.start();                    		               			

                    			if (flag == 1)
                        		{
                        			// If there was a successful break, then the current position is now empty too
                        			_positions[i].setcurrentFilled(false, 0);
                        			
                    				if (i <= 19) // not the last row making someone the below position
                    				{
                    					_positions[i+5].setbelowFilled(false);  // this position above must now also be false and any blocks on it follow
                    				}                    			
                        		} 
							

                    		// Check what happens if there is a successful break over the original direction check and over the original positions
                    		j = 0;
                    		int f = 0;
                    		flag = 0;
                    		for (int x=0; x<6; x++) {
                    	 		filledposhprev[x] = filledposh[x]; // go back previous check for second check
                    		}
                    		
                    		secondbreak = true;
                    		
                    		// check the previous horizontal connects from the break that just happened
                    		while (filledposhprev[f] != 99 && f <= 5)  // continue if there was something to check and there are no more places to check
                    		{                   			
                    			// The chain checks here test player 1's pieces and credit player
                    			// 1.
                    			j=0;
                    			// Need to check what is over this position...
		                		if (arefourv(filledposhprev[f], 1)) { // true if it found 4 or more...
		                			
		                			while (filledposv[j] != 99 && j <= 5) {
		                				_positions[filledposv[j]].setcurrentFilled(false, 0);
		                				if (filledposv[j] <= 19)
		                				{
		                					_positions[filledposv[j]+5].setbelowFilled(false); // this position now down is no longer playable
		                				}
		                				j++;
		                			}
		                			p1score++;			// give this double credit
		                			flag = 1;
                        			mp = MediaPlayer.create(getContext(), R.drawable.break3);
                        			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
                        			mp.start();
		                		}
                    			
                    			f++;
                    		}
                    			
                			// check the horizontal connects starting from the first position of the previous break
                			j = 0; // the vertical chain loop can leave j past the start of filledposh
                			if (arefourh(filledposhprev[0], 1)) 
                			{ // true if it found 4 or more...
                    			
                    			while (filledposh[j] != 99) {
                    				_positions[filledposh[j]].setcurrentFilled(false, 0);  // reset that spot because it has been found to have over 4 there...
                    				
                    				// now what is above that? need to reset that too...
                    				int step = 1;
                    				while ((filledposh[j]+(step*5)) <= 24 && _positions[filledposh[j]+(step*5)].getcurrentFilled() == true) { 								
				        				boolean temp_fill = _positions[filledposh[j]+(step*5)].getcurrentFilled();
				        				int temp_player = _positions[filledposh[j]+(step*5)].getPlayer();

		                    			_positions[filledposh[j]+(step*5)-5].setcurrentFilled(temp_fill, temp_player); // move down type and fill
		        	        			_positions[filledposh[j]+(step*5)].setbelowFilled(true);	//  this position is below now free to play
		        	        			if (temp_player == 1) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece)); }
		        	        			if (temp_player == 2) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boardpiece2)); }
		        	        			if (temp_player == 3) { _boardPieces[filledposh[j]+(step*5)-5] = new BoardPiece(BitmapFactory.decodeResource(getResources(),R.drawable.boulder)); }

				        				step++; // move up one step
                    				}
                    				
	        						// now move that position down 
			        				if (filledposh[j] + ((step-1)*5) <= 19) // and the other is the last row
			        				{
				        				_positions[filledposh[j]+(step*5)].setbelowFilled(false);
			        				}
			        				
			        				// There is no clear in the branch above, so this line alone
			        				// empties the old top, filledposh[j]+(step-1)*5, in every
			        				// case.
			        				if ((filledposh[j]+(step*5)) <= 29)
			        				{
			                    		_positions[filledposh[j]+(step*5)-5].setcurrentFilled(false, 0);
			        				}
                    				j++;
                    			}
			        			
	                    		p1score++;			// give this double credit

	                			mp = MediaPlayer.create(getContext(), R.drawable.break3);
	                			mp.setOnCompletionListener(MediaPlayer::release); // each clip frees its player when done
	                			mp.start();
			        			
			        			if (flag == 1)
			            		{
			            			// If there was a successful break, then the current position is now empty too
			            			_positions[i].setcurrentFilled(false, 0);
			            			
			        				if (i <= 19) // not the last row making someone the below position
			        				{
			        					_positions[i+5].setbelowFilled(false);  // this position above must now also be false and any blocks on it follow
			        				}                    			
			            		}                		                    			                			
                			}
                    		}	    
                    		
                		}
            		}
            		if (playerPiece2.isTouched())
            		{
            			playerPiece2.setTouched(false);
            		}
        		}
        		// Runs after every release. dropBoulder itself decides from numturns whether a
        		// boulder falls.
        		if (difficulty > 1)
        		{
        			dropBoulder();
        		}
        	}
        	
    		// Recomputed on every touch event. onDraw ends the game when it reads 1.
    		boardfull = boardfilled();

        	return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if (animate == false)
    	{
	        // draw background
	        int background = GlobalVar.getInstance().getBackground();
	    	// A new Paint each frame, so the colour and style below start from the defaults.
	    	_paint = new Paint();  // global
	        
			// Background code from GlobalVar: 1 is black, 2 is white, and 3 and 4 are bitmaps.
			if (background == 1){ canvas.drawColor(Color.BLACK);	}
			if (background == 2) { canvas.drawColor(Color.WHITE); }			
	        if (background == 3) { canvas.drawBitmap(background1, 0, 0,_paint); }
	    	if (background == 4) { canvas.drawBitmap(background2, 0, 0,_paint); }

	        // Rebuilt every frame from _width.
	        calculateLinePlacements();
	        _paint.setColor(Color.WHITE);
	        // Black lines on the white background, white lines otherwise.
	        if (background == 2) 
	        { _paint.setColor(Color.BLACK); }
	        _paint.setStyle(Paint.Style.STROKE);
	        drawBoard(canvas, _paint);
	        int f=0;
	        // Empty cells show an outline circle of radius 25 inside the 100 px cell. Filled cells
	        // draw their bitmap centred on the cell.
	        for (f=0; f<=24; f++)
	        {
	        	// First draw any open circles
	        	if (_positions[f].getcurrentFilled() == false) { canvas.drawCircle(_positions[f].centerX(), _positions[f].centerY(), 25, _paint); }
	        	// Then draw any filled
	        	if (_positions[f].getcurrentFilled() == true)
	        	{
	        		_boardPieces[f].setX((int) _positions[f].centerX());
	        		_boardPieces[f].setY((int) _positions[f].centerY());
	        		_boardPieces[f].draw(canvas);
	        	}
	        }
	       	_paint.setColor(Color.GREEN);
	       	_paint.setTextSize(30);	
	    	canvas.drawText("Player 1 (y)our score is: "+p1score, 100, 700, _paint);
	    	// Only player 1's score is shown in timed play.
	    	if (GlobalVar.getInstance().getIsTime() == 0)
	    	{
	    		canvas.drawText("Player 2 (y)our score is: "+p2score, 100, 800, _paint);
	    	}
	    	
	    	// The chosen length in minutes: 1, 2, 4 or 6. Any other value leaves alldone
	    	// unchanged.
	    	int howmuch = GlobalVar.getInstance().getTime();
	    	
	    	// if timestart, start the timer for 1, 2, 4 or 6 minutes
	    	if (timestart == 1)  
	    	{
	    		if (do1time == 1)
	    		{
	    			// Taken on the first drawn frame, not at construction. Both readings are cut
	    			// to int the same way, so their difference stays correct through wraparound.
	    			initial_timer = (int) System.currentTimeMillis();
	    			do1time = 0;
	    		}
	    		if (howmuch == 1)
	    		{
					int timer = (int) System.currentTimeMillis();
					// Example: 45 s into a 2 minute game, elapsed is 45 and the display reads 75.
					int elapsed = (timer - initial_timer) / 1000;
					canvas.drawText("Time: "+(60-elapsed), 190, 750, _paint);
					alldone = 60-elapsed; // all done once this reaches 0
	    		}
	    		if (howmuch == 2)
	    		{
					int timer = (int) System.currentTimeMillis();
					int elapsed = (timer - initial_timer) / 1000;
					canvas.drawText("Time: "+(120-elapsed), 190, 750, _paint);
					alldone = 120-elapsed; // all done once this reaches 0
	    		}
	    		if (howmuch == 4)
	    		{
					int timer = (int) System.currentTimeMillis();
					int elapsed = (timer - initial_timer) / 1000;
					canvas.drawText("Time: "+(240-elapsed), 190, 750, _paint);
					alldone = 240-elapsed; // all done once this reaches 0
	    		}
	    		if (howmuch == 6)
	    		{
	    			int timer = (int) System.currentTimeMillis();
					int elapsed = (timer - initial_timer) / 1000;
					canvas.drawText("Time: "+(360-elapsed), 190, 750, _paint);
					alldone = 360-elapsed; // all done once this reaches 0
	    		}
	    		// Stopping the timer here keeps alldone at 0 or below, so the end screen stays up.
	    		if (alldone <= 0) { 
	    			timestart = 0; 
	    		}
	    	}
	    	
	    	// A full board ends the game the same way the timer does.
	    	if (boardfull == 1)
	    	{
				alldone = 0;
				whosTurn = 3;	    		
	    	}
	        // draw playerpieces
	        if (whosTurn == 1) 
	        {
	        	playerPiece.draw(canvas);
	        }
	        if (whosTurn == 2) 
	        {
	        	playerPiece2.draw(canvas);
	        }
	        // Setting whosTurn to 3 hides both player pieces from the next frame on and routes
	        // touches to the main menu button.
	        if (alldone <= 0) // timer ran out or board is full
	        {
            	mainmenu.setY(875);
            	mainmenu.setX(250);
            	mainmenu.draw(canvas);
            	whosTurn = 3;	    		
	        }
    	}
    }

}
