/*
 * Manages one radar image as a stack of tile grids, one per zoom level, plus a map of on-screen
 * rectangles keyed by integer tag. The rectangle under key 0 picks the zoom level: its column,
 * divided by a screen-size scale factor, is matched against each grid's height, and scanTiles then
 * tests, selects or recycles the tiles of that level that intersect qualifying rectangles. The
 * file name and capture time are derived lazily from the path and cached. State is shared between
 * calls: getTileAt reads the tile that scanTiles selects, and releaseTiles consumes the refresh
 * flag set by setRefreshPending.
 */
package com.Galrarel.USARadar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class RadarFrame {
  public boolean visible = false;
  /**
   * Cached copy of getTimestamp(); a zero result is not cached, so it is recomputed on each call.
   */
  public long cachedTime;
  /**
   * Written by scanTiles in mode 3 and returned by getTileAt right after.
   */
  private BitmapTile selectedTile = null;
  private String label = "";
  private long left = 0;
  private long top = 0;
  private long right = 0;
  private long bottom = 0;
  /**
   * Default pixel size until setBounds overwrites it.
   */
  private int widthPx = 840;
  private int heightPx = 800;
  private boolean refreshPending = false;
  private String path = "";
  private String fileName = "";
  private String note = "";
  private long timestamp = 0;
  AppState source = null;
  TileGrid[] zoomLevels = null;
  /**
   * Integer tag to TileIndex (row, column and edge bounds); copyTo can make two frames share this
   * map.
   */
  private HashMap rects = new HashMap();

  /**
   * Builds one grid per level, with the level count taken from the source; for example, three
   * levels get sizes 25, 50, 100 for large images and 25, 50, 75 otherwise.
   */
  public RadarFrame(AppState source) {
    int levelSize = 25;
    int i = 0;
    this.source = source;
    zoomLevels = new TileGrid[source.getGridSize()];
    // large image sets double the level size, others grow it by 25
    if (source.isLargeImageSize()) {
      for (; i < zoomLevels.length; i++) {
        zoomLevels[i] = new TileGrid(i, levelSize);
        levelSize *= 2;
      }
      return;
    }
    for (; i < zoomLevels.length; i++) {
      zoomLevels[i] = new TileGrid(i, levelSize);
      levelSize += 25;
    }
  }

  /**
   * Takes top before left, unlike the field order, and passes the same bounds, as west, north, east
   * and south, and pixel size to every grid.
   */
  public final void setBounds(long boundTop, long boundLeft, long boundRight, long boundBottom, int widthPixels, int heightPixels) {
    left = boundLeft;
    top = boundTop;
    right = boundRight;
    bottom = boundBottom;
    widthPx = widthPixels;
    heightPx = heightPixels;
    TileGrid[] grids = zoomLevels;
    int i = 0;
    int len = grids.length;
    while (i < len) {
      grids[i].setRegion(boundLeft, boundTop, boundRight, boundBottom, widthPx, heightPx);
      ++i;
    }
  }

  /**
   * Screen sizes above 1280 use divisor 3, others 2; the divisor maps a rect's column onto grid
   * heights in findZoomIndex and scanTiles.
   */
  private static int getScaleFactor() {
    if (USARadarActivity.getMaxScreenSize() > 1280)
      return 3;
    return 2;
  }

  final long getCachedTime() {
    if (cachedTime == 0) cachedTime = getTimestamp();
    return cachedTime;
  }

  /**
   * With rects present and no refresh pending, only tiles that no rect covers are recycled, level
   * by level (the last level is skipped). Otherwise, every tile of each grid with pending work is
   * recycled. The returned count is the number of grids or levels where something was freed, and
   * the refresh flag is always cleared.
   */
  public final int releaseTiles(boolean useRects) {
    int count = 0;
    if (!refreshPending && useRects && hasRects()) {
      for (int i = 0; i < this.zoomLevels.length - 1; i++) {
        if (scanTiles(i, 4))
          count++;
      }
    } else {
      TileGrid[] grids = zoomLevels;
      for (TileGrid grid : grids) {
        if (grid.hasPending()) {
          boolean released = false;
          for (BitmapTile tile : grid.tiles) {
            if (tile.recycle())
              released = true;
          }
          if (released)
            count++;
        }
      }
    }
    refreshPending = false;
    return count;
  }

  public final boolean draw(Canvas canvas, Paint paint, RectF rect, int top, int left, int right, int bottom, Region region) {
    // Index is -1 when there is no key-0 rect, so nothing is drawn and false is returned.
    int index = findZoomIndex(0);
    return (index >= 0) && (index < zoomLevels.length) && zoomLevels[index].drawTiles(canvas, paint, rect, top, left, right, bottom, region);
  }

  /**
   * Hides tiles whose bounds satisfy all four comparisons against the set's edges; tiles are only
   * ever hidden here, never shown again.
   */
  public final void markTilesInside(RadarFrameSet set) {
    TileGrid[] grids = zoomLevels;
    int gridIndex = 0;
    int length = grids.length;
    while (gridIndex < length) {
      TileGrid grid = grids[gridIndex];
      String currentPath = this.path;
      BitmapTile[] tiles = grid.tiles;
      int i = 0;
      int len = tiles.length;
      while (i < len) {
        BitmapTile tile = tiles[i];

        if (tile.maxY <= set.left && tile.minY >= set.bottom  && tile.minX >= set.top  &&  tile.maxX <= set.right) tile.hidden = true;
        ++i;
      }
      ++gridIndex;
    }
  }

  public final void setPath(String newPath)
  {
    this.path = newPath;
  }

  public final void setFileName(String newFileName)
  {
    this.fileName = newFileName;
  }

  public final boolean hasRects()
  {
    return !this.rects.isEmpty();
  }

  public final boolean hasVisibleTile(boolean loaded)
  {
    int i = findZoomIndex(0);
    return scanTiles(i, loaded ? 1 : 0);
  }

  public final String getPath()
  {
    return this.path;
  }

  /**
   * Lazily takes the text after the last slash of the path and caches it; a slash at index 0 or at
   * the end leaves the name empty. For example, "a/b.gif" gives "b.gif".
   */
  public final String getFileName()
  {
    if (this.fileName.length() > 0) {
      return this.fileName;
    }
    if (this.path.length() > 0) {
      int i = this.path.lastIndexOf("/");
      if ((i > 0) && (i < this.path.length() - 1)) {
        this.fileName = this.path.substring(i + 1);
      }
    }
    return this.fileName;
  }

  /**
   * Same split as getFileName but on any path and without caching.
   */
  private static String fileNameOf(String fullPath)
  {
    if (fullPath.length() > 0) {
      int i = fullPath.lastIndexOf("/");
      if ((i > 0) && (i < fullPath.length() - 1)) {
        return fullPath.substring(i + 1);
      }
    }
    return "";
  }

  /**
   * Example: path "a/s/k_20.gif" gives prefix "k", base "a/s/" and stem "k_20". With size 50, or
   * when images are not large, the result is "a/s/k_20_50.gif". With size 200, x 3 and y 4 on
   * large images, it is "a/s/k/200/3/k_20_200-3-4.gif".
   */
  public final String buildUrl(int size, int x, int y)
  {
    String dirs = size + "/" + x;

    String name = fileNameOf(this.path);
    int i = name.indexOf("_20");
    String prefix = "";
    if (name.length() > 0) {
      if ((i > 0) && (i < name.length() - 1))
      {
        prefix = name.substring(0, i);
      }
    }
    i = this.path.lastIndexOf("/");
    String url = this.path;
    String stem;
    // The stem drops the last four characters as the extension; a path too short for that, or with
    // no slash past index 0, is returned unchanged apart from the folder swap below.
    if ((i > 0) && (i < this.path.length() - 1 - 4)) {
      String base = this.path.substring(0, i + 1);
      stem = this.path.substring(i + 1, this.path.length() - 4);
      if ((size < 100) || (!this.source.isLargeImageSize()))
      {
        url = this.path;
        // String.replace changes every ".gif" occurrence in the path, not just the last.
        url = url.replace(".gif", "_" + size + ".gif");
      }
      else url = base + prefix + "/" + dirs + "/" + stem + "_" + size + "-" + x + "-" + y + ".gif";
    }
    if (BitmapTile.isSupported())
      url = url.replace("/svc/", "/png/");
    return url;
  }


  /**
   * The scale argument is overwritten before use. Example: a key-0 column of 300 on a small screen
   * gives 300 / 2 = 150, and the first level whose height is at least 150 is chosen. If none is
   * tall enough, the last level is used; with no key-0 rect, the result is -1.
   */
  private int findZoomIndex(int scale)
  {
    int i = -1;
    TileIndex tileIndex = (TileIndex)this.rects.get(Integer.valueOf(0));

    if (tileIndex != null) {
      scale = getScaleFactor();
      int j = tileIndex.column / scale;
      for (int k = 0; k < this.zoomLevels.length; ++k) {
        if (this.zoomLevels[k].getHeight() >= j)
          return k;
      }
      i = this.zoomLevels.length - 1;
    }
    return i;
  }

  // mode 0: no covering tile is unready, 1: some covering tile is loaded, 2: some rect uses this zoom,
  // 3: select a covering tile still to load, 4: recycle loaded tiles no rect covers
  private boolean scanTiles(int zoomIndex, int mode)
  {
    if ((zoomIndex < 0) || (zoomIndex >= this.zoomLevels.length)) {
      return false;
    }
    // A rect belongs to this level when column / scale is above the next lower level's height and
    // at most this level's height. The lowest level has no lower limit and the top level has no
    // upper limit.
    int upperHeight = zoomIndex < this.zoomLevels.length - 1 ? this.zoomLevels[zoomIndex].getHeight() : 0;
    int lowerHeight = zoomIndex > 0 ? this.zoomLevels[(zoomIndex - 1)].getHeight() : 0;
    int scale = getScaleFactor();

    // Loaded or loading tiles that intersect no in-band rect are recycled; returns whether any was
    // recycled.
    if (mode == 4)
    {
      boolean released = false;
      TileGrid grid = this.zoomLevels[zoomIndex];
      BitmapTile[] tiles = grid.tiles;
      for (int i = 0; i < tiles.length; ++i)
      {
        BitmapTile tile = tiles[i];

        if (tile.isLoadedOrLoading())
        {
          boolean needRelease = true;
          for (Iterator iterator = this.rects.values().iterator(); iterator.hasNext(); )
          {

            TileIndex tileIndex = (TileIndex)iterator.next();
            if ( (lowerHeight > 0) && (tileIndex.column / scale <= lowerHeight))
              continue;
            if ((upperHeight > 0) && (tileIndex.column / scale > upperHeight))
              continue;

            boolean contains = tile.intersects(tileIndex.left, tileIndex.top, tileIndex.right, tileIndex.bottom);
            if (!contains) continue;
            needRelease = false;
            break;
          }
          if (needRelease) {

            tile.recycle();
            released = true;

          }
        }
      }

      return released;
    }

    if (this.rects.size() > 0) {

      Iterator iterator = rects.values().iterator();

      boolean hasRect = false;

      while (iterator.hasNext())
      {
        TileIndex tileIndex = (TileIndex)iterator.next();
        if ((lowerHeight > 0) && (tileIndex.column / scale <= lowerHeight))
          continue;
        if ((upperHeight > 0) && (tileIndex.column / scale > upperHeight))
          continue;
        if (mode == 2)
          return true;

        TileGrid grid = this.zoomLevels[zoomIndex];
        long rectLeft = tileIndex.left;
        long rectTop = tileIndex.top;
        long rectRight = tileIndex.right;
        long rectBottom = tileIndex.bottom;
        BitmapTile[] tiles = grid.tiles;

        // Takes the first intersecting tile that is neither hidden nor already loaded or loading;
        // if none is found, the next rect is tried.
        if (mode == 3)
        {
          for (int j = 0; j < tiles.length; ++j)
          {
            BitmapTile tile = tiles[j];
            if ((tile.hidden) || (tile.isLoadedOrLoading()) || ( ! tile.intersects(rectLeft, rectTop, rectRight, rectBottom)))
              continue;
            this.selectedTile = tile;
            return true;
          }
          continue;
        }

        hasRect = true;

        // Mode 1 looks for an intersecting loaded or loading tile; mode 0 looks for an
        // intersecting tile that is not ready, and finding one fails mode 0 at once.
        boolean loaded = mode == 1;

        boolean found = false;
        for (int j = 0; j < tiles.length; ++j)
        {
          BitmapTile tile = tiles[j];

          if ((!tile.intersects(rectLeft, rectTop, rectRight, rectBottom)) ||
            (loaded && (!tile.isLoadedOrLoading())) ||
            (!loaded && (tile.isReady())))
            continue;

          found = true;
          break;
        }

        if (found == loaded) {
          if (mode == 1)
            return true;
          continue;
        }

        if (mode == 0) {
          return false;
        }

      }

      // Reaching here means no rect produced an early true; mode 0 succeeds only if at least one
      // rect fell in this level's band.
      if ((mode == 3) || (mode == 2) || (mode == 1))
      {
        return false;
      }
      if (mode == 0)
        return hasRect;
      return true;
    }

    return false;
  }

  /**
   * True if any tile of the level reports an error; an out-of-range index gives false.
   */
  public final Boolean hasTileError(int index) {
    if ((index >= 0) && (index < this.zoomLevels.length)) {
      TileGrid grid = this.zoomLevels[index];
      BitmapTile[] tiles = grid.tiles;
      boolean b=false;
      for (int i = 0; i < tiles.length; ++i) {
        BitmapTile tile = tiles[i];
        if (tile.hasError()) b=true;
      }
      return b;
    }
    return false;
  }

  public final boolean hasZeroRect() {
    return this.rects.containsKey(Integer.valueOf(0));
  }

  /**
   * Relies on scanTiles mode 3 setting selectedTile just before it is read; null if no tile still
   * needs loading.
   */
  public final BitmapTile getTileAt(int index) {
    if ((index >= 0) && (index < this.zoomLevels.length) && (scanTiles(index, 3)))
      return this.selectedTile;
    return null;
  }

  public final boolean hasActiveTile() {
    TileGrid[] grids = this.zoomLevels;
    int i = 0;
    int j = grids.length;
    while (i < j) {
      TileGrid grid = grids[i];
      if (grid.hasPending()) {
        return true;
      }
      i++;
    }
    return false;
  }

  public final void setRefreshPending(boolean pending)
  {
    this.refreshPending = pending;
  }

  /**
   * With add set and non-null bounds, the entry is replaced only when the row, column or any edge
   * differs, and only then is a redraw requested; otherwise the tag is removed. Any throwable is
   * swallowed.
   */
  public final void updateRect(Integer tag,  boolean add, int row, int col, Rect boundsToRedraw)
  {
    try
    {
      if ( (add) &&  boundsToRedraw != null) {
        TileIndex tileRect = (TileIndex)this.rects.get(tag);
        TileIndex existing = tileRect;
        if (tileRect != null)
          if ((existing.row != row) || (existing.column != col) || (existing.left != boundsToRedraw.left) || (existing.right != boundsToRedraw.right) || (existing.top != boundsToRedraw.top) || (existing.bottom != boundsToRedraw.bottom))
            existing = null;
        if (existing == null) {
          existing = new TileIndex(row, col, boundsToRedraw);
          this.rects.put(tag, existing);
          RadarControl.requestRedraw();
        }
      } else if (this.rects.containsKey(tag)) {
        this.rects.remove(tag);
      }
    } catch (Throwable e) {

    }
  }

  /**
   * The target receives this frame's grid array and rect map by reference, so later changes
   * through either frame affect both.
   */
  public final void copyTo(RadarFrame target)
  {
    target.zoomLevels = this.zoomLevels;
    target.timestamp = getTimestamp();
    target.fileName = getFileName();
    target.rects = this.rects;
  }

  /**
   * With an empty id set and no key-0 protection, every rect is cleared. Otherwise each pass
   * removes one key that is not in ids and restarts iteration, since the key set cannot be
   * iterated on after a removal. At most ten keys go per call; key 0 is kept when disable0 is set.
   */
  public final void pruneRects(HashSet ids,  boolean disable0)
  {
    if ( this.rects.size() > 0)
      try {
        if ((ids.isEmpty()) && (!disable0)) {
          this.rects.clear();
          return;
        }
        for (int j = 0; j < 10; j++) {
          boolean updated = false;
          for (Object curr : this.rects.keySet()) {
            if ((((Integer)curr).intValue() == 0) && (disable0)) // do not remove
              continue;
            if (ids.contains((Integer)curr))
              continue;
            this.rects.remove(curr);
            updated = true;
            break;
          }
          if (updated) continue; return;
        }
      } catch (Throwable ex) {
      }
  }

  /**
   * Merges this frame's entries into the target's map, overwriting equal tags with the same
   * TileIndex objects.
   */
  public final void copyRectsTo(RadarFrame target)
  {
    target.rects.putAll(this.rects);
  }

  /**
   * The 19 characters after "_20"'s underscore are parsed, and at least one more character must
   * follow them. For example, "k_" plus the stamp plus ".gif" has i = 1 and parses characters 2 to
   * 20. Any failure returns 0 and is retried on the next call.
   */
  public final long getTimestamp()
  {
    if (this.timestamp == 0L) {
      String name = getFileName();
      int i = name.indexOf("_20");
      if ((i <= 0) ||  (i + 19 + 1 >= name.length()))  return 0L;
      this.timestamp = parseTimestamp(name.substring(i + 1, i + 19 + 1));
    }
    return this.timestamp;
  }

  /**
   * Accepts only the form yyyy-MM-ddTHH:mm:ss, where the time separators may also be '-'. The
   * fields are read in the device's default time zone and returned as epoch milliseconds; a wrong
   * length, a bad separator or a number that fails to parse gives 0.
   */
  private static long parseTimestamp(String date) {
    long res = 0;

    if (date == null) {
      return res;
    }
    try {
      if (date.length() != 19)
      {
        return res;
      }

      if ((date.charAt(4) == '-') && (date.charAt(7) == '-') && (date.charAt(10) == 'T') && ((date.charAt(13) == ':') || (date.charAt(13) == '-')) && ((date.charAt(16) == ':') || (date.charAt(16) == '-')))
      {
        Integer year = Integer.parseInt(date.substring(0, 4));
        Integer month = Integer.parseInt(date.substring(5, 7));
        Integer day = Integer.parseInt(date.substring(8, 10));
        Integer hour = Integer.parseInt(date.substring(11, 13));
        Integer minute = Integer.parseInt(date.substring(14, 16));
        Integer second = Integer.parseInt(date.substring(17, 19));
        // Calendar months count from zero, hence month - 1.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        Date time1 = calendar.getTime();
        res = time1.getTime();
      }
    }    catch (Exception e) { }
    return res;
  }
}
