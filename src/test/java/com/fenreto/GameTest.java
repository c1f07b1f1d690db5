/*
 * Base for the Robolectric tests. It records every media clip and player the game creates and
 * launches GameActivity through an intent, so the real settings path is used. It reaches the
 * panel's board cells and loop thread by reflection. Touch helpers turn board coordinates into
 * DOWN/MOVE/UP sequences, and frame() renders one frame through a recording canvas so tests can
 * assert on texts and bitmap positions.
 */
package com.fenreto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts GameActivity with its launch extras, as the launcher does, and plays on the panel it
 * shows with DOWN / MOVE / UP touches, as a person does.
 */
abstract class GameTest {
	final List<DataSource> clips = new ArrayList<>();
	final List<ShadowMediaPlayer> players = new ArrayList<>();
	final List<String> drawn = new ArrayList<>(); // texts and bitmap corners of the last frame()
	GameActivity activity;
	MainGamePanel panel;

	@Before
	public void knowClipDurations() {
		// a device's decoder knows each clip's length; Robolectric's media player is told here
		ShadowMediaPlayer.setMediaInfoProvider(clip -> {
			clips.add(clip);
			// Each clip reports a 100 ms duration and no preparation delay, which clipsReleased
			// then idles past.
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		// Keeps every player the game creates so clipsReleased can check the state of each.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	void start(int difficulty, int istime, int time, int background) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("difficulty", difficulty).putExtra("istime", istime)
				.putExtra("time", time).putExtra("background", background);
		activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// The content view's only child is the panel GameActivity passed to setContentView.
		panel = (MainGamePanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	void touch(int action, int x, int y) {
		// Down time, event time and meta state are all 0; only the action and the point differ
		// between calls.
		panel.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void drag(int fromX, int fromY, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** The current player takes the piece from 50,50 and drops it on the centre of each cell. */
	void drops(int... cells) {
		for (int cell : cells) {
			// Cell n is column n%5 and row n/5 counted from the bottom, with centres 100 apart
			// from 70,550: cell 7 is at 270,450 and cell 20 at 70,150.
			drag(50, 50, 70 + (cell % 5) * 100, 550 - (cell / 5) * 100);
		}
	}

	/** Who holds cell: 1 or 2, 3 for a boulder, 0 when it is empty. */
	int player(int cell) throws Exception {
		// Each cell object's getPlayer is looked up by name and made accessible, so it is called
		// whatever its declared access.
		Object position = ((Object[]) panel._positions)[cell];
		Method getPlayer = position.getClass().getDeclaredMethod("getPlayer");
		getPlayer.setAccessible(true);
		return (Integer) getPlayer.invoke(position);
	}

	boolean played(int clip) {
		// A clip counts as played once the media info provider was asked for its android.resource
		// URI, built from the resource id.
		return clips.contains(DataSource.toDataSource("android.resource://com.fenreto/" + clip));
	}

	/** Lets every clip play to its end, and tells whether each media player was then released. */
	boolean clipsReleased() {
		// Idling the main looper for 100 ms lets each 100 ms clip reach its end.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// False when no player was ever created, so a test cannot pass on this without any sound.
		return !players.isEmpty() && players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END);
	}

	MainThread thread() throws Exception {
		// The loop thread is a private field of the panel, read by reflection.
		Field thread = MainGamePanel.class.getDeclaredField("thread");
		thread.setAccessible(true);
		return (MainThread) thread.get(panel);
	}

	/** Draws one frame as the loop thread does and keeps what it drew in drawn. */
	void frame() {
		drawn.clear();
		// The subclass records instead of painting, so drawn holds text strings and bitmap
		// top-left corners in drawing order.
		panel.onDraw(new Canvas(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				// Corners are cast to int; a piece centred at 50,50 records as 25,25 and the menu
				// button at 250,875 as 150,845.
				drawn.add("bitmap at " + (int) left + "," + (int) top);
			}
		});
	}
}
