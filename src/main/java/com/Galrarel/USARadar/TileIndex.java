/*
 * Holds a tile's row and column together with the edges of a Rect, copied into long fields at
 * construction.
 */
package com.Galrarel.USARadar;

import android.graphics.Rect;

public final class TileIndex {
    public int column;
    public int row;

    public long left;
    public long right;
    public long bottom;
    public long top;

    public TileIndex(int row, int column, Rect rect) {
        this.column = column;
        this.row = row;
        this.left = rect.left;
        this.right = rect.right;
        this.top = rect.top;
        this.bottom = rect.bottom;
    }
}
