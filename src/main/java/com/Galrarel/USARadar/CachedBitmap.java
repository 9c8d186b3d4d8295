package com.Galrarel.USARadar;

import android.graphics.Bitmap;

public final class CachedBitmap {
	
	final BitmapCache bmcache;
	
    /**
     * i and j are the scaled width and height; drawing uses them to centre the bitmap.
     */
    public CachedBitmap(BitmapCache bmcache, Bitmap bitmap, int i, int j)
    {
    	this.bmcache = bmcache;
        this.bitmap = null;
        this.width = 0;
        this.height = 0;
        this.bitmap = bitmap;
        width = i;
        height = j;
    }

    Bitmap bitmap;
    public int width;
    public int height;
}
