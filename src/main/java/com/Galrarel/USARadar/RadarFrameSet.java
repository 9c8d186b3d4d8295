/*
 * Groups the radar frames for one named area and keeps them ordered newest first by timestamp,
 * with the area's bounds scaled to whole numbers. loadFrames picks matching frames out of a full
 * image list and hands each one the set's bounds and pixel size; updateFrames pushes the key-0
 * view rectangle into the frames. The index-based getters read the ordered list and return null,
 * false or 0 when the index is out of range or the list is empty.
 */
package com.Galrarel.USARadar;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

public final class RadarFrameSet {
    public long left;
    public long top;
    public long right;
    public long bottom;
    ArrayList frames;
    public String name;
    private int width;
    private int height;
    private int color;
    private AppState source;

    /**
     * Keeps only frames whose file name contains the set name plus '_' and whose timestamp is
     * non-zero. Each is placed after all frames at least as new, so ties keep their load order.
     * For example, times [30, 20] plus 25 give [30, 25, 20].
     */
    public final void loadFrames(ArrayList images) {
        frames.clear();
        String prefix = name + '_';
        long time = 0;
        for (Iterator iterator = images.iterator(); iterator.hasNext(); ) {
            RadarFrame radarFrame = (RadarFrame) iterator.next();
            time = radarFrame.getTimestamp();
            if ((radarFrame.getFileName().contains(prefix)) && (time != 0)) {
                int position = 0;
                for (int i = 0, j = frames.size(); i < j; ) {
                    if (((RadarFrame) frames.get(i)).getTimestamp() < time) break;
                    position++;

                    i++;
                }

                frames.add(position, radarFrame);
                radarFrame.setBounds(top, left, right, bottom, width, height);
            }
        }
    }

    /**
     * The indexed frame also gets the set's bounds and then receives the rect a second time in the
     * loop over all frames; an unchanged rect causes no second redraw.
     */
    public final void updateFrames( boolean add, int frameIndex, int row, int col, Rect rect) {
        RadarFrame frameAtIndex = getFrame(frameIndex);
        if (frameAtIndex != null) {
            frameAtIndex.setBounds(top, left, right, bottom, width, height);
            frameAtIndex.updateRect(Integer.valueOf(0),  add, row, col, rect);
        }
        ArrayList frameList = frames;
        for (int i = 0, j = frames.size(); i < j; ) {
            RadarFrame frame = (RadarFrame) frameList.get(i);
            frame.updateRect(Integer.valueOf(0),  add, row, col, rect);
            ++i;
        }

    }

    public final RadarFrame getFrame(int index) {
        if ((index >= 0) && (index < frames.size()))
            return (RadarFrame) frames.get(index);
        return null;
    }

    public final boolean hasRectsAt(int frameIndex) {
        RadarFrame frame = getFrame(frameIndex);
        if (frame == null) return false;
        return frame.hasRects();
    }

    /**
     * After loadFrames, index 0 holds the newest frame, so this is the latest capture time.
     */
    public final long getTimestamp() {
        if (frames.size() == 0) return 0L;
        RadarFrame frame = (RadarFrame) this.frames.get(0);
        if (frame == null) {
            return 0L;
        }
        return frame.getTimestamp();
    }

    public final boolean hasVisibleTileIn(int frameIndex, boolean all) {
        if ((frameIndex >= 0) && (frameIndex < frames.size()))
            return ((RadarFrame) frames.get(frameIndex)).hasVisibleTile(all);
        return false;
    }

    public final void setSource(AppState imageSet)
    {
        this.source = imageSet;
    }

    /**
     * Each coordinate is multiplied by one million and truncated toward zero; for example, 45.5
     * becomes 45500000.
     */
    public RadarFrameSet(AppState source, String name, double south, double north, double west, double east, int widthPixels, int heightPixels) {
        this.frames = new ArrayList();
        this.source = source;
        this.name = name;
        this.left = ((long) (1000000.0D * west));
        this.top = ((long) (1000000.0D * north));
        this.right = ((long) (1000000.0D * east));
        this.bottom = ((long) (1000000.0D * south));
        this.color = -1879113728;
        this.width = widthPixels;
        this.height = heightPixels;
    }
}
