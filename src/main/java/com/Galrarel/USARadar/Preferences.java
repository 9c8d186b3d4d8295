/*
 * Keeps the app's settings in one in-memory sorted map of string keys to string values. Typed
 * getters and setters turn numbers and booleans into text on write, parse them on read, and return
 * the caller's default when a key is absent. load must run first: it reads the main settings file,
 * falls back to a backup copy when the stored entry count does not match, and sets the loaded flag
 * that save requires. save writes every entry plus a size entry as "key##value" lines to both
 * files. A few setters save at once, and the rest change only memory until a later save that has a
 * Context.
 */
package com.Galrarel.USARadar;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Preferences
{
    /**
     * Holds the most recently constructed instance; the constructor overwrites it, so creating a
     * second Preferences replaces the one getInstance returns.
     */
    private static Preferences instance = null;

    /**
     * Map view that getZoomLast asks for the live zoom level; it stays null until setMapView is
     * called.
     */
    private MapView mapView = null;

    /**
     * All settings are held as strings and iterated in key order; load replaces the whole map.
     */
    private TreeMap options = new TreeMap();

    private int cachedZoom = -1000;

    /**
     * Set by the first load call that has a Context, even if reading then fails; save refuses to
     * write while it is false, and load returns early once it is true.
     */
    public boolean loaded = false;

    public Preferences()
    {
        instance = this;
    }

    /**
     * Creates an instance on the first call; the check and the assignment are not synchronized.
     */
    public static Preferences getInstance()
    {
        if (instance == null)
        {
            instance = new Preferences();
        }

        return instance;
    }

    public final boolean isVibrate()
    {
        return getBoolean("Vibrate", true);
    }

    public final void setVibrate(boolean value)
    {
        putBoolean("Vibrate", value);
    }

    private void putString(String name, String value)
    {
        options.put(name, value);
    }

    public final String getString(String name, String aDefault)
    {
        // Every put method stores text, so the cast to String holds for values written through
        // this class.
        String r = (String) options.get(name);

        if (r != null)
        {
            return r;
        }

        return aDefault;
    }

    private void putLong(String name, Long value)
    {
        options.put(name, value.toString());
    }

    /**
     * The stored text goes through Long.parseLong, so a stored value that is not a number throws
     * NumberFormatException instead of returning the default.
     */
    private Long getLong(String name, Long aDefault)
    {
        String r = (String) options.get(name);

        if (r != null)
        {
            return Long.parseLong(r);
        }

        return aDefault;
    }

    public final void putBoolean(String name, Boolean value)
    {
        options.put(name, value.toString());
    }

    public final void putInteger(String name, Integer value)
    {
        options.put(name, value.toString());
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored text
     * reads as false rather than as the default.
     */
    public final Boolean getBoolean(String name, Boolean aDefault)
    {
        String r = (String) options.get(name);

        if (r != null)
        {
            return Boolean.parseBoolean(r);
        }

        return aDefault;
    }

    /**
     * Integer.parseInt runs on the stored text, so a non-numeric value throws instead of returning
     * the default.
     */
    public final int getInt(String name, int aDefault)
    {
        String r = (String) options.get(name);

        if (r != null)
        {
            return Integer.parseInt(r);
        }

        return aDefault;
    }

    public final boolean isTime()
    {
        return getBoolean("Time", true);
    }

    public final void setTime(boolean value)
    {
        putBoolean("Time", value);
    }

    /**
     * Reads name+"Lat" and name+"Lon" as E6 integers, that is degrees times one million; a zero in
     * either one, including an absent key, counts as unset.
     */
    private GeoPoint loadGeoPoint(boolean nullify, String name)
    {
        int lon = getInt(name + "Lon", 0);
        int lat = getInt(name + "Lat", 0);

        if ((lon == 0) || (lat == 0))
        {
            // With nullify set, the caller gets null for an unset point; otherwise it gets a fixed
            // fallback point. Example: a stored MarkerLat of 0 makes getMarker return the fallback
            // point even when MarkerLon is set.
            if (nullify)
            {
                return null;
            } else
            {
                GeoPoint point = new GeoPoint(39447329, -98176575);

                return point;
            }
        }

        return new GeoPoint(lat, lon);
    }

    private void saveGeoPoint(GeoPoint value, String name)
    {
        // A null point writes nothing, so the previously stored coordinates stay.
        if (value != null)
        {
            putInteger(name + "Lat", value.getLatitudeE6());
            putInteger(name + "Lon", value.getLongitudeE6());
        }
    }

    public final GeoPoint getGPSPoint(boolean nullify)
    {
        return loadGeoPoint(nullify, "GPS");
    }

    public final void setGPS(GeoPoint value)
    {
        saveGeoPoint(value, "GPS");
    }

    public final GeoPoint getMyLocation()
    {
        return loadGeoPoint(false, "MyLocation");
    }

    public final void setMyLocation(GeoPoint value)
    {
        saveGeoPoint(value, "MyLocation");
    }

    public final GeoPoint getMarker()
    {
        return loadGeoPoint(false, "Marker");
    }

    public final void setMarker(GeoPoint value)
    {
        saveGeoPoint(value, "Marker");
    }

    public final boolean isDistance()
    {
        return getBoolean("Distance", true);
    }

    public final void setDistance(boolean value)
    {
        putBoolean("Distance", value);
    }

    /**
     * Passes nullify as true, so an unset point comes back as null rather than as the fallback.
     */
    public final GeoPoint getGeoPoint()
    {
        return loadGeoPoint(true, "GeoPoint");
    }

    public final void setGeoPoint(GeoPoint value)
    {
        saveGeoPoint(value, "GeoPoint");
    }

    public final void setMapView(MapView mapView)
    {
        this.mapView = mapView;
    }

    /**
     * Prefers the live zoom of the attached map when it lies between 1 and 29. Otherwise it
     * returns the stored ZoomLast, then the stored Zoom, then 4. Any error from the map view is
     * logged and the stored values are used instead.
     */
    public final int getZoomLast()
    {
        try
        {
            if (mapView != null)
            {
                int zoom = mapView.getZoomLevel();

                if ((zoom > 0) && (zoom < 30)) return zoom;
            }
        } catch (Throwable e)
        {
            AppLog.logException("getZoomLast", e);
        }

        return getInt("ZoomLast", getInt("Zoom", 4));
    }

    public final void setZoomLast(int value)
    {
        putInteger("ZoomLast", value);
    }

    public final int getZoom()
    {
        return getInt("Zoom", 4);
    }

    public final void setZoom(int value)
    {
        putInteger("Zoom", value);
        // Also records the value as the last zoom, so getZoomLast agrees with it when no map view
        // is attached.
        setZoomLast(value);
    }

    public final int getTransparence()
    {
        return getInt("USARadarTransparence", 30);
    }

    public final void setTransparence(int value)
    {
        putInteger("USARadarTransparence", value);
    }

    public final int getAnimation()
    {
        return getInt("USARadarAnimation", 2);
    }

    public final void setAnimation(int value)
    {
        putInteger("USARadarAnimation", value);
    }

    public final int getWeatherType(int mapIndex, int defaultValue)
    {
        // Each map index has its own key; for example, index 2 uses WeatherType_2.
        return getInt("WeatherType_" + mapIndex, defaultValue);
    }

    public final void setWeatherType(int mapIndex, int value, Context context)
    {
        putInteger("WeatherType_" + mapIndex, value);
        // Saves at once, so the choice for each map index is written to disk right away.
        save(context);
    }

    public final int getWeatherMapTransparent()
    {
        return getInt("WeatherMapTransparent", 80);
    }

    public final void setWeatherMapTransparent(int value)
    {
        putInteger("WeatherMapTransparent", value);
    }

    public final boolean isFollowByGPS()
    {
        return getBoolean("FollowByGPS", true);
    }

    public final void setFollowByGPS(boolean value)
    {
        putBoolean("FollowByGPS", value);
        // save(null) returns false at its first check, so this writes nothing to disk; the value
        // persists only when a later save receives a Context.
        save(null);
    }

    public final boolean isIndicators()
    {
        return getBoolean("USARadarIndicators", true);
    }

    public final void setIndicators(boolean value)
    {
        putBoolean("USARadarIndicators", value);
    }

    public final boolean isAnimationState()
    {
        return getBoolean("animationstate", true);
    }

    public final void setAnimationState(boolean value)
    {
        putBoolean("animationstate", value);
    }

    public final boolean isFullScreen()
    {
        return getBoolean("FullScreen", false);
    }

    public final void setFullScreen(boolean value)
    {
        putBoolean("FullScreen", value);
    }

    public final boolean isNoTitle()
    {
        return getBoolean("NoTitle", true);
    }

    public final void setNoTitle(boolean value)
    {
        putBoolean("NoTitle", value);
    }

    public final boolean isSatellite()
    {
        return getBoolean("Satellite", true);
    }

    public final void setSatellite(boolean value)
    {
        putBoolean("Satellite", value);
    }

    public final void setUpdatePeriod(int value)
    {
        // Stored under UpdatePeriodMinutes1, where 0 means automatic, which getUpdatePeriod turns
        // into a zoom-based period.
        putInteger("UpdatePeriodMinutes1", value);
    }

    public final int getUpdatePeriodMinutes()
    {
        return getInt("UpdatePeriodMinutes1", 0);
    }

    public final int getUpdatePeriod()
    {
        int period = getUpdatePeriodMinutes();

        // no period set: refresh more often the closer the map is zoomed in
        if (period == 0)
        {
            period = 30;

            int zoom = getZoomLast();

            // Example: with no stored period, zoom 10 gives 5, zoom 9 gives 10, zoom 8 gives 20,
            // and zoom 7 or lower keeps 30. A nonzero stored period is returned unchanged.
            if (zoom > 9)
            {
                period = 5;
            } else
            {
                if (zoom > 8)
                {
                    period = 10;
                } else
                {
                    if (zoom > 7)
                    {
                        period = 20;
                    }
                }
            }
        }

        return period;
    }

    public final int getFramesCount()
    {
        return getInt("FramesCount", 6);
    }

    public final void setFramesCount(int value)
    {
        putInteger("FramesCount", value);
    }

    public final boolean isBytes()
    {
        return getBoolean("Bytes", true);
    }

    public final void setBytes(boolean value)
    {
        putBoolean("Bytes", value);
    }

    public final boolean isAlertsEU()
    {
        return getBoolean("AlertsEU", false);
    }

    public final void setAlertsEU(boolean value)
    {
        putBoolean("AlertsEU", value);
    }

    public final boolean isRadarAlert()
    {
        return getBoolean("RadarAlert", true);
    }

    public final void setRadarAlert(boolean value, Context context)
    {
        putBoolean("RadarAlert", value);
        save(context);
    }

    private String getLastVersion()
    {
        return getString("LastVersion", "");
    }

    public final boolean isRadarButtons()
    {
        return getBoolean("RadarButtons", true);
    }

    public final void setRadarButtons(boolean value, Context context)
    {
        putBoolean("RadarButtons", value);
        save(context);
    }

    public final boolean isScreenOnAlways()
    {
        return getBoolean("ScreenOnAlways", false);
    }

    public final void setScreenOnAlways(boolean value)
    {
        putBoolean("ScreenOnAlways", value);
    }

    /**
     * Compares the stored version with the first three characters of the current version. When the
     * stored one starts with them the result is false; otherwise the current version is recorded
     * and saved, and the result is true. For example, the "0.0.0" that load writes for older
     * settings without a version differs from any current version that does not start with "0.0",
     * so the first run then returns true. A stored version shorter than three characters, as on a
     * fresh install, is replaced and saved without showing anything. Errors are logged and give
     * false.
     */
    public final boolean isNeedShowWhatsNew(Context context)
    {
        boolean needShowWhatsNew = false;

        try
        {
            String oldVersion = getLastVersion();

            if (!((oldVersion.length() < 3) || (BuildInfo.getVersion().length() < 3)))
            {
                if (oldVersion.startsWith(BuildInfo.getVersion().substring(0, 3)))
                {
                    AppLog.log("isNeedShowWhatsNewsDialog return false. Versions are same: " + BuildInfo.getVersion());
                } else
                {
                    putString("LastVersion", BuildInfo.getVersion());
                    save(context);

                    needShowWhatsNew = true;

                    AppLog.log("isNeedShowWhatsNewsDialog return true. New version= " + BuildInfo.getVersion() + ". Old version= " + oldVersion);
                }

            } else
            {
                putString("LastVersion", BuildInfo.getVersion());
                save(context);

                AppLog.log("isNeedShowWhatsNewsDialog return false. New version= " + BuildInfo.getVersion() + ". Old version= " + oldVersion);
            }
        } catch (Throwable e)
        {
            AppLog.logException("isNeedShowWhatsNewsDialog", e);
        }

        return needShowWhatsNew;
    }

    public final long getMarketPlaceLastAllowDate()
    {
        return getLong("MarketPlaceLastAllowDate", 0L);
    }

    public final void setMarketPlaceLastAllowDate(long value)
    {
        // Stored as decimal text like every other value.
        putLong("MarketPlaceLastAllowDate", value);
    }

    public final long getMarketPlaceLastNotAllowDate()
    {
        return getLong("MarketPlaceLastNotAllowDate", 0L);
    }

    public final void setMarketPlaceLastNotAllowDate(long value)
    {
        putLong("MarketPlaceLastNotAllowDate", value);
    }

    /**
     * A build-level activation always wins; otherwise the stored ActivationState is used, which is
     * true when absent. Either way the result is copied into BuildInfo.activated.
     */
    public final boolean isActivated()
    {
        if (BuildInfo.isActivated())
        {
            BuildInfo.activated = true;
        } else
        {
            BuildInfo.activated = getBoolean("ActivationState", true);
        }

        return BuildInfo.activated;
    }

    public final void setActivationState(boolean value)
    {
        // Updates the static flag and the stored value together, but does not save them.
        BuildInfo.activated = value;

        putBoolean("ActivationState", value);
    }

    public final String getActivationMessage()
    {
        if (BuildInfo.isActivated())
        {
            return "Thank you for choose our software.";
        }

        return getString("ActivationMessage", "License not checked yet.");
    }

    public final void setActivationMessage(String value)
    {
        putString("ActivationMessage", value);
    }

    public static String formatTime(Date time)
    {
        // Uses Android's DateFormat with an h pattern, so hours are shown on a 12-hour clock.
        return DateFormat.format("h:mm AA", time).toString();
    }

    public static String formatDate(Date time)
    {
        // Builds a new SimpleDateFormat on each call, using the default locale: abbreviated month,
        // a dot, the unpadded day of the month, a comma, then the abbreviated weekday.
        return new SimpleDateFormat("MMM.d,EEE").format(time);
    }

    // reads "key##value" lines into a map; returns null if nothing was read
    private static TreeMap readOptionsMap(Context context, String sFileName)
    {
        // On success the streams are closed in reverse order of opening; on failure only the
        // underlying input stream is closed.
        FileInputStream fis = null;
        FileReader fr = null;
        BufferedReader br = null;

        TreeMap map = null;

        try
        {
            fis = context.openFileInput(sFileName);
            fr = new FileReader(fis.getFD());
            br = new BufferedReader(fr);

            String line;
            // At most 10000 lines are read, and any further lines are ignored.
            for (int i = 0; i < 10000; i++)
            {
                line = br.readLine();

                if (line == null) break;

                // The split is at the first "##", so a value may itself contain "##", and p > 0
                // rejects lines with no separator or an empty key. Example: "Zoom##7" gives key
                // "Zoom" and value "7", while "##7" is skipped.
                int p = line.indexOf("##");

                if (p > 0)
                {
                    if (p + 2 <= line.length())
                    {
                        String sField = line.substring(0, p);
                        String sValue = line.substring(p + 2, line.length());

                        // The map is created only at the first accepted line, so a missing file,
                        // an empty file or one with no valid lines yields null.
                        if (map == null)
                        {
                            map = new TreeMap();
                        }

                        map.put(sField, sValue);
                    }
                }
            }

            br.close();
            br = null;
            fr.close();
            fr = null;
            fis.close();
            fis = null;
        } catch (Throwable e)
        {
            // Entries parsed before the error stay in the map that is returned.
            AppLog.logException("error in read time", e);
            try
            {
                if (fis != null)
                    fis.close();
            } catch (IOException ex)
            {
            }
        }

        return map;
    }

    private static void writeFile(Context context, String sFileName, String data) throws IOException
    {
        FileOutputStream fos = null;
        FileWriter fw = null;
        BufferedWriter bw = null;

        // MODE_PRIVATE replaces any existing content of the file, and an IOException from writing
        // reaches save after the finally block closes the stream.
        fos = context.openFileOutput(sFileName, Context.MODE_PRIVATE);
        try
        {
            fw = new FileWriter(fos.getFD());
            bw = new BufferedWriter(fw);

            bw.write(data);

            bw.flush();
            fw.flush();
            fos.flush();

            bw.close();
            bw = null;
            fw.close();
            fw = null;
            fos.close();
            fos = null;
        } finally
        {
            // a failed write still releases the file
            if (fos != null)
                fos.close();
        }
    }

    // the stored size entry must be within one of the actual map size
    private static boolean isValidMap(TreeMap map)
    {

        try
        {
            if (map == null)
            {
                AppLog.logMessage("isValidMap return FALSE. map == null");
                return false;
            }

            // The size entry is itself one of the map's entries, so map.size() already counts it;
            // a non-numeric value throws and is caught below as invalid.
            String sSizeFromMap = (String) map.get("OptionsMapSize");

            if (sSizeFromMap == null)
            {
                AppLog.log("isValidMap return FALSE. map.size()=" + map.size() + " OptionsMapSize = null");
                return false;
            }

            int storedSize = Integer.parseInt(sSizeFromMap);

            // Allows one either way because of how save counts its own size key. Saving 5 entries
            // writes size 5, and the file reads back as 6 entries, so storedSize = size - 1. Once
            // that key is loaded, the next save of 6 entries writes size 6, and the file reads back
            // as 6 entries, so storedSize = size.
            if ((storedSize != map.size() - 1) && (storedSize != map.size()) && (storedSize != map.size() + 1))
            {
                AppLog.logMessage("isValidMap return FALSE. map.size()=" + map.size() + " OptionsMapSize= " + storedSize);
                return false;
            }

            AppLog.log("isValidMap return true. map.size()=" + map.size() + " OptionsMapSize= " + storedSize);
        } catch (Throwable e)
        {
            AppLog.logException("isValidMap", e);
            return false;
        }

        return true;
    }

    public final boolean load(Context context)
    {
        if (loaded)
        {
            AppLog.log("Load skipped becouse already loaded");
            return true;
        }

        if (context == null)
        {
            AppLog.logMessage("Load failed becouse context is null");
            return false;
        }

        // loaded is set before any reading, so a failed read is not retried by later calls, and
        // save is allowed from then on.
        loaded = true;

        try
        {
            TreeMap mainMap = readOptionsMap(context, "GalrarelWeatherOptions");
            TreeMap newMap = mainMap;

            // The backup file is read only when the main file fails the size check.
            if (!isValidMap(mainMap))
            {
                AppLog.logMessage("Load options map failed will try backup.GalrarelWeatherOptions");
                newMap = readOptionsMap(context, "GalrarelWeatherOptionsBackup");

                // When both files fail the check, the main map is kept as it was read, whether it
                // is null or a map without a matching size entry.
                if (!isValidMap(newMap))
                {
                    AppLog.logMessage("This is fresh install GalrarelWeatherOptions");
                    setSatellite(false);
                    newMap = mainMap;
                }
            }

            // Null here means the chosen file gave no valid line, so the in-memory values stay and
            // load reports failure.
            if (newMap == null)
            {
                AppLog.logMessage("Load failed.GalrarelWeatherOptions");
                return false;
            }

            options = newMap;

            String version = getLastVersion();

            // Existing settings that lack a version are marked "0.0.0", so isNeedShowWhatsNew sees
            // an old version instead of a fresh install.
            if ((version.length() <= 0) && (options.size() > 0))
            {
                putString("LastVersion", "0.0.0");
            }

            AppLog.log("Load options map ok.GalrarelWeatherOptions last version = " + version);
        } catch (Exception e)
        {
            AppLog.logException("Load Exception GalrarelWeatherOptions", e);
            return false;
        }

        return true;
    }

    public final boolean save(Context context)
    {
        // Needs both a Context and a prior load; otherwise it returns false without writing.
        if (context == null) return false;

        if (!loaded)
        {
            AppLog.logMessage("Save Error becouse not loaded");
            return false;
        }

        String newData;
        String sKey;
        String sValue;

        try
        {
            // Entries come out in key order because options is a TreeMap.
            Set set = options.entrySet();

            StringBuilder builder = new StringBuilder();

            for (Object s : set)
            {
                Map.Entry entry = (Map.Entry) s;
                sKey = (String) entry.getKey();
                sValue = (String) entry.getValue();

                builder.append(sKey);
                builder.append("##");
                builder.append(sValue);
                builder.append("\n");
            }

            // The count is set.size(), which includes any OptionsMapSize entry already loaded into
            // the map. That key then appears twice in the file, and on reading the trailing line
            // wins because later puts overwrite earlier ones.
            builder.append("OptionsMapSize");
            builder.append("##");
            builder.append(set.size());
            builder.append("\n");

            newData = builder.toString();

            // The main file is written first; if that write throws, the backup keeps its previous
            // contents and save returns false.
            writeFile(context, "GalrarelWeatherOptions", newData);
            writeFile(context, "GalrarelWeatherOptionsBackup", newData);

            AppLog.log("Save options maps ok. Size=" + options.size());
        } catch (Exception e)
        {
            AppLog.logMessage("Save options maps Exception " + e.getLocalizedMessage());
            return false;
        }

        return true;
    }
}
