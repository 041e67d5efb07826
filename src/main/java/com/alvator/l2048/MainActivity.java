/*
 * Shows the game board and the running score, which sits in the window title, and turns swipes and
 * menu choices into GameView calls. Each finished swipe adds the points the chosen move returns
 * and refreshes the title; the menu either restarts or switches the drawing theme and redraws.
 */
package com.alvator.l2048;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.alvator.l2048.view.GameView;
import com.alvator.sy2048.R;

public class MainActivity extends Activity {
	private GameView gameView;
	/**
	 * Points returned by moves since the last new game; only newGame resets it.
	 */
	private int score;
	private float downX;
	private float downY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		gameView = findViewById(R.id.game_view);
		newGame();
	}

	private void newGame() {
		gameView.newGame();
		score = 0;
		showScore();
	}

	private void showScore() {
		setTitle(getString(R.string.score, score));
	}

	/**
	 * A swipe moves the tiles the way the finger went; the longer of the two distances decides.
	 * GameView draws the board's first index across the screen, so left and right move along it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;

			// When both distances are equal, even if nonzero, the vertical branch decides; a tap
			// with no movement runs no move but still refreshes the title.
			if (Math.abs(dx) > Math.abs(dy)) {
				score += dx < 0 ? gameView.moveUp() : gameView.moveDown();
			} else if (dy != 0) {
				score += dy < 0 ? gameView.moveLeft() : gameView.moveRight();
			}

			showScore();
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.new_game) {
			newGame();
		} else if (item.getGroupId() == R.id.themes) {
			GameView.setTheme(getResources().getResourceEntryName(item.getItemId()));
			gameView.invalidate();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
