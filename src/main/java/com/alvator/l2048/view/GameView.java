/*
 * Keeps a 4x4 board of tile values and draws it as a square grid of themed tile images. A caller
 * starts with newGame and then calls one of the four move methods for each swipe. Each move slides
 * nonzero tiles toward one end, merges equal neighbours once, slides again, and returns the points
 * earned. Slides and merges set the shared moved flag, and spawnIfMoved turns that flag into one
 * new random tile before clearing it, so a move that changes nothing adds no tile. Drawing depends
 * on cellSize, set in onSizeChanged, and on the static theme, which picks the image set.
 */
package com.alvator.l2048.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;

import com.alvator.sy2048.R;

import java.util.Random;

public class GameView extends View {
	/**
	 * These static fields are shared by every GameView. The context is the application's, so no
	 * activity is kept, and cellSize comes from the most recent size change.
	 */
	private static Context context;
	private Canvas tmpCanvas;
	private Paint paint;
	private static int cellSize;
	private int offsetX;
	private int offsetY;
	/**
	 * Holds 0 for an empty cell and the tile value otherwise; onDraw treats the first index as the
	 * column on screen and the second as the row.
	 */
	public int board[][] = new int[4][4];
	private Random random = new Random();
	/**
	 * Set true by any slide or merge that changes the board and cleared only by spawnIfMoved after
	 * it adds a tile.
	 */
	public boolean moved = false;
	/**
	 * An empty string selects the same image set as "num"; setTheme only stores the value, so a
	 * change appears at the next redraw of any instance.
	 */
	private static String theme = "";

	/**
	 * Both constructors store the application context in the static field, because loadBitmap and
	 * addRandomTile reach resources and the vibrator service through it.
	 */
	public GameView(Context context) {
		super(context);
		tmpCanvas = new Canvas();
		paint = new Paint();
		GameView.context = context.getApplicationContext();

	}

	/**
	 * This is the constructor the layout inflater uses when the view is declared in XML.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tmpCanvas = new Canvas();
		paint = new Paint();
		GameView.context = context.getApplicationContext();

	}

	/**
	 * Renders the drawable scaled into a new cellSize-square bitmap. It returns null if anything
	 * throws, for example while cellSize is still 0 before the first size change, since
	 * createBitmap rejects zero sizes.
	 */
	private static Bitmap loadBitmap(int drawableId) {
		Bitmap bmp = null;

		try {
			bmp = Bitmap.createBitmap(cellSize, cellSize,
					Bitmap.Config.ARGB_8888);

			Canvas tmpCanvas = new Canvas(bmp);

			Drawable drawable = context.getResources().getDrawable(drawableId);
			drawable.setBounds(0, 0, cellSize, cellSize);
			drawable.draw(tmpCanvas);
		} catch (Exception e) {
			bmp = null;
		}

		return bmp;
	}

	public static void setTheme(String mode) {
		theme = mode;

	}

	/**
	 * Returns true only when no cell holds 0, so a single gap anywhere gives false.
	 */
	private boolean isFull() {
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				if (board[x][y] == 0) {
					return false;
				}
			}
		}

		return true;
	}

	private void addRandomTile() {
		int val = 0;
		// Picks random cells until an empty one turns up; the isFull guard keeps this from
		// spinning forever, and on a full board the method changes nothing.
		while (!isFull()) {
			int row = random.nextInt(4);
			int col = random.nextInt(4);

			if (board[row][col] == 0) {
				// nextInt(2) yields 0 or 1 with equal chance, so a new tile is 2 or 4 about half
				// the time each.
				val = random.nextInt(2);

				if (val > 0) {
					val = 4;
				} else {
					val = 2;
				}

				board[row][col] = val;
				invalidate();

				// The end-of-game test runs only when this spawn has just filled the last gap.
				if (isFull()) {
					// a full board with no equal neighbours means game over
					int gameover = 1;
					// Each pass compares board[i][j] with its neighbour along the second index and
					// board[j][i] with its neighbour along the first, so four values of i and
					// three of j cover all 24 adjacent pairs.
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 3; j++) {
							if (board[i][j] == board[i][j + 1]
									&& board[i][j] != 0) {
								gameover = 0;
							} else if (board[j][i] == board[j + 1][i]
									&& board[j][i] != 0) {
								gameover = 0;
							}
						}
					}

					if (gameover != 0) {
	
						// The method signals game over only by a 500 ms vibration and leaves the
						// board as it is.
						Vibrator vib = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vib.vibrate(500);
					}

				}

				// Stops after one placement, so each call adds at most one tile.
				break;
			}
		}
	}

	/**
	 * Compacts nonzero values toward index 0 of the second index, keeping their order. Each empty
	 * cell takes the first nonzero value beyond it, and is then nonzero, so no later value
	 * overwrites it. Example: [0,2,0,4] becomes [2,0,0,4] at j=0 and [2,4,0,0] at j=1.
	 */
	private void slideLeft() {
		boolean tmpMoved = false;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int n = j + 1; n < 4; n++) {
					if (board[i][j] == 0 && board[i][n] != 0) {
						tmpMoved = true;
						board[i][j] = board[i][n];
						board[i][n] = 0;
					}
				}
			}
		}

		if (tmpMoved) {
			moved = true;
		}
	}

	/**
	 * Mirror of slideLeft: compacts toward index 3, so [2,0,4,0] becomes [0,0,2,4].
	 */
	private void slideRight() {
		boolean tmpMoved = false;
		for (int i = 0; i < 4; i++) {
			for (int j = 3; j >= 0; j--) {
				for (int n = j - 1; n >= 0; n--) {
					if (board[i][j] == 0 && board[i][n] != 0) {
						tmpMoved = true;
						board[i][j] = board[i][n];
						board[i][n] = 0;
					}
				}
			}
		}

		if (tmpMoved) {
			moved = true;
		}
	}

	/**
	 * Same compaction along the first index for each fixed second index, toward index 0.
	 */
	private void slideUp() {
		boolean tmpMoved = false;
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 4; i++) {
				for (int n = i + 1; n < 4; n++) {
					if (board[i][j] == 0 && board[n][j] != 0) {
						tmpMoved = true;
						board[i][j] = board[n][j];
						board[n][j] = 0;
					}
				}
			}
		}

		if (tmpMoved) {
			moved = true;
		}
	}

	/**
	 * Same compaction along the first index, toward index 3.
	 */
	private void slideDown() {
		boolean tmpMoved = false;
		for (int j = 0; j < 4; j++) {
			for (int i = 3; i >= 0; i--) {
				for (int n = i - 1; n >= 0; n--) {
					if (board[i][j] == 0 && board[n][j] != 0) {
						tmpMoved = true;
						board[i][j] = board[n][j];
						board[n][j] = 0;
					}
				}
			}
		}

		if (tmpMoved) {
			moved = true;
		}
	}

	/**
	 * Called at the end of every move; clearing the flag here keeps one move from spawning twice.
	 */
	private void spawnIfMoved() {
		if (moved == true) {
			addRandomTile();
			moved = false;
		}
	}

	/**
	 * Clears every cell and places a single starting tile; addRandomTile already invalidates, so
	 * the extra invalidate only repeats the redraw request.
	 */
	public final void newGame() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				board[i][j] = 0;
			}
		}

		addRandomTile();
		invalidate();

	}

	/**
	 * Slides first so equal tiles separated by gaps become neighbours, merges, then slides again.
	 * Points are the sum of the merged values. Example: [2,2,2,2] merges to [4,0,2,2], then
	 * [4,0,4,0], and slides to [4,4,0,0], returning 8.
	 */
	public final int moveLeft() {
		boolean tmpMoved = false;
		int pts = 0;

		slideLeft();

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				if (board[i][j] == board[i][j + 1] && board[i][j] != 0) {
					tmpMoved = true;
					board[i][j] = board[i][j] + board[i][j + 1];
					pts = pts + board[i][j];
					board[i][j + 1] = 0;
					// Skips the cell just emptied, so a merged tile cannot merge again in the same
					// move. For example, [4,4,8,0] gives [8,8,0,0], not 16.
					j = j + 1;
				}
			}
		}

		// The second slide closes the gaps that merges leave behind.
		slideLeft();

		if (tmpMoved) {
			moved = true;
		}

		spawnIfMoved();

		return pts;
	}

	/**
	 * Mirror of moveLeft, merging toward index 3. Example: [2,2,2,0] slides to [0,2,2,2], merges
	 * the last pair to [0,2,0,4], and ends as [0,0,2,4], returning 4.
	 */
	public final int moveRight() {
		boolean tmpMoved = false;
		int pts = 0;

		slideRight();

		for (int i = 0; i < 4; i++) {
			for (int j = 3; j > 0; j--) {
				if (board[i][j] == board[i][j - 1] && board[i][j] != 0) {
					tmpMoved = true;
					board[i][j] = board[i][j] + board[i][j - 1];
					pts = pts + board[i][j];
					board[i][j - 1] = 0;
					j = j - 1;
				}
			}
		}

		slideRight();
		if (tmpMoved) {
			moved = true;
		}

		spawnIfMoved();

		return pts;
	}

	/**
	 * Same slide, merge and slide sequence along the first index toward index 0, with the same
	 * skip after each merge.
	 */
	public final int moveUp() {
		boolean tmpMoved = false;
		int pts = 0;

		slideUp();

		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 3; i++) {
				if (board[i][j] == board[i + 1][j] && board[i][j] != 0) {
					tmpMoved = true;
					board[i][j] = board[i][j] + board[i + 1][j];
					pts = pts + board[i][j];
					board[i + 1][j] = 0;
					i = i + 1;
				}
			}
		}

		slideUp();

		if (tmpMoved) {
			moved = true;
		}

		spawnIfMoved();

		return pts;
	}

	/**
	 * Same sequence along the first index toward index 3.
	 */
	public final int moveDown() {
		boolean tmpMoved = false;
		int pts = 0;

		slideDown();

		for (int j = 0; j < 4; j++) {
			for (int i = 3; i > 0; i--) {
				if (board[i][j] == board[i - 1][j] && board[i][j] != 0) {
					tmpMoved = true;
					board[i][j] = board[i][j] + board[i - 1][j];
					pts = pts + board[i][j];
					board[i - 1][j] = 0;
					i = i - 1;
				}
			}
		}

		slideDown();

		if (tmpMoved) {
			moved = true;
		}

		spawnIfMoved();

		return pts;
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			Bitmap bmp = null;
			// A new Paint is built on every draw; this local hides the field of the same name.
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#EA7821"));
			paint.setStrokeWidth(8);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);

			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					// The first index scales x and the second scales y. With cellSize 267, cell
					// [1][2] spans left 272 to 539 and top 539 to 806.
					int left = offsetX + cellSize * i;
					int top = offsetY + cellSize * j;
					int right = left + cellSize;
					int bottom = top + cellSize;
					canvas.drawRect(left, top, right, bottom, paint);
					int val = this.board[i][j];

					// Each theme branch maps 0 and the powers of two up to 8192 to images, and
					// sends any other value to the empty-cell image of that set.
					if (theme.equals("num") || theme.equals("")) {

						switch (val) {
						case 0:
							bmp = loadBitmap(R.drawable.num_0000);
							break;
						case 2:
							bmp = loadBitmap(R.drawable.num_0002);
							break;
						case 4:
							bmp = loadBitmap(R.drawable.num_0004);
							break;
						case 8:
							bmp = loadBitmap(R.drawable.num_0008);
							break;
						case 16:
							bmp = loadBitmap(R.drawable.num_0016);
							break;
						case 32:
							bmp = loadBitmap(R.drawable.num_0032);
							break;
						case 64:
							bmp = loadBitmap(R.drawable.num_0064);
							break;
						case 128:
							bmp = loadBitmap(R.drawable.num_0128);
							break;
						case 256:
							bmp = loadBitmap(R.drawable.num_0256);
							break;
						case 512:
							bmp = loadBitmap(R.drawable.num_0512);
							break;
						case 1024:
							bmp = loadBitmap(R.drawable.num_1024);
							break;
						case 2048:
							bmp = loadBitmap(R.drawable.num_2048);
							break;
						case 4096:
							bmp = loadBitmap(R.drawable.num_4096);
							break;
						case 8192:
							bmp = loadBitmap(R.drawable.num_9192);
							break;
						default:
							bmp = loadBitmap(R.drawable.num_0000);
							break;
						}
					}

					if (theme.equals("chaodai")) {

						switch (val) {
						case 0:
							bmp = loadBitmap(R.drawable.chaodai_0000);
							break;
						case 2:
							bmp = loadBitmap(R.drawable.chaodai_0002);
							break;
						case 4:
							bmp = loadBitmap(R.drawable.chaodai_0004);
							break;
						case 8:
							bmp = loadBitmap(R.drawable.chaodai_0008);
							break;
						case 16:
							bmp = loadBitmap(R.drawable.chaodai_0016);
							break;
						case 32:
							bmp = loadBitmap(R.drawable.chaodai_0032);
							break;
						case 64:
							bmp = loadBitmap(R.drawable.chaodai_0064);
							break;
						case 128:
							bmp = loadBitmap(R.drawable.chaodai_0128);
							break;
						case 256:
							bmp = loadBitmap(R.drawable.chaodai_0256);
							break;
						case 512:
							bmp = loadBitmap(R.drawable.chaodai_0512);
							break;
						case 1024:
							bmp = loadBitmap(R.drawable.chaodai_1024);
							break;
						case 2048:
							bmp = loadBitmap(R.drawable.chaodai_2048);
							break;
						case 4096:
							bmp = loadBitmap(R.drawable.chaodai_4096);
							break;
						case 8192:
							bmp = loadBitmap(R.drawable.chaodai_9192);
							break;
						default:
							bmp = loadBitmap(R.drawable.chaodai_0000);
							break;
						}
					}

					if (theme.equals("xiuzhen")) {

						switch (val) {
						case 0:
							bmp = loadBitmap(R.drawable.xiuxian_0000);
							break;
						case 2:
							bmp = loadBitmap(R.drawable.xiuxian_0002);
							break;
						case 4:
							bmp = loadBitmap(R.drawable.xiuxian_0004);
							break;
						case 8:
							bmp = loadBitmap(R.drawable.xiuxian_0008);
							break;
						case 16:
							bmp = loadBitmap(R.drawable.xiuxian_0016);
							break;
						case 32:
							bmp = loadBitmap(R.drawable.xiuxian_0032);
							break;
						case 64:
							bmp = loadBitmap(R.drawable.xiuxian_0064);
							break;
						case 128:
							bmp = loadBitmap(R.drawable.xiuxian_0128);
							break;
						case 256:
							bmp = loadBitmap(R.drawable.xiuxian_0256);
							break;
						case 512:
							bmp = loadBitmap(R.drawable.xiuxian_0512);
							break;
						case 1024:
							bmp = loadBitmap(R.drawable.xiuxian_1024);
							break;
						case 2048:
							bmp = loadBitmap(R.drawable.xiuxian_2048);
							break;
						case 4096:
							bmp = loadBitmap(R.drawable.xiuxian_4096);
							break;
						case 8192:
							bmp = loadBitmap(R.drawable.xiuxian_9192);
							break;
						default:
							bmp = loadBitmap(R.drawable.xiuxian_0000);
							break;
						}
					}

					if (theme.equals("junqi")) {

						switch (val) {
						case 0:
							bmp = loadBitmap(R.drawable.junqi_0000);
							break;
						case 2:
							bmp = loadBitmap(R.drawable.junqi_0002);
							break;
						case 4:
							bmp = loadBitmap(R.drawable.junqi_0004);
							break;
						case 8:
							bmp = loadBitmap(R.drawable.junqi_0008);
							break;
						case 16:
							bmp = loadBitmap(R.drawable.junqi_0016);
							break;
						case 32:
							bmp = loadBitmap(R.drawable.junqi_0032);
							break;
						case 64:
							bmp = loadBitmap(R.drawable.junqi_0064);
							break;
						case 128:
							bmp = loadBitmap(R.drawable.junqi_0128);
							break;
						case 256:
							bmp = loadBitmap(R.drawable.junqi_0256);
							break;
						case 512:
							bmp = loadBitmap(R.drawable.junqi_0512);
							break;
						case 1024:
							bmp = loadBitmap(R.drawable.junqi_1024);
							break;
						case 2048:
							bmp = loadBitmap(R.drawable.junqi_2048);
							break;
						case 4096:
							bmp = loadBitmap(R.drawable.junqi_4096);
							break;
						case 8192:
							bmp = loadBitmap(R.drawable.junqi_9192);
							break;
						default:
							bmp = loadBitmap(R.drawable.junqi_0000);
							break;
						}
					}
					if (theme.equals("shengxiao")) {

						switch (val) {
						case 0:
							bmp = loadBitmap(R.drawable.shengxiao_0000);
							break;
						case 2:
							bmp = loadBitmap(R.drawable.shengxiao_0002);
							break;
						case 4:
							bmp = loadBitmap(R.drawable.shengxiao_0004);
							break;
						case 8:
							bmp = loadBitmap(R.drawable.shengxiao_0008);
							break;
						case 16:
							bmp = loadBitmap(R.drawable.shengxiao_0016);
							break;
						case 32:
							bmp = loadBitmap(R.drawable.shengxiao_0032);
							break;
						case 64:
							bmp = loadBitmap(R.drawable.shengxiao_0064);
							break;
						case 128:
							bmp = loadBitmap(R.drawable.shengxiao_0128);
							break;
						case 256:
							bmp = loadBitmap(R.drawable.shengxiao_0256);
							break;
						case 512:
							bmp = loadBitmap(R.drawable.shengxiao_0512);
							break;
						case 1024:
							bmp = loadBitmap(R.drawable.shengxiao_1024);
							break;
						case 2048:
							bmp = loadBitmap(R.drawable.shengxiao_2048);
							break;
						case 4096:
							bmp = loadBitmap(R.drawable.shengxiao_4096);
							break;
						case 8192:
							bmp = loadBitmap(R.drawable.shengxiao_9192);
							break;
						default:
							bmp = loadBitmap(R.drawable.shengxiao_0000);
							break;
						}
					}
					if (theme.equals("xingzuo")) {

						switch (val) {
						case 0:
							bmp = loadBitmap(R.drawable.xingzuo_0000);
							break;
						case 2:
							bmp = loadBitmap(R.drawable.xingzuo_0002);
							break;
						case 4:
							bmp = loadBitmap(R.drawable.xingzuo_0004);
							break;
						case 8:
							bmp = loadBitmap(R.drawable.xingzuo_0008);
							break;
						case 16:
							bmp = loadBitmap(R.drawable.xingzuo_0016);
							break;
						case 32:
							bmp = loadBitmap(R.drawable.xingzuo_0032);
							break;
						case 64:
							bmp = loadBitmap(R.drawable.xingzuo_0064);
							break;
						case 128:
							bmp = loadBitmap(R.drawable.xingzuo_0128);
							break;
						case 256:
							bmp = loadBitmap(R.drawable.xingzuo_0256);
							break;
						case 512:
							bmp = loadBitmap(R.drawable.xingzuo_0512);
							break;
						case 1024:
							bmp = loadBitmap(R.drawable.xingzuo_1024);
							break;
						case 2048:
							bmp = loadBitmap(R.drawable.xingzuo_2048);
							break;
						case 4096:
							bmp = loadBitmap(R.drawable.xingzuo_4096);
							break;
						case 8192:
							bmp = loadBitmap(R.drawable.xingzuo_9192);
							break;
						default:
							bmp = loadBitmap(R.drawable.xingzuo_0000);
							break;
						}
					}
					// The bitmap is cellSize square, so it fills the outlined cell from its
					// top-left corner.
					canvas.drawBitmap(bmp, left, top, paint);
				}
			}

		} catch (Exception e) {
			// Any exception ends this frame at the cell where it happened, leaving later cells
			// undrawn until the next redraw.
			return;
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A fixed 5-pixel margin on the left and top.
		offsetX = 5;
		offsetY = 5;

		// Sizes the square grid to the shorter side. Example: w=1080 and h=1920 give (1080 - 10) /
		// 4 = 267 after integer division.
		if (w <= h) {
			cellSize = (w - offsetX * 2) / 4;
		} else {
			cellSize = (h - offsetX * 2) / 4;
		}

	}

}
