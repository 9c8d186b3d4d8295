/*
 * Mutable key for BitmapCache: a resource id with a target width and height, ordered by
 * CacheKeyComparator. The copy constructor freezes the reused lookup key before it is stored.
 */
package com.Galrarel.USARadar;

public final class CacheKey
{

	final BitmapCache bmcache;

    public CacheKey(BitmapCache bmcache)
    {
    	this.bmcache = bmcache;
        resId = 0;
        width = 0;
        height = 0;
    }

    public CacheKey(BitmapCache bmcache, CacheKey ckey)
    {
    	this.bmcache = bmcache;
        resId = ckey.resId;
        width = ckey.width;
        height = ckey.height;
    }

    public int resId;
    public int width;
    public int height;
}
