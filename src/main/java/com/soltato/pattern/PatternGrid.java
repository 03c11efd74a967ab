/*
 * Holds two unrelated helpers. The first is a fixed-size grid of Cell objects with one boolean
 * mark per position. The second is a set of static lookups that turn a resource name into an
 * Android resource id, or into styleable data found by reflection. The grid creates each Cell once
 * in the constructor, and getCell hands out those same objects. Marks are read and written by the
 * cell's row and column. The resource helpers prefix the tag with its resource type and ask
 * Resources.getIdentifier in the app's package. The styleable helpers try R$styleable under the
 * app's package, then under com.soltato.pattern, then a directly referenced R.styleable class.
 */
package com.soltato.pattern;

import android.content.Context;
import android.content.res.Resources;

import app.quavifen.QuaviFenUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

public class PatternGrid {
    /**
     * marks[row][col] is set by setMarked and is reset only by clearMarks.
     */
    private boolean[][] marks;
    private Cell[][] cells;
    private int cellCount;
    private int rowCount;

    public PatternGrid(int row, int column) {
        checkDimensions(row, column);

        this.rowCount = row;
        // cellCount is rows times columns, so a 3 × 3 grid gives 9. rowCount is kept so that
        // clearMarks can walk every row.
        cellCount = row * column;

        marks = new boolean[row][column];
        cells = new Cell[row][column];

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                cells[i][j] = new Cell(i, j);
            }

            Arrays.fill(marks[i], false);
        }
    }

    /**
     * Return the count of Cell
     */
    public final int getCellCount() {
        return cellCount;
    }

    /**
     * Get the Cell object at specific row, column
     */
    public final synchronized Cell getCell(int row, int column) {
        // Row and column are not range-checked here; values outside the grid throw
        // ArrayIndexOutOfBoundsException.
        return cells[row][column];
    }

    /**
     * Mark the Cell (the flag is ignored, the cell is always marked)
     */
    public final void setMarked(Cell cell, boolean marked) {
        int row = cell.getRow();
        int col = cell.getColumn();
        marks[row][col] = true;
    }

    /**
     * Check if the cell is already marked
     */
    public final boolean isMarked(Cell cell) {
        int row = cell.getRow();
        int col = cell.getColumn();
        return marks[row][col];
    }

    /**
     * Remove all the marks (usually happen when reset pattern)
     */
    public final void clearMarks() {
        for (int i = 0; i < rowCount; i++) {
            Arrays.fill(marks[i], false);
        }
    }

    /**
     * get Mark corresponding to certain row and column
     */
    public final boolean isCellMarked(int row, int column) {
        return marks[row][column];
    }

    /**
     * Only negative values are rejected. Zero rows or columns pass and give an empty grid with
     * cellCount 0.
     */
    public static void checkDimensions(int row, int column) {
        if (row < 0) {
            throw new IllegalArgumentException("row must be in range 0-"
                    + (row - 1));
        }
        if (column < 0) {
            throw new IllegalArgumentException("column must be in range 0-"
                    + (row - 1));
        }
    }

    public static int getViewId(Context ctx, String tagName) {
        return resolveResourceId(ctx, QuaviFenUtils.concatenate("id/", tagName));
    }

    public static int getLayoutId(Context ctx, String tagName) {
        return resolveResourceId(ctx, QuaviFenUtils.concatenate("layout/", tagName));
    }

    public static int getDrawableId(Context ctx, String tagName) {
        return resolveResourceId(ctx, QuaviFenUtils.concatenate("drawable/", tagName));
    }

    public static int getStringId(Context ctx, String tagName) {
        return resolveResourceId(ctx, QuaviFenUtils.concatenate("string/", tagName));
    }

    public static int getStyleId(Context ctx, String tagName) {
        return resolveResourceId(ctx, QuaviFenUtils.concatenate("style/", tagName));
    }

    /**
     * Returns the int[] value of the first public field whose name equals name. It returns an
     * empty array if reading that field throws IllegalAccessException. It returns null when no
     * styleable class loads, when no field matches, or when anything else is thrown.
     */
    public static int[] getStyleableArray(Context context, String name) {
        Field[] fields = null;
        try {
            try {
                // The app's own R$styleable is tried first, so its fields are preferred over those
                // of the library's package.
                fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
            } catch (Exception e) {
                try {
                    fields = Class.forName("com.soltato.pattern.R$styleable").getFields();
                } catch (Exception e1) {
                    try {
                        // This is the last fallback. If the directly referenced class also fails,
                        // the method returns null at once.
                        int[] asp = com.dream.magic.fido.one.R.styleable.PatternView;
                        fields = com.dream.magic.fido.one.R.styleable.class.getFields();
                    } catch (Exception ex) {
                        return null;
                    }
                }
            }
            for (Field field : fields) {
                if (field.getName().equals(name) == false) {
                    continue;
                }
                int[] result = new int[0];
                try {
                    result = (int[]) field.get(null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return result;
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same three-step class search as getStyleableArray. It returns the Integer value of
     * the matching field, or 0 when no class loads or the field can't be read. It throws Exception
     * when a class is found but no field has that name.
     */
    public static int getStyleableIndex(Context context, String name) throws Exception {
        Field[] fields = null;
        boolean success = true;
        try {
            fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
        } catch (Exception e) {
            try {
                fields = Class.forName("com.soltato.pattern.R$styleable").getFields();
            } catch (Exception e1) {
                try {
                    int[] asp = com.dream.magic.fido.one.R.styleable.PatternView;
                    fields = com.dream.magic.fido.one.R.styleable.class.getFields();
                } catch (Exception ex) {
                    return 0;
                }
            }
        }
        try {
            for (Field field : fields) {
                if (field.getName().equals(name) == false) {
                    continue;
                }
                try {
                    return (Integer) field.get(null);
                } catch (Exception e) {
                    // a found but unreadable field yields 0 without throwing
                    e.printStackTrace();
                    return 0;
                }
            }
            // Reached only when the loop finds no field with that name. It leads to the Exception
            // thrown below.
            success = false;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        if ( success == false ) {
            throw new Exception("No Index in Styleable. Wrong R.Styleable.");
        }
        return 0;
    }

    /**
     * Resolves the built path, such as "string/pt_m_fail", with a null type against the app's
     * package name. getIdentifier returns 0 when no resource has that name.
     */
    private static int resolveResourceId(Context ctx, String pathName) {
        Resources res = ctx.getResources();
        String pkgName = ctx.getPackageName();
        return res.getIdentifier(pathName, null, pkgName);
    }
}
