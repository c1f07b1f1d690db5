/*
 * Copies the four launch extras into the shared settings object and then builds the game panel as
 * the whole content view.
 */
package com.fenreto;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: takes the settings from its launch extras and shows the game panel.
 */
public class GameActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVar settings = GlobalVar.getInstance();
		// A missing extra falls back to the same value GlobalVar starts with; because the
		// singleton outlives the activity, each launch overwrites all four values instead of
		// keeping the last game's.
		settings.setDifficulty(getIntent().getIntExtra("difficulty", 1));
		settings.setIsTime(getIntent().getIntExtra("istime", 0));
		settings.setTime(getIntent().getIntExtra("time", 1));
		settings.setBackground(getIntent().getIntExtra("background", 1));
		setContentView(new MainGamePanel(this));
	}
}
