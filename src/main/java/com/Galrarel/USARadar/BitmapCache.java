/*
 * Draws drawable resources scaled to fit a target rectangle, keeping their aspect ratio and
 * centring them, and caches each scaled bitmap. Entries live in a TreeMap ordered by
 * CacheKeyComparator. Each key is the resource id plus the requested target width and height, not
 * the fitted size, so repeated draws into the same rectangle reuse the cached bitmap. lookupKey
 * and destRect are reused on every call, so calls on one instance must not overlap.
 */
package com.Galrarel.USARadar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.TreeMap;

public final class BitmapCache {

	private TreeMap cache;
	private CacheKey lookupKey;
	private Rect destRect;
	private BitmapFactory.Options decodeOptions;

	public BitmapCache() {
		cache = new TreeMap(new CacheKeyComparator(this));
		lookupKey = new CacheKey(this);
		destRect = new Rect();
		decodeOptions = new BitmapFactory.Options();
	}

	private CachedBitmap getBitmapValue(Resources res, int resId, Rect dstRect) {
		CachedBitmap result = null;
		
		try {
			if (dstRect.width() <= 0 || dstRect.height() <= 0) 
				return  null;
			
			// The whole map is dropped once it holds more than 200 entries; this bounds memory
			// without evicting single entries.
			if (cache.size() > 200)
				cache.clear();
			
			int dstheight =  dstRect.height();
			int dstwidth =  dstRect.width();
			
			lookupKey.resId = resId;
			lookupKey.width = dstwidth;
			lookupKey.height = dstheight;
			
		    result = (CachedBitmap)cache.get(lookupKey);
		    if (result == null) {
		    	if (cache.size() > 1000)
		    		cache.clear();
	
		    	decodeOptions.inScaled = false;
		    	Bitmap bitmap = BitmapFactory.decodeResource(res, resId, decodeOptions);
	
		    	if (bitmap == null)
		    		return null;
		    	
		    	int bmheight = bitmap.getHeight();
		    	int bmwidth = bitmap.getWidth();
		    	
		    	// a source between 2:3 and 6:7 (height to width) gets a taller target
		    	if ((bmheight * 9 > bmwidth * 6) && (bmheight * 7 < bmwidth * 6))
		    		dstheight = dstheight * 3 / 2;
		    	// fit inside the target keeping the bitmap's aspect ratio
		    	if ((bmheight > 0) && (bmwidth > 0)) {
		    		// Ratios are compared as height*100/width in integer math. For a 100x100
		    		// target and a bitmap 50 high and 100 wide, 100 exceeds 50, so the height
		    		// shrinks to 100*50/100 = 50 and the result is 100 wide and 50 high.
		    		if (((dstheight * 100) / dstwidth) < ((bmheight * 100) / bmwidth)) {
		    			dstwidth = dstheight * bmwidth / bmheight;
		    			if (dstwidth <= 0)
		    				dstwidth = 1;
		    		} else 
		    		if (((dstheight * 100) / dstwidth) > ((bmheight * 100) / bmwidth)) {
		    			dstheight = dstwidth * bmheight / bmwidth;
		    			if (dstheight <= 0)
		    				dstheight = 1;
		    		}   
		    	}
		    	// sizes off by one from the bitmap's own size are snapped to it
		    	if (dstheight == bmheight - 1 || dstheight == bmheight + 1)
		    		dstheight = bmheight;
		    	if (dstwidth == bmwidth - 1 || dstwidth == bmwidth + 1)
		    		dstwidth = bmwidth;

		    	bitmap = Bitmap.createScaledBitmap(bitmap, dstwidth, dstheight, true);

		    	if (bitmap == null)
		    		return null;
			
		    	result = new CachedBitmap(this, bitmap, dstwidth, dstheight);
		    	// A copy is stored because lookupKey is overwritten by the next lookup, which
		    	// would otherwise change a key already inside the map.
		    	cache.put(new CacheKey(this, lookupKey), result);
		    }
		    if (result != null && (result.bitmap == null || result.width <= 0 || result.height <= 0))
		    	result = null;
		} catch (Throwable ex) {
			AppLog.logException("getBitmapValue ", ex);
			result = null;
		}
		return result;
	}

	public final void drawBitmap(Resources resources, int resId, Canvas canvas, Rect rect, Paint paint) {
		drawBitmapProportion(resources, resId, canvas, rect, paint);
	}
	
	public final void drawBitmapProportion(Resources resources, int resId, Canvas canvas, Rect rect, Paint paint) {
		try {
			CachedBitmap cached = getBitmapValue(resources, resId, rect);
			if (cached == null)
				return;
			
			if (cached.bitmap == null || cached.width <= 0 || cached.height <= 0) 
				return;

			try {
			    // Centring example: a 100x50 result in a 100x100 rectangle at the origin gets left
			    // 0 and top (100 - 50) / 2 = 25.
			    int left = rect.left + (rect.width() - cached.width) / 2;
			    int top = rect.top  + (rect.height() - cached.height) / 2;
			    destRect.left = left;
			    destRect.top = top;
			    destRect.right = left + cached.width;
			    destRect.bottom = top + cached.height;
			    canvas.drawBitmap(cached.bitmap, null, destRect, paint);
			} catch (Throwable ex) {
				AppLog.logException("DrawBitmapValue ", ex);
			}
		} catch (Throwable ex) {
			AppLog.logException("DrawBitmapProportion ", ex);
		}
	}

}
