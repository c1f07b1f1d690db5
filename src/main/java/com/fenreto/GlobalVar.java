/*
 * One process-wide object carries the launch settings from the activity to the panel, along with
 * the finish flag set when the menu button is tapped.
 */
package com.fenreto;

/**
 * Settings shared by the activity and the panel. GameActivity fills them from its launch extras
 * before the panel is built; unset, they give difficulty 1, untimed play of 1 minute and the
 * black background.
 */
public class GlobalVar {
	/**
	 * Created on the first getInstance and never cleared, so its values last across activity
	 * launches within one process.
	 */
	private static GlobalVar instance;

	private int difficulty = 1; // 1 to 4, higher drops boulders more often
	private int isTime = 0; // 1 for timed play
	private int time = 1; // minutes: 1, 2, 4 or 6
	private int background = 1; // 1 black, 2 white, 3 and 4 the two bitmaps
	/**
	 * Package-private with no getter, so code in this package reads and resets it directly.
	 */
	int finish = 0; // 1 once the main menu button was tapped

	/**
	 * Synchronized so two threads making the first call at the same moment still share one
	 * instance.
	 */
	public static synchronized GlobalVar getInstance()
	{
		if (instance == null)
		{
			instance = new GlobalVar();
		}
		return instance;
	}

	public int getDifficulty() { return difficulty; }
	public void setDifficulty(int difficulty) { this.difficulty = difficulty; }

	public int getIsTime() { return isTime; }
	public void setIsTime(int isTime) { this.isTime = isTime; }

	public int getTime() { return time; }
	public void setTime(int time) { this.time = time; }

	public int getBackground() { return background; }
	public void setBackground(int background) { this.background = background; }

	public void setFinish(int finish) { this.finish = finish; }
}
