/*
 * Draws a grid of dots, 3 by 3 unless layout attributes say otherwise, and records a drag as an
 * ordered list of distinct cells. A press clears the old drawing, moves add each newly entered
 * cell, and release calls the listener. The listener can then hash the drawing with
 * getHashPatternString or show it as wrong with wrongPattern. The hash is stored under
 * PREF_PATTERN in the default SharedPreferences. Colours come from layout attributes, and non-null
 * static DSPattern settings override the path and wrong colours.
 */
package com.soltato.patternview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.soltato.pattern.Cell;
import com.soltato.pattern.DSPattern;
import com.soltato.pattern.PatternGrid;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Grid of dots that the user joins by dragging. The drawing is kept as the list of touched cells;
 * its SHA-256 (Base64) is what the pattern screens compare and store.
 */
public class PatternView extends View {
    /** The default preferences key of the stored pattern hash. */
    public static final String PREF_PATTERN = "PATTERNKEY";

    /** While true (a lock is running), touches are ignored. */
    public static boolean isLockPattern = false;

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private PatternGrid grid;
    private int rows = 3;
    /**
     * columns sets the cell index used in the hash, so a different column count gives a different
     * hash for the same drag.
     */
    private int columns = 3;
    private int circleColor = Color.LTGRAY;
    private int dotColor = Color.DKGRAY;
    private int pathColor = Color.BLUE;
    private int wrongColor = Color.RED;
    /**
     * Cells in the order they were entered; the grid marks keep each cell in the list at most
     * once.
     */
    private final ArrayList<Cell> drawn = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean wrong = false;
    /**
     * Last finger position, or -1 once no finger is down; onDraw draws the trailing line only
     * while it is non-negative.
     */
    private float touchX = -1, touchY = -1;
    private OnPatternDetectedListener listener;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] styleable = PatternGrid.getStyleableArray(context, "PatternView");
        // With no attributes or no styleable array found, the defaults above stay.
        if (attrs != null && styleable != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, styleable);
            // An exception partway through skips the attributes after it, which keep their
            // defaults.
            try {
                rows = a.getInt(PatternGrid.getStyleableIndex(context, "PatternView_gridRows"), rows);
                columns = a.getInt(PatternGrid.getStyleableIndex(context, "PatternView_gridColumns"), columns);
                circleColor = a.getColor(PatternGrid.getStyleableIndex(context, "PatternView_circleColor"), circleColor);
                dotColor = a.getColor(PatternGrid.getStyleableIndex(context, "PatternView_dotColor"), dotColor);
                pathColor = a.getColor(PatternGrid.getStyleableIndex(context, "PatternView_pathColor"), pathColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            a.recycle();
        }
        if (DSPattern.lineColor != null) {
            // Color.parseColor accepts forms like #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on others, which fails construction of the view.
            pathColor = Color.parseColor(DSPattern.lineColor);
        }
        if (DSPattern.missLineColor != null) {
            wrongColor = Color.parseColor(DSPattern.missLineColor);
        }
        grid = new PatternGrid(rows, columns);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public int getPatternLength() {
        return drawn.size();
    }

    public void clearDraw() {
        drawn.clear();
        grid.clearMarks();
        wrong = false;
        touchX = touchY = -1;
        invalidate();
    }

    /** Shows the current drawing as wrong until the next touch or clearDraw. */
    public void wrongPattern() {
        wrong = true;
        touchX = touchY = -1;
        invalidate();
    }

    public String getHashPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : drawn) {
            // Each cell becomes row*columns+column plus a comma. On a 3 by 3 grid, top-left to
            // centre to bottom-right gives "0,4,8,", whose 32-byte SHA-256 becomes 44 Base64
            // characters.
            sb.append(cell.getRow() * columns + cell.getColumn()).append(',');
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSavedPattern() {
        return getSavedPattern(getContext());
    }

    public static String getSavedPattern(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PATTERN, null);
    }

    /**
     * Hashes the current drawing, so it must run before clearDraw; commit writes synchronously.
     */
    public void savePattern(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_PATTERN, getHashPatternString());
        editor.commit();
    }

    private float cellSize() {
        // Cells are square. On a 300 by 600 view with 3 by 3 cells, the size is min(100, 200) =
        // 100, and the grid fills the top 300 by 300.
        return Math.min(getWidth() / (float) columns, getHeight() / (float) rows);
    }

    private float centerX(Cell cell) {
        return (cell.getColumn() + 0.5f) * cellSize();
    }

    private float centerY(Cell cell) {
        return (cell.getRow() + 0.5f) * cellSize();
    }

    private Cell cellAt(float x, float y) {
        float size = cellSize();
        // Before layout, width and height are 0, so nothing is hit.
        if (size <= 0) {
            return null;
        }
        // Casting truncates toward zero, so a touch just left of the view maps to column 0. The
        // radius test then rejects it, since it lies over half a cell from that centre.
        int col = (int) (x / size);
        int row = (int) (y / size);
        if (row < 0 || row >= rows || col < 0 || col >= columns) {
            return null;
        }
        Cell cell = grid.getCell(row, col);
        // With size 100, a touch at (80,50) lies 30 from the centre of cell (0,0), inside the
        // radius of 35. A touch at (90,90) lies about 56 away and hits nothing.
        float dx = x - centerX(cell), dy = y - centerY(cell);
        // Only the inner part of a cell catches the finger, so a diagonal drag does not clip corners.
        return dx * dx + dy * dy <= (size * 0.35f) * (size * 0.35f) ? cell : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes touches even while locked or disabled, so they do not reach
        // views beneath.
        if (isLockPattern || !isEnabled()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press wipes the old drawing, including a wrong-marked one, then falls into
                // the move case, so the cell under the finger is taken at once.
                clearDraw();
                // fall through
            case MotionEvent.ACTION_MOVE:
                Cell cell = cellAt(event.getX(), event.getY());
                // Marked cells are skipped, so dragging back over a dot adds nothing. Dots passed
                // between two entered cells without being hit are not filled in.
                if (cell != null && !grid.isMarked(cell)) {
                    grid.setMarked(cell, true);
                    drawn.add(cell);
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = touchY = -1;
                invalidate();
                // A drag that hit no cell calls nothing. The drawing stays on screen for the
                // listener to hash or mark.
                if (!drawn.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        paint.setStyle(Paint.Style.STROKE);
        // A positive DSPattern.lineWidth wins; otherwise the stroke scales with the cell, for
        // example 5 at a cell size of 100.
        paint.setStrokeWidth(DSPattern.lineWidth > 0 ? DSPattern.lineWidth : size / 20f);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                Cell cell = grid.getCell(r, c);
                // Marked rings take the path colour, or the wrong colour after wrongPattern;
                // unmarked rings take the circle colour.
                paint.setColor(grid.isMarked(cell) ? (wrong ? wrongColor : pathColor) : circleColor);
                canvas.drawCircle(centerX(cell), centerY(cell), size * 0.35f, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(dotColor);
                canvas.drawCircle(centerX(cell), centerY(cell), size * 0.08f, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        if (!drawn.isEmpty()) {
            Path path = new Path();
            path.moveTo(centerX(drawn.get(0)), centerY(drawn.get(0)));
            for (int i = 1; i < drawn.size(); i++) {
                path.lineTo(centerX(drawn.get(i)), centerY(drawn.get(i)));
            }
            // While a finger is down, the path runs on to it; after release it ends at the last
            // cell.
            if (touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            paint.setColor(wrong ? wrongColor : pathColor);
            canvas.drawPath(path, paint);
        }
    }
}
