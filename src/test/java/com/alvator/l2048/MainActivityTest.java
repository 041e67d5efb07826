/*
 * Drives MainActivity under Robolectric as a player would: touch pairs for swipes, the options
 * panel for menu items, and native drawing to compare theme colours. One test follows score and
 * tile count through a merge, a tap, a theme change and a restart; the other checks that a
 * rotation keeps the board.
 */
package com.alvator.l2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.Window;

import com.alvator.l2048.view.GameView;
import com.alvator.sy2048.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * JUnit builds a new instance per test, so each test gets a freshly created activity whose
	 * onCreate already placed one tile.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private final GameView view = activity.findViewById(R.id.game_view);

	private int tiles() {
		int count = 0;
		for (int[] line : view.board) {
			for (int val : line) {
				count += val != 0 ? 1 : 0;
			}
		}
		return count;
	}

	private void swipe(float fromX, float fromY, float toX, float toY) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private int firstCellColour() {
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn.getPixel(20, 20);
	}

	private void choose(int item) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
	}

	@Test
	public void playsByTheSwipesAndTheMenu() {
		assertEquals(1, tiles());
		assertEquals("Score: 0", activity.getTitle().toString());

		view.board = new int[4][4];
		view.board[1][2] = 2;
		view.board[3][2] = 2;
		// dx is -200 and dy 10, so moveUp runs: both 2s in column 2 merge into board[0][2] for 4
		// points, then one new tile makes two.
		swipe(300, 200, 100, 210);
		assertEquals(4, view.board[0][2]);
		assertEquals(2, tiles());
		assertEquals("Score: 4", activity.getTitle().toString());

		// A tap leaves dx and dy at zero, so no move runs and no tile appears.
		swipe(150, 150, 150, 150);
		assertEquals(2, tiles());

		choose(R.id.chaodai);
		int chaodai = firstCellColour();
		choose(R.id.junqi);
		assertNotEquals(chaodai, firstCellColour());

		choose(R.id.new_game);
		assertEquals(1, tiles());
		assertEquals("Score: 0", activity.getTitle().toString());
	}

	@Test
	public void keepsTheGameWhenTurned() {
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		((GameView) turned.get().findViewById(R.id.game_view)).board[0][0] = 2048;
		RuntimeEnvironment.setQualifiers("+land");
		turned.configurationChange();
		assertEquals(2048, ((GameView) turned.get().findViewById(R.id.game_view)).board[0][0]);
	}
}
