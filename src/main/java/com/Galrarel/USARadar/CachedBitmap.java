package com.Galrarel.USARadar;

import android.graphics.Bitmap;

public final class CachedBitmap {
	
	final BitmapCache bmcache;
	
    /**
     * width and height are the scaled size; drawing uses them to centre the bitmap.
     */
    public CachedBitmap(BitmapCache bmcache, Bitmap bitmap, int width, int height)
    {
    	this.bmcache = bmcache;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    Bitmap bitmap;
    public int width;
    public int height;
}
