/*
 * Downloads one tile's URL on its own thread for BitmapTile.startLoadThread, and retries once
 * after 2 seconds when the first attempt returns no bytes and the load was not cancelled.
 * Afterwards it calls tile.release, which drops the tile's loader reference and buffers.
 * BitmapTile.recycle sets cancelled, and the tile polls it while downloading.
 */
package com.Galrarel.USARadar;

public final class BitmapLoadThread extends Thread
{
    private int result = 0;
	private BitmapTile tile = null;
	private AppState callback = null;
	private String url = null;
	public boolean cancelled = false;
	
	BitmapLoadThread(BitmapTile aTile, AppState aImageSet, String aUrl)
	{
		tile = aTile;
		callback = aImageSet;
		url = aUrl;
	}
	
	@Override
	public final void run()
	{
		 try
	        {
			    result = tile.loadUrl(url);
			    // one retry after a short pause
			    if ((result <= 0) && (!cancelled))
			    {
                    sleep(2000);
                    if ((result <= 0) && (!cancelled))
                       result = tile.loadUrl(url);
			    }
			    // Runs only when loadUrl returns normally; release drops this thread from the tile
			    // and discards the bitmap if the load was cancelled meanwhile.
			    tile.release();
	       }
	       catch (Throwable err)
	       {
	           AppLog.logException("USARadarBitmapThread exception in runtime. " + url, err);
	       }
        super.run();
	}
}
