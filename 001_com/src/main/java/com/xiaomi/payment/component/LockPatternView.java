/*
 * Tracks a drag over a 3x3 grid. A down clears the old pattern and starts a new one. Each move or
 * up adds the cell whose centre circle contains the point, at most once per cell. An up reports
 * the finished order, while a cancel clears it. mPattern holds the order and mDrawn marks the same
 * cells by row and column for quick duplicate checks; clearPattern resets both together. onDraw
 * paints grey dots, colours the drawn ones and joins them in order unless stealth mode hides the
 * path.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; dragging across them draws a pattern, reported through
 * {@link OnPatternListener} as the ordered list of cells touched.
 */
public class LockPatternView extends View {

    /**
     * Wrong draws the path in red and shows it even in stealth mode; Correct and Animate draw it
     * in the same blue.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** A cell of the grid; one shared instance per row and column. */
    public static final class Cell {
        /**
         * Shared instances let cells be compared by identity and added to lists without creating
         * new objects.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int mRow;
        private final int mColumn;

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        /**
         * Throws for any index outside 0..2 instead of returning null.
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public String toString() {
            return "(row=" + mRow + ",clmn=" + mColumn + ")";
        }
    }

    /**
     * Holds at most nine cells, since each cell can be added only once.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final boolean[][] mDrawn = new boolean[3][3];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode;
    /**
     * True from a down until the up or cancel that ends it; moves outside that span add nothing.
     */
    private boolean mInProgress;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mDrawn) {
            java.util.Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Also sets the display mode back to Correct before the new pattern starts.
                clearPattern();
                mInProgress = true;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                addCellAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    addCellAt(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mInProgress) {
                    // The lifting point can still add one last cell. The pattern then stays on
                    // screen until the next down or a call to clearPattern. Listeners get copies,
                    // so later touches don't change lists they keep.
                    addCellAt(x, y);
                    mInProgress = false;
                    if (!mPattern.isEmpty() && mListener != null) {
                        mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    clearPattern();
                    if (mListener != null) {
                        mListener.onPatternCleared();
                    }
                }
                return true;
            // Other actions, such as those of extra pointers, aren't handled.
            default:
                return false;
        }
    }

    /** Adds the cell under the point when the point lies near its centre and it is not drawn yet. */
    private void addCellAt(float x, float y) {
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        // Before layout the size is zero, so no cell can be hit.
        if (cellW <= 0 || cellH <= 0) {
            return;
        }
        // Points just left of or above the view, such as x = -5, truncate to index 0; the distance
        // check below then rejects them as too far from the centre.
        int column = (int) (x / cellW);
        int row = (int) (y / cellH);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return;
        }
        float dx = x - (column + 0.5f) * cellW;
        float dy = y - (row + 0.5f) * cellH;
        // In a 300 by 300 view each cell is 100 wide and the radius is 35. A point at (160, 40)
        // lies 10 and -10 from the centre (150, 50) of row 0, column 1, so it is added. A point at
        // (190, 40) gives 1600 + 100 = 1700 > 1225, so it is skipped. Cells jumped over between
        // two touch events are not filled in.
        float radius = Math.min(cellW, cellH) * 0.35f;
        if (dx * dx + dy * dy > radius * radius || mDrawn[row][column]) {
            return;
        }
        mDrawn[row][column] = true;
        mPattern.add(Cell.of(row, column));
        if (mListener != null) {
            mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        float radius = Math.min(cellW, cellH) * 0.12f;
        boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
        int pathColor = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
        mPaint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mPaint.setColor(showPath && mDrawn[row][column] ? pathColor : Color.GRAY);
                canvas.drawCircle((column + 0.5f) * cellW, (row + 0.5f) * cellH, radius, mPaint);
            }
        }
        if (showPath) {
            mPaint.setColor(pathColor);
            mPaint.setStrokeWidth(radius / 2);
            // Lines join consecutive cells and are drawn after the dots, on top of them.
            for (int i = 1; i < mPattern.size(); i++) {
                Cell a = mPattern.get(i - 1);
                Cell b = mPattern.get(i);
                canvas.drawLine((a.mColumn + 0.5f) * cellW, (a.mRow + 0.5f) * cellH,
                        (b.mColumn + 0.5f) * cellW, (b.mRow + 0.5f) * cellH, mPaint);
            }
        }
    }
}
