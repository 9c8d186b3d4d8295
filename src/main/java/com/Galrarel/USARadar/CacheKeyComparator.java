/*
 * Orders CacheKey values for the bitmap cache's TreeMap by resource id, then width, then height,
 * so two keys match only when all three fields are equal.
 */
package com.Galrarel.USARadar;

import java.util.Comparator;

public final class CacheKeyComparator
    implements Comparator
{

    public CacheKeyComparator(BitmapCache bmcache)
    {
        this.bmcache = bmcache;
    }

    public final int compare(Object first, Object second)
    {
        CacheKey cacheKey1 = (CacheKey)first;
        CacheKey cacheKey2 = (CacheKey)second;
        if(cacheKey1.resId > cacheKey2.resId)
            return 1;
        if(cacheKey1.resId < cacheKey2.resId)
            return -1;
        if(cacheKey1.width > cacheKey2.width)
            return 1;
        if(cacheKey1.width < cacheKey2.width)
            return -1;
        if(cacheKey1.height > cacheKey2.height)
            return 1;
        // This line is reached only when height is not greater, so >= here means equal and yields
        // 0.
        return cacheKey1.height >= cacheKey2.height ? 0 : -1;
    }

    final BitmapCache bmcache;
}
