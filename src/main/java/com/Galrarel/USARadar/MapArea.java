/*
 * Represents one alert area on the map: its type and category codes, validity window, title texts,
 * and one or more polygons parsed from coordinate strings. For each polygon it keeps a bounding
 * box in latitude/longitude and a matching screen hit rectangle at the same index, filled in later
 * through setRect. Hit testing, union and distance queries all work on those screen rectangles.
 * Colour and visibility come from a lazily resolved AlertCategory that is dropped and looked up
 * again whenever WeatherAlertType.getChangeCount moves. A highlight flag lasts three seconds from
 * setHighlight(true).
 */
package com.Galrarel.USARadar;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class MapArea {
    /**
     * These kind constants are public, static and not final, so any caller can reassign them.
     */
    public static int KIND_WARNING = 1;
    public static int KIND_WATCH = 2;
    public static int KIND_ADVISORY = 3;
    public static int KIND_STATEMENT = 4;
    private int typeCode = 0;
    private int categoryId = 0;
    private int classId = 0;
    int rank = 0;
    private int hours = 0;
    public Rect bounds = new Rect();
    private Date fromDate = null;
    private Date toDate = null;
    private Boolean enabled = Boolean.valueOf(false);
    private String title = null;
    private String subtitle = null;
    private long highlightUntil = 0;
    /**
     * Each entry is one polygon stored as a flat list of Floats alternating latitude and
     * longitude, for example [40, -75, 41, -74] for two points.
     */
    private ArrayList polygonPoints = new ArrayList();
    /**
     * Parallel to polygonPoints: index i holds the RectF of polygon i, with left/right as min/max
     * longitude and top/bottom as max/min latitude, so top is numerically above bottom.
     */
    private ArrayList polygonBounds = new ArrayList();
    /**
     * Screen rectangles parallel to polygonPoints; a rectangle of all zeros counts as not placed.
     */
    private ArrayList hitRects = new ArrayList();
    private Preferences appSettings = null;
    private AlertCategory category = null;
    /**
     * Last WeatherAlertType.getChangeCount seen; a mismatch invalidates the cached category.
     */
    private int cacheVersion = 0;
    private WeatherAlertType alertType = null;

    private Preferences getAppSettings() {
        if (this.appSettings == null) {
            this.appSettings = Preferences.getInstance();
        }
        return this.appSettings;
    }

    /**
     * Resolves the category through the alert type when one is found, taking its filter as
     * categoryId, otherwise through the categoryId given by setCategoryId. alertType is cached
     * permanently once found and is not reset on a version change; only category is. If
     * AlertCategory.fromId returns null, the lookup runs again on every call.
     */
    private AlertCategory getCategory() {
        if (WeatherAlertType.getChangeCount() != this.cacheVersion) {
            this.category = null;
            this.cacheVersion = WeatherAlertType.getChangeCount();
        }
        if (this.category == null) {
            if (this.alertType == null) {
                this.alertType = WeatherAlertType.fromCode(getAppSettings(), this.typeCode);
            }
            if (this.alertType != null) {
                this.categoryId = this.alertType.getFilter();
            }
            this.category = AlertCategory.fromId(getAppSettings(), this.categoryId);
        }
        return this.category;
    }

    public final void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public final void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public final void setHours(int hours) {
        this.hours = hours;
    }

    public final void setClassId(int classId) {
        this.classId = classId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public final void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /**
     * Silently ignores an index that has no polygon yet, so parsePolygons must have added the
     * polygon before its rectangle can be set.
     */
    public final void setRect(int index, int x0, int y0, int x1, int y1) {
        if (index >= 0 && index < this.hitRects.size()) {
            ((Rect) this.hitRects.get(index)).set(x0, y0, x1, y1);
        }
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Any id not listed, including 0, keeps the red default; ids 1 and 4 map to the same colour.
     * Red therefore comes back with alpha 0x80.
     */
    public static int colorForType(int typeId) {
        int color = Color.RED;
        switch (typeId) {
            case 1:
                color = -60269;
                break;
            case 2:
                color = Color.BLUE;
                break;
            case 3:
                color = -5383962;
                break;
            case 4:
                color = -60269;
                break;
            case 5:
                color = Color.CYAN;
                break;
            case 6:
                color = -7667712;
                break;
            case 7:
                color = -6270419;
                break;
            case 8:
                color = -14774017;
                break;
            case 9:
                color = -8388864;
                break;
            case 10:
                color = -32944;
                break;
            case 11:
                color = -23296;
                break;
        }
        // Keeps only the top bit of the alpha channel, making the color half transparent.
        return color & 0x80ffffff;
    }

    /**
     * The category colour wins; without a category the colour comes from colorForType on
     * categoryId, which getCategory may just have replaced with the alert type's filter.
     */
    public final int getColor() {
        AlertCategory alert = getCategory();
        if (alert != null) {
            return alert.getColor();
        }
        // The return value is unused; the call only clears an expired highlight time.
        isHighlighted();
        return colorForType(this.categoryId);
    }

    /**
     * Areas with no resolvable category are always shown.
     */
    public final boolean isAvailable() {
        AlertCategory alert = getCategory();
        if (alert != null) {
            return alert.isEnabled();
        }
        return true;
    }

    /**
     * Once the deadline has passed, highlightUntil is reset to 0 so later calls skip the clock
     * read.
     */
    public final boolean isHighlighted() {
        if (this.highlightUntil != 0) {
            if (this.highlightUntil > System.currentTimeMillis()) {
                return true;
            }
            this.highlightUntil = 0;
        }
        return false;
    }

    public final ArrayList getPolygon(int index) {
        if (index < 0 || index >= this.polygonPoints.size()) {
            return null;
        }
        return (ArrayList) this.polygonPoints.get(index);
    }

    // Parses "lat,lon lat,lon ..." into one polygon with its bounding box.
    public final void parsePolygons(String polygonDef) {
        // Each call adds at most one polygon, so an area with several polygons needs one call per
        // polygon string.
        if (polygonDef != null && polygonDef.length() > 0) {
            try {
                // Splitting on a single space makes repeated spaces yield empty tokens; these fail
                // the two-part check below and are skipped.
                String[] pointStrings = polygonDef.split(" ");
                if (pointStrings != null && pointStrings.length > 0) {
                    ArrayList points = new ArrayList();
                    RectF bnd = new RectF();
                    for (String pointStr : pointStrings) {
                        String[] coords = pointStr.split(",");
                        if (coords != null && coords.length == 2) {
                            Float latf = XmlParseHandler.parseFloatOrDefault(coords[0]);
                            Float lonf = XmlParseHandler.parseFloatOrDefault(coords[1]);
                            // A point is dropped when either coordinate is below -999.
                            if (!(lonf.floatValue() < -999.0f) && !(latf.floatValue() < -999.0f)) {
                                // The first kept point seeds all four box edges; later points only
                                // widen them. For "40,-75 41,-74" the box ends as left -75, right
                                // -74, top 41, bottom 40.
                                if (points.isEmpty()) {
                                    bnd.left = lonf.floatValue();
                                    bnd.right = bnd.left;
                                    bnd.top = latf.floatValue();
                                    bnd.bottom = bnd.top;
                                } else {
                                    bnd.left = bnd.left < lonf.floatValue() ? bnd.left : lonf.floatValue();
                                    bnd.right = bnd.right > lonf.floatValue() ? bnd.right : lonf.floatValue();
                                    bnd.top = bnd.top > latf.floatValue() ? bnd.top : latf.floatValue();
                                    bnd.bottom = bnd.bottom < latf.floatValue() ? bnd.bottom : latf.floatValue();
                                }
                                points.add(latf);
                                points.add(lonf);
                            }
                        }
                    }
                    // The polygon, its box and a zeroed hit rectangle are added together so the
                    // three lists stay index-aligned.
                    if (points.size() > 0) {
                        this.polygonPoints.add(points);
                        this.polygonBounds.add(bnd);
                        this.hitRects.add(new Rect(0, 0, 0, 0));
                    }
                }
            } catch (Throwable th) {
                AppLog.logException("setPoligonString", th);
            }
        }
    }

    /**
     * Zeroing rather than removing keeps the lists aligned and makes getUnionRect skip these
     * rectangles.
     */
    public final void clearRects() {
        Iterator iterator = this.hitRects.iterator();
        while (iterator.hasNext()) {
            ((Rect) iterator.next()).set(0, 0, 0, 0);
        }
    }

    /**
     * True if any hit rectangle contains the point, using Rect.contains, which excludes the right
     * and bottom edges.
     */
    public final boolean containsPoint(int x, int y) {
        if (this.hitRects == null) {
            return false;
        }
        Iterator iterator = this.hitRects.iterator();
        while (iterator.hasNext()) {
            if (((Rect) iterator.next()).contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public final RectF getPolygonBounds(int index) {
        if (index < 0 || index >= this.polygonBounds.size()) {
            return null;
        }
        return (RectF) this.polygonBounds.get(index);
    }

    // Union of all non-zero hit rectangles; returns false if there is none.
    public final boolean getUnionRect(Rect result) {
        if (this.hitRects == null) {
            return false;
        }
        boolean empty = true;
        Iterator iterator = this.hitRects.iterator();
        while (iterator.hasNext()) {
            Rect r = (Rect) iterator.next();
            if (r.left != 0 || r.right != 0 || r.top != 0 || r.bottom != 0) {
                if (empty) {
                    result.set(r);
                } else {
                    result.set(Math.min(result.left, r.left), Math.min(result.top, r.top), Math.max(result.right, r.right), Math.max(result.bottom, r.bottom));
                }
                empty = false;
            }
        }
        if (empty) {
            return false;
        }
        return true;
    }

    /**
     * Returns the smallest distance from the point to any rectangle centre, with centres rounded
     * by integer division. Rectangle (0,0,10,10) and point (13,9) give centre (5,5) and hypot(8,4)
     * ≈ 8.94, which becomes 8. Zeroed rectangles measure from (0,0), and 100000 means no
     * rectangles.
     */
    public final int distanceToCenter(int x, int y) {
        int result = 100000;
        if (this.hitRects == null) {
            return 100000;
        }
        Iterator iterator = this.hitRects.iterator();
        while (iterator.hasNext()) {
            Rect r = (Rect) iterator.next();
            int distance = (int) Math.hypot(x - ((r.left + r.right) / 2), y - ((r.top + r.bottom) / 2));
            if (result > distance) {
                result = distance;
            }
        }
        return result;
    }

    /**
     * An empty string when the date is unset lets callers display it without a null check.
     */
    public final String getFromText() {
        if (this.fromDate == null) {
            return "";
        }
        return "From: " + Preferences.formatDate(this.fromDate) + " " + Preferences.formatTime(this.fromDate);
    }

    public final String getToText() {
        if (this.toDate == null) {
            return "";
        }
        return "To: " + Preferences.formatDate(this.toDate) + " " + Preferences.formatTime(this.toDate);
    }

    public final String getSubtitleWithArrow() {
        return this.subtitle + " >>>";
    }

    /**
     * Passing false leaves a running highlight untouched; true starts or restarts a 3000 ms
     * window.
     */
    public final void setHighlight(boolean black) {
        if (!black) {
            return;
        }
        this.highlightUntil = System.currentTimeMillis() + 3000;
    }

    /**
     * Settings are fetched lazily through getAppSettings on first use.
     */
    public MapArea() {
        this.appSettings = null;
    }
}
