/*
 * Tests GameView directly on a view built from the application context, setting the public board
 * by hand and checking moves, newGame, vibration and drawing. Since the new tile's place is
 * random, board sums and tile counts check it without finding it.
 */
package com.alvator.l2048.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.View;

import com.alvator.sy2048.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final GameView view = new GameView(context);

	private int[] sumAndCount() {
		int sum = 0, count = 0;
		for (int[] line : view.board) {
			for (int val : line) {
				sum += val;
				count += val != 0 ? 1 : 0;
			}
		}
		return new int[] { sum, count };
	}

	/** Tiles are only moved and merged, so the sum grows by just the new tile's value. */
	private void assertOneNewTile(int[] before, int tilesAfterMove) {
		int[] after = sumAndCount();
		// Example: 2,2,2,2 merges to 4,4 keeping the sum 8, so a new tile leaves 10 or 12 and
		// three tiles.
		int added = after[0] - before[0];
		assertTrue("new tile " + added, added == 2 || added == 4);
		assertEquals(tilesAfterMove + 1, after[1]);
	}

	@Test
	public void movesSlideAndMergeEachLineAndAddOneTileOnlyWhenTheBoardChanged() {
		view.board[0] = new int[] { 2, 2, 2, 2 };
		int[] before = sumAndCount();
		// Each tile merges at most once, so the line gives two 4s worth 8 points rather than one
		// 8.
		assertEquals(8, view.moveLeft());
		assertEquals(4, view.board[0][0]);
		assertEquals(4, view.board[0][1]);
		assertOneNewTile(before, 2);

		view.board = new int[4][4];
		view.board[1] = new int[] { 2, 0, 2, 0 };
		before = sumAndCount();
		assertEquals(4, view.moveRight());
		assertEquals(4, view.board[1][3]);
		assertOneNewTile(before, 1);

		view.board = new int[4][4];
		view.board[1][2] = 2;
		view.board[3][2] = 4;
		before = sumAndCount();
		// 2 and 4 differ, so nothing merges and the score is 0, yet both slide up column 2 and a
		// tile is added.
		assertEquals(0, view.moveUp());
		assertEquals(2, view.board[0][2]);
		assertEquals(4, view.board[1][2]);
		assertOneNewTile(before, 2);

		view.board = new int[4][4];
		view.board[3][1] = 2;
		view.board[2][1] = 4;
		// Both tiles already rest at the bottom of column 1 and differ, so the board must stay
		// exactly as it was, without a new tile.
		assertEquals(0, view.moveDown());
		int[][] unchanged = new int[4][4];
		unchanged[3][1] = 2;
		unchanged[2][1] = 4;
		assertArrayEquals(unchanged, view.board);
	}

	@Test
	public void newGameLeavesExactlyOneTile() {
		for (int[] line : view.board) {
			java.util.Arrays.fill(line, 8);
		}
		view.newGame();
		assertEquals(1, sumAndCount()[1]);
	}

	/** Before moveLeft the board lacks only its first tile; the new tile lands at board[0][3]. */
	private long vibrationAfterFillingTheLastCell(int[] lastLine) {
		view.board = new int[][] { { 0, 8, 16, 32 }, { 16, 32, 64, 128 }, { 2, 4, 2, 4 }, lastLine };
		view.moveLeft();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		return shadowOf(vibrator).getMilliseconds();
	}

	@Test
	public void fillingTheLastCellVibratesOnlyWhenNoEqualNeighboursAreLeft() {
		// After the move row 0 holds 8,16,32 and the new tile, matching nothing; a last line of
		// 2,4,2,4 equals the third line cell by cell so merges remain, while 4,2,4,2 leaves none
		// and vibrates for 500 ms.
		assertEquals(0, vibrationAfterFillingTheLastCell(new int[] { 2, 4, 2, 4 }));
		assertEquals(500, vibrationAfterFillingTheLastCell(new int[] { 4, 2, 4, 2 }));
	}

	private int drawnColour(Bitmap drawn, int x, int y) {
		// Samples each cell's centre on the 410 px layout, with cells 100 px apart after a 5 px
		// margin and x as the first board index; cell (1, 2) is read at (155, 255).
		return drawn.getPixel(5 + 100 * x + 50, 5 + 100 * y + 50);
	}

	private int imageColour(int drawable) {
		return BitmapFactory.decodeResource(context.getResources(), drawable).getPixel(0, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachCellShowsItsValuesImageForTheChosenTheme() {
		view.board[1][2] = 8;
		view.board[3][0] = 3;
		view.measure(View.MeasureSpec.makeMeasureSpec(410, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(410, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 410, 410);
		Bitmap drawn = Bitmap.createBitmap(410, 410, Bitmap.Config.ARGB_8888);

		GameView.setTheme("");
		view.draw(new Canvas(drawn));
		assertEquals(imageColour(R.drawable.num_0008), drawnColour(drawn, 1, 2));
		// A value without its own image, such as 3, is expected to look like an empty cell.
		assertEquals(imageColour(R.drawable.num_0000), drawnColour(drawn, 3, 0));
		assertEquals(imageColour(R.drawable.num_0000), drawnColour(drawn, 2, 1));

		GameView.setTheme("xiuzhen");
		view.draw(new Canvas(drawn));
		assertEquals(imageColour(R.drawable.xiuxian_0008), drawnColour(drawn, 1, 2));
		assertFalse(imageColour(R.drawable.xiuxian_0008) == imageColour(R.drawable.num_0008));
	}
}
