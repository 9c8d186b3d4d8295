/*
 * Extends BitmapTile at zoom 1 with a set of Integer ids. addId requests a map redraw when a new
 * id arrives, and retainIds prunes the set. hasIds tells whether any ids remain. Exceptions in
 * both updates are swallowed.
 */
package com.Galrarel.USARadar;

import android.graphics.Rect;

import java.util.HashSet;
import java.util.Iterator;

public final class IdBitmapTile extends BitmapTile
{

    HashSet ids = new HashSet();
    private String name;
    private long lastAccessTime;
    private long lastDrawTime;
    private long lastUpdateTime;
    private long lastCheckTime;

    Rect rect = new Rect();
    int tileX = -1;
    int tileY = -1;

    public IdBitmapTile(String name)
    {
        super(1);
        this.name = name;
        lastAccessTime = 0;
        lastDrawTime = 0;
        lastUpdateTime = 0;
        lastCheckTime = 0;
        tileX = 0;
        tileY = 0;
    }

    /**
     * requestRedraw runs only when add returns true, that is when the id was not already present.
     */
    public final void addId(Integer id)
    {
        try {
            if (ids.add(id))
                RadarControl.requestRedraw();
        }
        catch (Throwable err)
        {

        }
    }

    // removes ids missing from idsList; with savePinned the id 0 is kept
    public final void retainIds(HashSet idsList, boolean savePinned)
    {
        if (ids.isEmpty())
            return;

        try {
        // With an empty idsList and no pinned id to keep, every id is cleared in one step instead.
        if (!idsList.isEmpty() || savePinned)
            for (int n = 0; n < 10; n++)  {
                boolean found = false;
                for (Iterator j = ids.iterator(); j.hasNext();) {
                    Integer id = (Integer) j.next();

                    // With savePinned, id 0 is never removed.
                    if (!savePinned || (id.intValue() != 0))
                        if (!idsList.contains(id)) {
                            ids.remove(id);
                            found = true;
                            break;
                        }

                }
                if (!found)
                    return;
            }
        else
            {
                if (!ids.isEmpty())
                    ids.clear();
            }
        }
        catch (Throwable err)
        {

        }
    }

    public final boolean hasIds()
    {
        return (!ids.isEmpty());
    }
}
