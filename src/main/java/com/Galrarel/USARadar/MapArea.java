package com.Galrarel.USARadar;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class MapArea {
    public static int KIND_1 = 1;
    public static int KIND_2 = 2;
    public static int KIND_3 = 3;
    public static int KIND_4 = 4;
    private int sourceId = 0;
    private int providerId = 0;
    private int priorityLevel = 0;
    int rank = 0;
    private int extraLevel = 0;
    public Rect bounds = new Rect();
    private Date fromDate = null;
    private Date toDate = null;
    private Boolean enabled = Boolean.valueOf(false);
    private String title = null;
    private String subtitle = null;
    private long highlightUntil = 0;
    private ArrayList polygonPoints = new ArrayList();
    private ArrayList polygonBounds = new ArrayList();
    private ArrayList hitRects = new ArrayList();
    private Preferences appSettings = null;
    private AlertCategory cachedInfo = null;
    private int cacheVersion = 0;
    private WeatherAlertType sourceStore = null;

    private Preferences getAppSettings() {
        if (this.appSettings == null) {
            this.appSettings = Preferences.getInstance();
        }
        return this.appSettings;
    }

    private AlertCategory getCachedInfo() {
        if (WeatherAlertType.getChangeCount() != this.cacheVersion) {
            this.cachedInfo = null;
            this.cacheVersion = WeatherAlertType.getChangeCount();
        }
        if (this.cachedInfo == null) {
            if (this.sourceStore == null) {
                this.sourceStore = WeatherAlertType.fromCode(getAppSettings(), this.sourceId);
            }
            if (this.sourceStore != null) {
                this.providerId = this.sourceStore.getFilter();
            }
            this.cachedInfo = AlertCategory.fromId(getAppSettings(), this.providerId);
        }
        return this.cachedInfo;
    }

    public final void setSourceId(int sourceId2) {
        this.sourceId = sourceId2;
    }

    public final void setProviderId(int providerId2) {
        this.providerId = providerId2;
    }

    public final void setExtraLevel(int extraLevel2) {
        this.extraLevel = extraLevel2;
    }

    public final void setPriorityLevel(int priorityLevel2) {
        this.priorityLevel = priorityLevel2;
    }

    public final void setTitle(String title2) {
        this.title = title2;
    }

    public final void setSubtitle(String subtitle2) {
        this.subtitle = subtitle2;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setFromDate(Date fromDate2) {
        this.fromDate = fromDate2;
    }

    public final void setToDate(Date toDate2) {
        this.toDate = toDate2;
    }

    public final void setRect(int index, int x0, int y0, int x1, int y1) {
        if (index >= 0 && index < this.hitRects.size()) {
            ((Rect) this.hitRects.get(index)).set(x0, y0, x1, y1);
        }
    }

    public final String getTitle() {
        return this.title;
    }

    public static int colorForType(int typeId) {
        int color = -65536;
        switch (typeId) {
            case 1:
                color = -60269;
                break;
            case 2:
                color = -16776961;
                break;
            case 3:
                color = -5383962;
                break;
            case 4:
                color = -60269;
                break;
            case 5:
                color = -16711681;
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

    public final int getColor() {
        AlertCategory alert = getCachedInfo();
        if (alert != null) {
            return alert.getColor();
        }
        isHighlighted();
        return colorForType(this.providerId);
    }

    public final boolean isAvailable() {
        AlertCategory alert = getCachedInfo();
        if (alert != null) {
            return alert.isEnabled();
        }
        return true;
    }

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
        if (polygonDef != null && polygonDef.length() > 0) {
            try {
                String[] pointStrings = polygonDef.split(" ");
                if (pointStrings != null && pointStrings.length > 0) {
                    ArrayList points = new ArrayList();
                    RectF bnd = new RectF();
                    for (String pointStr : pointStrings) {
                        String[] coords = pointStr.split(",");
                        if (coords != null && coords.length == 2) {
                            Float latf = Float.valueOf(XmlParseHandler.parseFloatOrDefault(coords[0]));
                            Float lonf = Float.valueOf(XmlParseHandler.parseFloatOrDefault(coords[1]));
                            if (!(lonf.floatValue() < -999.0f) && !(latf.floatValue() < -999.0f)) {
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

    public final void clearRects() {
        Iterator iterator = this.hitRects.iterator();
        while (iterator.hasNext()) {
            ((Rect) iterator.next()).set(0, 0, 0, 0);
        }
    }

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

    public final int distanceToCenter(int x, int y) {
        int result = 100000;
        if (this.hitRects == null) {
            return 100000;
        }
        Iterator iterator = this.hitRects.iterator();
        while (iterator.hasNext()) {
            Rect r = (Rect) iterator.next();
            int offsetx = x - ((r.left + r.right) / 2);
            double hypot = Math.hypot((double) offsetx, (double) (y - ((r.top + r.bottom) / 2)));
            int hypot2 = (int) hypot;
            if (result > hypot2) {
                result = hypot2;
            }
        }
        return result;
    }

    public final String getFromText() {
        if (this.fromDate == null) {
            return "";
        }
        getAppSettings();
        String str = Preferences.formatDate(this.fromDate);
        getAppSettings();
        return "From: " + str + " " + Preferences.formatTime(this.fromDate);
    }

    public final String getToText() {
        if (this.toDate == null) {
            return "";
        }
        getAppSettings();
        String str = Preferences.formatDate(this.toDate);
        getAppSettings();
        return "To: " + str + " " + Preferences.formatTime(this.toDate);
    }

    public final String getSubtitleWithArrow() {
        String str = this.subtitle;
        return String.valueOf(str) + " >>>";
    }

    public final void setHighlight(boolean black) {
        if (!black) {
            return;
        }
        this.highlightUntil = System.currentTimeMillis() + 3000;
    }

    public MapArea() {
        this.appSettings = null;
    }
}
