/*
 * Splits one map frame into a square grid of BitmapTiles and draws the tiles that have arrived.
 * Each side has tileSize/50 tiles, at least 1. setRegion gives every tile its bounds in degrees
 * times 1,000,000: longitude is split evenly, latitude evenly in Mercator space. drawTiles maps
 * each ready tile to its share of a screen rectangle and cuts it out of both the canvas clip and
 * drawRegion. hasPending reports whether any tile holds or is loading data.
 */
package com.Galrarel.USARadar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class TileGrid
{

    Rect bounds    = new Rect(0, 0, 0, 0);
    private RectF drawRect  = new RectF();

    private long northLat = 0;
    private long westLon = 0;
    private long eastLon = 0;
    private long southLat = 0;

    private int width = 840, height = 800;
    public BitmapTile tiles[] = null;

    private int tileSize = 100;
    private int scale = 1;

    /**
     * E.g. tileSize 200 gives 4 tiles per side and 16 in all, 100 gives 2 by 2, and anything below
     * 100 gives a single tile.
     */
    public TileGrid(int aScale, int aTileSize)
    {
        scale = aScale;
        tileSize = aTileSize;
        if (tileSize < 100)
            tiles = new BitmapTile[1];
        else {
            tiles = new BitmapTile[(tileSize/50) * (tileSize/50)];
        }

        int parts = tileSize/50;
        if (parts <= 0)
            parts = 1;

        for (int rows = 0; rows < parts; rows++)
        {

            for (int cols = 0; cols < parts; cols++)
            {
                tiles[rows * parts + cols] = new BitmapTile(tileSize);
                tiles[rows * parts + cols].setPosition(rows, cols);
            }
        }
    }

    /**
     * Turns a Mercator y in degrees back into a latitude; mercatorProject does the reverse, and
     * both map 0 to 0.
     */
    private static double inverseMercator(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y))) - Math.PI / 2);
    }

    private static double mercatorProject(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    public final void setRegion(long aWestLon, long aNorthLat, long aEastLon, long aSouthLat, int widthPercent, int heightPercent)
    {
        northLat = aNorthLat;
        westLon = aWestLon;
        eastLon = aEastLon;
        southLat = aSouthLat;

        int parts = tileSize/50;
        if (parts <= 0)
            parts = 1;

        // Scales the size by the percents, e.g. tileSize 200 at 50 gives 100.
        width = tileSize * widthPercent / 100;
        height = tileSize * heightPercent / 100;
        
        double yNorth = mercatorProject(((double)northLat) / 1000000D);
        double ySouth = mercatorProject(((double)southLat) / 1000000D);

        for (int cols = 0; cols < parts; cols++)
        {
            for (int rows = 0; rows < parts; rows++)
            {
                // Longitude splits linearly, e.g. west -100,000,000 and east -80,000,000 with 2
                // columns give column 0 from -100,000,000 to -90,000,000.
                long cMinX = westLon + (cols) * (eastLon - westLon) / parts;
                long cMaxX = westLon + (cols+1) * (eastLon - westLon) / parts;
                // Rows count from the north and split equally in Mercator space, so every row
                // spans the same screen height, as in drawTiles.
                double cMaxY = yNorth - (rows) * (yNorth - ySouth) / parts;
                double cMinY = yNorth - (rows+1) * (yNorth - ySouth) / parts;
                cMaxY = 1000000D * inverseMercator(cMaxY);
                cMinY = 1000000D * inverseMercator(cMinY);
                // The int casts truncate; latitudes within 90 degrees stay inside int range.
                tiles[cols * parts + rows].setBounds(cMinX, (int)cMaxY, cMaxX, (int)cMinY);
            }

        }
    }

    /**
     * True when any tile has a bitmap, a placeholder or a running load.
     */
    public final boolean hasPending()
    {
        boolean pending = false;
        for (BitmapTile tile: tiles) {
            if (tile.isLoadedOrLoading()) {
                pending = true;
                break;
            }
        }

        return pending;
    }

    public final boolean drawTiles(Canvas canvas, Paint bitmapPaint, RectF frame, int clientTop, int clientLeft, int clientRight, int clientBottom, Region drawRegion)
    {
        int parts = tileSize/50;
        if (parts <= 0)
            parts = 1;

        boolean pending = false;

        for (int cols = 0; cols < parts; cols++)
        {
            for (int rows = 0; rows < parts; rows++)
            {
                BitmapTile tile = tiles[cols * parts + rows];
                Bitmap bitmap = tile.getBitmap();
                // Tiles with neither bitmap nor placeholder are neither drawn nor clipped.
                if ((bitmap == null) && (!tile.isPlaceholder()))
                    continue;

                Rect b = bounds;
                RectF r = drawRect;

                // Adding 0.5 before the int cast rounds edges to whole pixels, e.g. frame.left 10,
                // width 301 and 2 parts give column 0 a right edge of (int)(10.5 + 150.5) = 161.
                r.left = (int)(0.5F + frame.left + (frame.width() * (cols) / parts));
                r.right = (int)(0.5F + frame.left + (frame.width() * (cols+1) / parts));
                r.top = (int)(0.5F + frame.top + (frame.height() * (rows) / parts));
                r.bottom = (int)(0.5F + frame.top + (frame.height() * (rows+1) / parts));

                // Tiles wholly outside the client area are skipped.
                if ((r.left > clientRight) || (r.right < clientLeft))
                    continue;

                if ((r.top > clientBottom) || (r.bottom < clientTop))
                    continue;

                try
                {
                    if (bitmap != null)
                    {

                        b.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        // Bitmaps 2 pixels or less wide or high are not drawn but are still
                        // clipped below.
                        if ((b.width() > 2) && (b.height() > 2))
                            canvas.drawBitmap(bitmap, b, r, bitmapPaint);

                    }

                    // Cutting the tile out of drawRegion and the canvas clip keeps later drawing
                    // off it; a placeholder is cut out even though nothing is drawn there.
                    drawRegion.op((int)r.left, (int)r.top, (int)r.right, (int)r.bottom, Region.Op.DIFFERENCE);
                    canvas.clipRect(r, Region.Op.DIFFERENCE);

                    pending = true;

                    // Stops early once the tiles cover the whole region.
                    if (drawRegion.isEmpty())
                        return true;

                }
                catch (Throwable err)
                {
                    AppLog.logException("USA radar bitmap tile::draw", err);
                }
            }
            
        }

        // True when at least one tile was drawn or cut out.
        return pending;
    }

    public final int getHeight() { return height; }

}
