/*
 * Plays whole games by dragging pieces onto cells and checks the board through player(), the
 * scores and whose turn it is. The cases cover placement and turn passing, rejected drops,
 * vertical and horizontal fours with falling stacks and chain clears, boulders at difficulty 4,
 * timed play, the full board and the main menu button finishing the activity.
 */
package com.fenreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the game, played by touches on the panel that GameActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest extends GameTest {

	@Test
	public void dropPlacesThePieceAndPassesTheTurn() throws Exception {
		start(1, 0, 1, 1);
		drops(0);
		assertEquals(1, player(0));
		assertEquals(2, panel.whosTurn);
		// Drops alternate between the players, so 5 goes to player 2 and 10 to player 1.
		drops(5, 10); // 5 is playable over 0, and player 1's piece is back at 50,50
		assertEquals(2, player(5));
		assertEquals(1, player(10));
	}

	@Test
	public void misplacedDropsPlaceNothingAndKeepTheTurn() throws Exception {
		start(1, 0, 1, 1);
		drops(0);
		drops(0); // filled: player 2's piece now lies on cell 0
		// The failed drop left player 2's piece at 70,550, so the next drags start from there.
		drag(70, 550, 70, 350); // cell 10 over the empty 5
		drag(70, 350, 300, 900); // off the board
		drag(50, 50, 170, 550); // DOWN away from the piece picks nothing up
		// None of these drags placed a piece, so player 2 still has the turn and only cell 0 is
		// filled.
		assertEquals(2, panel.whosTurn);
		assertEquals(1, player(0));
		for (int cell = 1; cell <= 24; cell++) {
			assertEquals(0, player(cell));
		}
	}

	@Test
	public void verticalFourIsCleared() throws Exception {
		start(1, 0, 1, 1);
		// Player 1 takes 0, 5, 10 and 15 and player 2 takes 1, 2 and 4; the fourth piece in column
		// 0 clears it and scores 1.
		drops(0, 1, 5, 2, 10, 4, 15);
		for (int cell : new int[] {0, 5, 10, 15}) {
			assertEquals(0, player(cell));
		}
		assertEquals(1, panel.p1score);
		assertTrue(played(R.drawable.break1));
		assertTrue(clipsReleased());
		// Cell 0 is open again after the clear, and player 2 moves next, so the piece there is
		// player 2's.
		drops(0);
		assertEquals(2, player(0));
	}

	@Test
	public void horizontalFourIsClearedAndTheStacksFall() throws Exception {
		start(1, 0, 1, 1);
		// Player 1 fills 0 to 3 while player 2 stacks 5 to 7 above 0 to 2; clearing row 0 drops 5
		// to 7 onto 0 to 2.
		drops(0, 5, 1, 6, 2, 7, 3);
		assertEquals(1, panel.p1score);
		assertTrue(played(R.drawable.break2));
		for (int cell = 0; cell <= 7; cell++) {
			assertEquals(cell <= 2 ? 2 : 0, player(cell));
		}

		// the fall makes player 2's column 0 a four, which the chain check clears for player 2
		start(1, 0, 1, 1);
		// Player 1's 5 to 8 is the four; with it gone, player 2's 10, 15 and 20 fall onto 5, 10
		// and 15 above their own 0.
		drops(1, 0, 5, 10, 2, 15, 6, 20, 7, 3, 8);
		assertEquals(1, panel.p1score);
		assertEquals(1, panel.p2score);
		assertTrue(played(R.drawable.break3));
		assertTrue(clipsReleased());
		for (int cell : new int[] {0, 5, 10, 15, 20}) {
			assertEquals(0, player(cell));
		}

		// the fall leaves player 2 at 0, 1, 3 and 4 around the emptied 2, which is no four
		start(1, 0, 1, 1);
		// Player 1's 1 to 4 clears; player 2's 6, 8 and 9 fall to 1, 3 and 4, while 7 was empty,
		// so 2 stays open.
		drops(1, 0, 3, 6, 4, 8, 5, 9, 2);
		assertEquals(0, panel.p2score);
		assertEquals(2, player(0));
		assertEquals(0, player(2));
		assertEquals(2, player(4));

		// a boulder at the row's end is absorbed
		start(4, 0, 1, 1);
		// At difficulty 4 the fifth piece brings a boulder, and the lowest open cell on row 0 is
		// 0.
		drops(1, 6, 2, 7, 3);
		assertEquals(3, player(0));
		drops(8, 4);
		assertEquals(1, panel.p1score);
		assertEquals(0, player(0));
		assertEquals(0, player(4));
	}

	@Test
	public void topRowRunStopsAtTheOtherPlayersPiece() throws Exception {
		start(1, 0, 1, 1);
		// Cells 0 to 19 alternate between the players along every row and column, so no four
		// forms.
		for (int cell = 0; cell <= 19; cell++) {
			drops(cell);
		}
		drops(20, 23, 21, 24, 22); // player 1 at 20 to 22, player 2 at 23
		assertEquals(0, panel.p1score);
		assertEquals(2, player(23));
	}

	@Test
	public void boulderAtARunsEndIsClearedWithIt() throws Exception {
		start(4, 0, 1, 1);
		drops(0, 1, 2, 3, 5); // a boulder falls into 4
		// Player 1's 9, 14, 19 and 24 stand on the boulder at 4, so the clear takes the boulder
		// too.
		drops(6, 9, 7, 14, 8, 19, 11, 24); // player 1's column 4 on it
		assertEquals(0, player(4));
		drops(9); // nothing under 9 now: player 2 keeps the turn
		assertEquals(2, panel.whosTurn);
		// the row's ends are found from every cell of the row, its first column too
		assertEquals(6, panel.doTempLeft(5));
		assertEquals(8, panel.doTempRight(5));
	}

	@Test
	public void boulderFallsOnceEnoughPiecesArePlaced() throws Exception {
		start(4, 0, 1, 1);
		drops(0, 1, 2, 3);
		assertEquals(0, player(5));
		drops(4); // the 5th piece: row 0 is full, so the lowest open supported cell is 5
		assertEquals(3, player(5));
		drops(6, 7, 8, 9); // the count restarted
		assertEquals(0, player(10));
		// 11 is the fifth piece since the restart, and 10 is then the lowest open supported cell.
		drops(11);
		assertEquals(3, player(10));

		start(1, 0, 1, 1);
		// Nine pieces at difficulty 1 bring no boulder.
		drops(0, 1, 2, 3, 4, 5, 6, 7, 8);
		for (int cell = 0; cell <= 24; cell++) {
			assertFalse(player(cell) == 3);
		}
	}

	@Test
	public void timedPlayCountsDownAndEnds() throws Exception {
		start(1, 1, 2, 1);
		frame();
		// The time extra of 2 is minutes, shown as 120 seconds.
		assertTrue(drawn.contains("Time: 120"));
		assertFalse(drawn.contains("Player 2 (y)our score is: 0"));
		// Player 2 builds column 1 from 1, 6, 11 and 16; in timed play that clear is counted in
		// p1score.
		drops(0, 1, 2, 6, 3, 11, 4, 16); // player 2's column 1
		assertEquals(1, panel.p1score);
		// Moving the start back 121 s puts the elapsed time past the 120 s limit.
		panel.initial_timer -= 121000;
		frame();
		// whosTurn 3 marks the game as over.
		assertEquals(3, panel.whosTurn);
		assertTrue(drawn.contains("bitmap at 150,845")); // the main menu button at 250,875
	}

	@Test
	public void fullBoardEndsTheGame() throws Exception {
		start(1, 0, 1, 1);
		for (int cell = 0; cell <= 24; cell++) {
			drops(cell);
		}
		frame();
		assertFalse(drawn.contains("bitmap at 25,25")); // no piece in hand
		assertTrue(drawn.contains("bitmap at 150,845"));
	}

	@Test
	public void mainMenuButtonFinishesTheGame() throws Exception {
		start(1, 1, 1, 1);
		panel.surfaceCreated(panel.getHolder());
		// The singleton may still hold the flag from an earlier test, so it is cleared first.
		GlobalVar.getInstance().finish = 0;
		frame();
		// 61 s past the one-minute limit ends the game and shows the menu button.
		panel.initial_timer -= 61000;
		frame();
		// After the game is over, a DOWN on the spot of the piece in hand changes nothing.
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		assertEquals(0, GlobalVar.getInstance().finish);
		assertFalse(activity.isFinishing());
		// 250,875 is the menu button's centre; tapping it sets finish and finishes the activity.
		touch(MotionEvent.ACTION_DOWN, 250, 875);
		assertEquals(1, GlobalVar.getInstance().finish);
		assertTrue(activity.isFinishing());
		// Waits up to 5 s for the loop thread to stop once the activity is finishing.
		thread().join(5000);
		assertFalse(thread().isAlive());
	}
}
