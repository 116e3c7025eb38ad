/*
 * Own stand-in for the gesture-lock view of the com.gusturelock package, written for this project from its
 * callers (ui/Activity_Shuxingshezhi, LockActivity, LockSetupActivity). The original demo code is served by
 * no package registry. A 3x3 pattern the user draws by dragging over the dots, drawn with Paint only.
 */
package com.gusturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a 3x3 grid of dots in a centred square. Dragging over the dots selects them in order; lifting
 * the finger reports the pattern to the OnPatternListener.
 */
public class LockPatternView extends View {

	/**
	 * One dot of the grid, row and column 0..2.
	 */
	public static class Cell {
		private final int row;
		private final int column;

		public Cell(int row, int column) {
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("row and column must be 0..2");
			}
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Cell)) {
				return false;
			}
			Cell c = (Cell) o;
			return c.row == row && c.column == column;
		}

		@Override
		public int hashCode() {
			return row * 3 + column;
		}
	}

	/** How the drawn pattern is coloured: Correct (blue) while drawing, Wrong (red) after a bad one. */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		/** The user put a finger down to draw a new pattern. */
		void onPatternStart();

		/** The user lifted the finger after selecting at least one dot. */
		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_DOT = 0xFFBBBBBB;
	private static final int COLOR_CORRECT = 0xFF33B5E5;
	private static final int COLOR_WRONG = 0xFFFF4444;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	private final boolean[][] selected = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress;
	private boolean inputEnabled = true;
	private float touchX;
	private float touchY;
	private OnPatternListener listener;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Encodes a pattern as one printable character per cell: '0' + row * 3 + column.
	 */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		if (pattern != null) {
			for (Cell c : pattern) {
				sb.append((char) ('0' + c.getRow() * 3 + c.getColumn()));
			}
		}
		return sb.toString();
	}

	/**
	 * Inverse of patternToString. A character outside '0'..'8' throws IllegalArgumentException.
	 */
	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		if (string != null) {
			for (int i = 0; i < string.length(); i++) {
				int v = string.charAt(i) - '0';
				if (v < 0 || v > 8) {
					throw new IllegalArgumentException("not a pattern: " + string);
				}
				result.add(new Cell(v / 3, v % 3));
			}
		}
		return result;
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/** With input disabled the drawn pattern stays and touches are ignored. */
	public void setInputEnabled(boolean enabled) {
		inputEnabled = enabled;
	}

	/** Removes the drawn pattern and returns to the Correct display mode. */
	public void clearPattern() {
		pattern.clear();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				selected[r][c] = false;
			}
		}
		inProgress = false;
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		float size = cellSize();
		return (getWidth() - 3 * size) / 2 + size * (column + 0.5f);
	}

	private float centerY(int row) {
		float size = cellSize();
		return (getHeight() - 3 * size) / 2 + size * (row + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			inProgress = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (listener != null) {
				listener.onPatternStart();
			}
			touchAt(ev.getX(), ev.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				for (int i = 0; i < ev.getHistorySize(); i++) {
					touchAt(ev.getHistoricalX(i), ev.getHistoricalY(i));
				}
				touchAt(ev.getX(), ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (inProgress) {
				inProgress = false;
				invalidate();
				if (!pattern.isEmpty() && listener != null) {
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			return true;
		}
		return false;
	}

	/** Adds the dot under (x, y), if any and not yet selected, and moves the loose line end there. */
	private void touchAt(float x, float y) {
		float radius = cellSize() * 0.35f;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				if (!selected[r][c] && Math.hypot(x - centerX(c), y - centerY(r)) < radius) {
					addCell(new Cell(r, c));
				}
			}
		}
		touchX = x;
		touchY = y;
		invalidate();
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// A straight or diagonal jump over one dot selects that dot too.
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.row - last.row;
			int dc = cell.column - last.column;
			if ((dr == 0 || Math.abs(dr) == 2) && (dc == 0 || Math.abs(dc) == 2)) {
				int mr = last.row + dr / 2;
				int mc = last.column + dc / 2;
				if (!selected[mr][mc]) {
					selected[mr][mc] = true;
					pattern.add(new Cell(mr, mc));
				}
			}
		}
		selected[cell.row][cell.column] = true;
		pattern.add(cell);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = cellSize();
		int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		if (!pattern.isEmpty()) {
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				Cell c = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(c.column), centerY(c.row));
				} else {
					path.lineTo(centerX(c.column), centerY(c.row));
				}
			}
			if (inProgress) {
				path.lineTo(touchX, touchY);
			}
			linePaint.setColor((color & 0x00FFFFFF) | 0x99000000);
			linePaint.setStrokeWidth(size * 0.06f);
			canvas.drawPath(path, linePaint);
		}

		ringPaint.setColor(color);
		ringPaint.setStrokeWidth(size * 0.03f);
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float x = centerX(c);
				float y = centerY(r);
				if (selected[r][c]) {
					canvas.drawCircle(x, y, size * 0.3f, ringPaint);
					dotPaint.setColor(color);
				} else {
					dotPaint.setColor(COLOR_DOT);
				}
				canvas.drawCircle(x, y, size * 0.1f, dotPaint);
			}
		}
	}
}
