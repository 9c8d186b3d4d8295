/*
 * Holds one map tile image: it reads a URL's bytes into a growable buffer, decodes them into an
 * Android Bitmap, and keeps the tile's geographic bounds and grid position. startLoadThread runs
 * loadUrl on a BitmapLoadThread, which reads through readStreamToBuffer, decodes through
 * decodeBuffer and finally calls release. recycle cancels a running load and frees the bitmap. A
 * missing resource, a 43-byte response or a one-pixel-wide image turns the tile into a
 * placeholder: it counts as ready but has no bitmap. Static counters for created, recycled and
 * placeholder tiles feed getStats.
 */
package com.Galrarel.USARadar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BitmapTile
{
    /**
     * 0 until isSupported has run, then 1 below KitKat and 2 from KitKat on.
     */
    public static int supportLevel = 0;
    private static int recycleCount = 0;
    private static int createCount = 0;
    /**
     * Counts tiles currently marked placeholder; recycle decrements it when it clears the flag.
     */
    private static int failCount = 0;
    /**
     * Reset at the start of every loadUrl and set when a load yields no data or throws.
     */
    private boolean failed = false;
    /**
     * Non-null while a load thread owns this tile; startLoadThread starts no second thread while
     * it is set.
     */
    private BitmapLoadThread loader = null;
    /**
     * Set by setBounds and tested by intersects; TileGrid supplies degrees times 1,000,000.
     */
    public long maxY = 0;
    public long minX = 0;
    public long maxX = 0;
    public long minY = 0;
    public boolean hidden = false;
    private String url = "";
    private Bitmap bitmap = null;
    private boolean placeholder = false;
    private int dataSize = 0;
    private int zoom = 100;
    private int row = 0;
    private int column = 0;
    byte tileBuffer[] = null;
    byte readBuffer[] = null;

    public BitmapTile(int aZoom)
    {
        zoom = aZoom;
    }

    /**
     * Reads the SDK level only once and caches it; if reading it throws, support is assumed.
     */
    public static boolean isSupported()
    {
        if (supportLevel == 0)
        {
            try
            {
                int v = Build.VERSION.SDK_INT;

                if (v >= Build.VERSION_CODES.KITKAT)
                    supportLevel = 2;
                else
                    supportLevel = 1;

                return (supportLevel == 2);
            }
            catch (Throwable err)
            {
                supportLevel = 2;
                return (supportLevel == 2);
            }
        }

        return (supportLevel == 2);
    }

    ////////////////////////////////////////
    private boolean readStreamToBuffer(InputStream iStream)
    {
        try
        {

            dataSize = 0;

            if (readBuffer == null)
               readBuffer = new byte[1024];

            if (tileBuffer == null)
                tileBuffer = new byte[10 * 1024];

            // At most 1000 reads of up to 1024 bytes each, so anything past about 1,024,000 bytes
            // is ignored.
            for (int i = 0; i < 1000; i++)
            {
                if (loader != null)
                    if (loader.cancelled)
                        return false; // thread was cancelled

                int len = iStream.read(readBuffer);

                if (len <= 0)
                    break;

                // Grows to twice the needed size, e.g. 10,000 bytes held plus 1024 read exceeds
                // 10,240, so the new buffer is 22,048 bytes.
                if (tileBuffer.length < (dataSize + len))
                {
                    byte newBuffer[] = new byte[2 * (dataSize + len) ];

                    System.arraycopy(tileBuffer, 0, newBuffer, 0, dataSize);

                    tileBuffer = newBuffer;
                }

                System.arraycopy(readBuffer, 0, tileBuffer, dataSize, len);

                dataSize += len;
                AppState.addDownloadedBytes(len);
            }
        }
        catch (Throwable err)
        {
            AppLog.logException("readToInternalBuffer bitmap exception for " + url, err);
            return false;
        }

        // True only when at least one byte arrived; a cancel or an exception returns false
        // whatever was read.
        return (dataSize > 0);
    }

    public static String getStats()
    {
        // E.g. 10 created, 4 recycled and 2 placeholders give "6(10-4-2)".
        return Integer.toString(createCount - recycleCount) + "(" + Integer.toString(createCount) + "-" + Integer.toString(recycleCount) + "-" + Integer.toString(failCount) + ")";
    }

    /**
     * Returns true for a decoded bitmap or a placeholder. Returns false for no data, a null decode
     * or a decode that runs out of memory twice.
     */
    private boolean decodeBuffer()
    {
        if (dataSize == 0 || tileBuffer == null)
            return false;

        // a 43 byte response is an empty tile
        if (dataSize == 43)
        {
            failCount++;
            placeholder = true;
            return true;
        }

        try
        {
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(tileBuffer, 0, dataSize);

            // An image one pixel wide is treated as an empty tile: it is freed at once and only
            // the placeholder flag remains.
            if (bitmap1 != null && (bitmap1.getWidth() == 1))
            {
                failCount++;
                bitmap1.recycle();
                placeholder = true;
                return true;
            }
            else
                bitmap = bitmap1;

            if (bitmap == null)
            {
                AppLog.logMessage("createBitmapFromInternalBuffer bitmap error from bytes:" + dataSize);
                return false;
            }

            createCount++;
            return true;
        }
        catch (OutOfMemoryError err)
        {
            // Unless the load is cancelled, an out-of-memory error triggers a GC, a 10-second wait
            // and one more decode attempt; a second out-of-memory error runs GC again and falls
            // through to return false.
            if (loader != null && loader.cancelled)
                AppLog.logException("createBitmapFromInternalBuffer bitmap out of memory exception. Will not GC becouse thread stopped. mCreateCount=" + createCount + " mRecicleCount=" + recycleCount, err);
            else {
                try {
                    AppLog.logException("createBitmapFromInternalBuffer bitmap out of memory exception. GC starting .... mCreateCount=" + createCount + " mRecicleCount=" + recycleCount, err);
                    System.gc();
                    AppLog.logException("createBitmapFromInternalBuffer bitmap out of memory exception. GC ended .... mCreateCount=" + createCount + " mRecicleCount=" + recycleCount, err);

                    RadarControl.sleep(10000);

                    if (loader != null && loader.cancelled)
                        AppLog.logException("createBitmapFromInternalBuffer bitmap out of memory exception. Will not decode becouse thread stopped. mCreateCount=" + createCount + " mRecicleCount=" + recycleCount, err);
                    else
                    {
                        bitmap = BitmapFactory.decodeByteArray(tileBuffer, 0, dataSize);

                        if (bitmap == null) {
                            AppLog.logMessage("createBitmapFromInternalBuffer bitmap error after GC from bytes:" + dataSize);
                            return false;
                        }

                        AppLog.log("createBitmapFromInternalBuffer bitmap OK after GC from bytes:" + dataSize);
                        createCount++;
                        return true;
                    }
                }
                catch (OutOfMemoryError err2)
                {
                    AppLog.logException("createBitmapFromInternalBuffer bitmap out of memory exception. Will recicle bitmaps and GC", err2);
                    System.gc();
                    AppLog.logMessage("createBitmapFromInternalBuffer bitmap end GC");
                }
                catch (Throwable err2)
                {
                    AppLog.logException("createBitmapFromInternalBuffer bitmap  exception after GC again.", err2);
                }
            }
        }
        catch (Throwable err)
        {
            AppLog.logException("createBitmapFromInternalBuffer bitmap  exception.", err);
        }

        return false;
    }

    /**
     * Returns the number of bytes read, or 0 on failure, cancellation or a missing resource; a 0
     * makes BitmapLoadThread retry once. Any connection error other than a missing resource gets
     * one more attempt with 120-second timeouts.
     */
    public final int loadUrl(String aUrl)
    {
        long startTime = System.currentTimeMillis();

        try
        {
            failed = false;
            if (aUrl != null)
            {
                AppLog.log("Will Load bitmap " + aUrl);
                url = aUrl;

                java.net.URL imageUrl = new java.net.URL(aUrl);

                InputStream inputstream = null;

                try
                {
                    java.net.URLConnection urlConnection = imageUrl.openConnection();

                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);
                    inputstream = urlConnection.getInputStream();
                }
                catch (FileNotFoundException fnfe)
                {
                    // failCount grows only when the tile first becomes a placeholder, matching the
                    // single decrement in recycle.
                    if (!placeholder)
                        failCount++;
                    placeholder = true;
                    return 0;
                }
                catch (Throwable err)
                {
                    if (loader != null)
                        if (loader.cancelled)
                            return 0;

                    AppLog.logException("long delay for read data. Will try 120 sec." + aUrl + " time=" + (System.currentTimeMillis() - startTime), err);

                    java.net.URL imageUrl2 = new java.net.URL(aUrl);

                    java.net.URLConnection urlConnection2 = imageUrl2.openConnection();

                    urlConnection2.setConnectTimeout(120000);
                    urlConnection2.setReadTimeout(120000);
                    inputstream = urlConnection2.getInputStream();
                }

                // Checked after connecting so a cancelled load closes the stream without reading
                // it.
                if (loader != null)
                    if (loader.cancelled)
                    {
                        inputstream.close();
                        return 0;
                    }

                BufferedInputStream in = new BufferedInputStream(inputstream, 1024);

                // a read that fails partway keeps nothing, so the load counts as failed
                if (!readStreamToBuffer(in))
                    dataSize = 0;

                in.close();

                inputstream.close();

                if (loader != null)
                   if (loader.cancelled)
                   	  return 0;

                if (dataSize > 0)
                {
                    // Its result is ignored: a failed decode leaves bitmap null and placeholder
                    // false, so isReady stays false while the byte count is still returned.
                    decodeBuffer();

                    AppLog.log("Loaded bitmap " + aUrl + " time(ms)=" + (System.currentTimeMillis() - startTime) + " size(bytes)=" + dataSize);
                }
                else
                {
                    AppLog.logMessage("Failed loading bitmap " + aUrl + " time(ms)=" + (System.currentTimeMillis() - startTime) + " size(bytes)=" + dataSize);
                    failed = true;
                }

               return   dataSize;
            }
        }
        catch (FileNotFoundException fnfe)
        {
            if (!placeholder)
                failCount++;
            placeholder = true;
        }
        catch (Throwable err)
        {
            AppLog.logException("Failed loading bitmap " + aUrl, err);
            failed = true;
        }

        return 0;
    }

    /**
     * Returns 1 when a load is already running or was started, and 0 only when creating or
     * starting the thread throws.
     */
    public final int startLoadThread(String aUrl, AppState aImageSet)
    {
        if (loader == null)
        {

            try
            {
                loader = new BitmapLoadThread(this, aImageSet, aUrl);
                loader.start();
                Thread.sleep(20);
            }
            catch (Throwable ex)
            {
                AppLog.logException("loadFromServer failed to sleep " + aUrl + " Thread=" + (loader != null), ex);
                failed = true;
                return 0;
            }
        }

        return 1;
    }

    public final void setPosition(int aRow, int aColumn)
    {
        row = aRow;
        column = aColumn;
    }

    /**
     * Overlap test with inclusive edges on both axes; a hidden tile never intersects. Note the
     * argument order: minX, maxY, maxX, minY.
     */
    public final boolean intersects(long mapMinX, long mapMaxY, long mapMaxX, long mapMinY)
    {
        return (minX <= mapMaxX) && (maxX >= mapMinX) && (maxY >= mapMinY) && (minY <= mapMaxY) && (!hidden);
    }

    public final int getDataSize() { return dataSize; }

    public final void setBounds(long aMinX, long aMaxY, long aMaxX, long aMinY)
    {
        maxY = aMaxY;
        minX = aMinX;
        maxX = aMaxX;
        minY = aMinY;
    }

    public final boolean isReady()
    {
        return ((bitmap != null) || (placeholder));
    }

    /**
     * True also while a download is only in progress, which TileGrid.hasPending relies on.
     */
    public final boolean isLoadedOrLoading()
    {
        return ((bitmap != null) || (loader != null) || (placeholder));
    }

    public final android.graphics.Bitmap getBitmap()
    {
        return bitmap;
    }

    public final boolean isPlaceholder()
    {
        return placeholder;
    }

    public final boolean hasError()
    {
        return failed;
    }

    /**
     * Called by BitmapLoadThread at the end of a load and needs loader to be non-null. If the load
     * was cancelled meanwhile, whatever was just decoded is recycled; the loader is cleared first
     * so recycle does not flag it again.
     */
    public final void release()
    {
        if (loader.cancelled)
        {
            loader = null;
            recycle();
        }

        loader = null;
        tileBuffer = null;
        readBuffer = null;
    }

    /**
     * Cancels any running load, frees the bitmap and clears the placeholder flag, decrementing
     * failCount. Returns true only when a bitmap was freed.
     */
    public final boolean recycle()
    {
        boolean recicled = false;

        if (loader != null)
            loader.cancelled = true;

        if (bitmap != null)
        {
            android.graphics.Bitmap localBitmap = bitmap;

            bitmap  = null;
            dataSize = 0;
            recicled = true;

            try
            {
                localBitmap.recycle();
                recycleCount++;
            }
            catch (Throwable err)
            {
                AppLog.logException("USA radar recicle exception for " + url + ". ", err);
            }
        }

        if (placeholder)
        {
            placeholder = false;
            failCount--;
        }

        return recicled;
    }

    public final int getRow() { return row; }
    public final int getColumn() { return column; }
    public final int getZoom() { return zoom; }

}
