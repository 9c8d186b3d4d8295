/*
 * Draws a weather-radar overlay on a MapView and handles touches on it. On each draw it dims the
 * map, outlines alert polygons, paints the radar frame images, then frame-progress dots, a
 * download status line, the distance to the user's location, the frame time and a set of on-screen
 * buttons. The static animation state (frame index, hold count, sweep angle, loading dots) is
 * moved forward by the public static advanceAnimation and read by draw. drawAlerts refreshes the
 * alerts list that collectAlertsAt later searches from drawMyLocation and onTouchEvent. Button
 * rectangles laid out in draw are hit-tested by onTouchEvent, and the touch-down time and position
 * it records let isTouchHeld tell taps and long presses apart.
 */
package com.Galrarel.USARadar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every drawing helper shares the single Paint field and changes its colour, style and text size,
 * so each helper sets what it needs before drawing.
 */
public final class RadarOverlay extends Overlay {
	
	/**
	 * Cycles through 0, 1, 2, 3 and picks how many dots follow the loading text in draw.
	 */
	private static int loadingDots = 0;
	/**
	 * Static, so every instance shares it; draw and the constructor overwrite it from the stored
	 * animation setting.
	 */
	private static boolean playing = false;
	/**
	 * Index of the frame to show. Index 0 is held while playing, and -1 is turned into the last
	 * frame index by draw.
	 */
	private static int frameIndex = 0;
	/**
	 * Ticks left at frame 0 before the animation wraps; it starts at 0, so the first visit to
	 * frame 0 moves on at once.
	 */
	private static int frameHoldCount = 0;
	/**
	 * Start angle of the spinning sector drawn on the marker of the frame being loaded.
	 */
	private static int sweepAngle = 0;
	 /**
	  * Each call moves loadingDots through 0,1,2,3,0 and sweepAngle through 0,45,...,315,0. A step
	  * call lowers frameIndex by one unless it is already negative, so 0 goes to -1, which draw
	  * wraps to the last frame. While playing, frame 0 is held: with frameHoldCount at 2, the
	  * first call at 0 drops the count to 1 and the second drops it to 0, moves to -1 and resets
	  * the count to 2.
	  */
	 public static void advanceAnimation(boolean step)
	 {
	    	loadingDots++;
	    	if (loadingDots > 3)
	    		loadingDots = 0;
	    	if (step)
	    	{
	    		if (frameIndex >= 0)
	    			frameIndex--;
	    	}
	    	else if (playing)
	    	{
	    		// hold the newest frame for a couple of ticks before moving on
	    		if (frameIndex == 0)
	    		{
	        		if (--frameHoldCount <= 0)
	        		{
	        			frameIndex--;
	        			frameHoldCount = 2;
	        		}
	    		}
	    		else	    		
	    			if (frameIndex >= 0)
	    				frameIndex--;	    		
	    	}
	    	sweepAngle += 45;
	    	if (sweepAngle >= 360)
	    		sweepAngle = 0;
	 }	 
	 	 	 
	 /**
	  * Alerts found under the last tap. drawMyLocation labels the highlighted ones and clears the
	  * list once none is labelled.
	  */
	 private ArrayList <MapArea> tappedAlerts = null;
	 /**
	  * Screen point of the last tap that found alerts.
	  */
	 public int tapX = 0;
	 public int tapY = 0;
	 /**
	  * Reused as the output point of the map projection, so no new Point is made each draw.
	  */
	 private Point myPixel = null;
	 /**
	  * Bounds of the centre icon, or of the arrow after rotation. The next drawMyLocation uses
	  * them to place the labels of tapped alerts.
	  */
	 private Rect myIconBounds = new Rect();
	 /**
	  * Alerts under the screen centre, labelled below the distance text and checked by
	  * onTouchEvent when no tapped alert was hit.
	  */
	 private ArrayList <MapArea> nearbyAlerts = null;
	 /**
	  * lastCenterX and lastCenterY keep the previous map centre in E6 units. A change turns on
	  * highlighting when nearby alerts are collected again.
	  */
	 private Point lastCenter = null;
	 private int lastCenterX = 0;
	 private int lastCenterY = 0;
	 /**
	  * Time of the last location poll that gave a fix. In GPS mode, currentLocation polls again
	  * only after 10 s have passed.
	  */
	 private long lastLocationTime = 0;
	 /**
	  * Updated only when currentLocation actually polls the location source.
	  */
	 private boolean hasFix = false;
	 private Rect arrowBounds = new Rect();
	 /**
	  * Reusable pixel buffers for polygon vertices. They are sized by the polygon's float count,
	  * which is twice the vertex count, and are replaced only when too short.
	  */
	 private int[] polyXs = null;
	 private int[] polyYs = null;
	 /**
	  * Simplification gap in dp. It starts at 10, and drawAlerts tunes it between 2 and 20 from
	  * how long each pass takes.
	  */
	 private int polyGapDpi = 10;
	 /**
	  * Set by drawAlerts on every draw: null when alerts are off, otherwise the list from
	  * AlarmUpdateThread. collectAlertsAt searches it.
	  */
	 private ArrayList<MapArea> alerts = null;
	 /**
	  * Scratch objects reused by drawFrames and drawAlerts to avoid an allocation per frame set or
	  * per vertex.
	  */
	 RectF trailBounds = new RectF();
	 Point startPoint = new Point();
	 Point endPoint = new Point();
	 /**
	  * Makes draw ask RadarControl for an update once, on the first pass that gets past the
	  * activation check.
	  */
	 private boolean firstDraw = true;
	
	 /**
	  * Projects each frame set's E6 bounds to pixels. A set lying wholly off-screen is told so
	  * through updateFrames(false, ...). A visible set gets its horizontally clipped area back in
	  * E6, plus its full pixel size, and then its frame is drawn. The loop stops early once the
	  * Region passed to the frames is empty. Returns how many frame draws returned true. If no set
	  * is visible and at least one lies off-screen, a "no radar" message is written.
	  */
	 private int drawFrames(AppState fs, final Canvas canvas, 
    		 final int frameIndex, 
    		 final int top,
    		 final int left,
    		 final int right,
    		 final int bottom,
    		 final MapView mapView)
    {
		if (fs == null)
        	return 0;
		// canZoomDraw may pull the map back from zoom 18 or more to 17 before anything is drawn.
		if (!canZoomDraw(mapView))
			return 0;
		int drawnCount = 0;
		try
		{
			int frameCount = 0;
			// The matching restore comes after the catch, so it also runs when drawing throws.
			canvas.save();
			
			fs.clearCache();
			
			paint.setAntiAlias(true);
			paint.setDither(true);
            paint.setFilterBitmap(true);
			
			// Opacity from the transparency percent: 0 gives alpha 255, 100 gives 0, and 30 gives
			// 255 - 7650/100 = 179.
			paint.setColor(Color.argb(255 - settings.getTransparence()*255 / 100, 0, 0, 0));
			
			final Region reg = new Region(left, top, right, bottom);
			boolean update = false;
			Point upperLeft;
			Point lowerRight;
	        for(RadarFrameSet f : fs.getRadarItems())
	        {
	        	// The frame set's left/top are passed as longitude/latitude E6, giving the
	        	// upper-left pixel; right/bottom give the lower-right pixel.
	        	upperLeft = geoToPixels(f.left, f.top, startPoint, mapView);
	        	lowerRight = geoToPixels(f.right, f.bottom, endPoint, mapView);
	        	// Rejects sets lying wholly past any edge of the view.
	        	if ((upperLeft.x > right) ||
	        		(lowerRight.x < left) || 
	        		(upperLeft.y > bottom) ||        		
	        		(lowerRight.y < top))
	        	{
	        		f.updateFrames(false, frameIndex, 0, 0, null);
	        		update = true;
	        		continue;
	        	}
	        	// Only the horizontal range is clipped; the vertical range always uses the full
	        	// top and bottom of the view.
	        	int clippedLeft = ((left > upperLeft.x) ? (left) : (upperLeft.x));
	        	int clippedRight = ((right < lowerRight.x) ? (right) : (lowerRight.x));
	        	{
	        		// visible part of the frame set in E6 coordinates
	        		final Point upperLeftGeo = pixelToE6Point(clippedLeft, top, null, mapView);
        			final Point lowerRightGeo = pixelToE6Point(clippedRight, bottom, null, mapView);
	        		final Rect e6Rect = new Rect(upperLeftGeo.x ,upperLeftGeo.y, lowerRightGeo.x, lowerRightGeo.y);
	        		f.updateFrames(true, frameIndex, lowerRight.x - upperLeft.x ,lowerRight.y - upperLeft.y, e6Rect);
	        		frameCount++;
	        		final RadarFrame fr = f.getFrame(frameIndex);
	        		trailBounds.set(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y);
	        		
	        		if ((fr!= null) && (fr.draw(canvas, paint, trailBounds, top, left, right, bottom, reg)))
	        			drawnCount++;
	        		if (reg.isEmpty())
	        			break;	        		
	        	}	        	 	  
	        }
	        // Example: a view 0..800 tall gives top1 = (0 + 400) / 2 = 200, a quarter of the way
	        // down, with the text inset by a tenth of the width on each side.
	        if ((frameCount == 0) && (update))
            {
            	int left1 = left + (right - left)/10;
            	int right1 = right - (right - left)/10;
            	int top1 = (top+bottom)/2;
            	top1 = (top1+top)/2;
            	paint.setColor(Color.BLACK);
            	paint.setTextSize(20f);
            	textRenderer.drawWrappedText(canvas, paint, USARadarActivity.getResourceText(R.string.id_NoRadar), left1, right1, top1);            	
            }
			
		}
		catch (Throwable e)
		{
			AppLog.logException("drawFrames", e);
		}	
		if (canvas != null)
			canvas.restore();
		
		return drawnCount;
    }
	
    /**
     * Fills p, or a new Point when p is null, with x holding longitude E6 and y holding latitude
     * E6, which is the reverse of GeoPoint's argument order.
     */
    private static Point pixelToE6Point(final int x, final int y, Point p, final MapView mapView)
    {
    	if (p == null)
    		p = new Point(0,0);
    	final GeoPoint gp = pixelToGeoPoint(x, y, mapView);
    	p.y = gp.getLatitudeE6();
    	p.x = gp.getLongitudeE6();
    	return p;
    }
    /**
     * The long arguments are cast to int for GeoPoint, and the projection writes the pixel into p,
     * which is returned.
     */
    private static Point geoToPixels(final long lonE6, final long latE6, Point p, final MapView m)
    {
    	if (p == null)
    		p = new Point();
    	GeoPoint gp = new GeoPoint((int)latE6, (int)lonE6);
    	return m.getProjection().toPixels(gp, p);
    }
    private static GeoPoint pixelToGeoPoint(final int x, final int y, final MapView mapView)
    {
    	return mapView.getProjection().fromPixels(x, y);
    }
    
    public static void noOp()
    {
    }

	private Preferences settings = null;
	
	Resources resources = null;
	
	private TextDrawer textRenderer = new TextDrawer();
	
	/**
	 * Shared by every drawing helper; its antialias, dither and filter flags are set in drawFrames
	 * and left on.
	 */
	private Paint paint = new Paint();
	
	/**
	 * The button rectangles start empty, so contains() fails until draw lays them out.
	 * stepButtonBounds is emptied again while playing.
	 */
	private Rect mainButtonBounds = new Rect(0, 0, 0, 0);
	private Rect alarmButtonBounds = new Rect(0, 0, 0, 0);
	private Rect locationButtonBounds = new Rect(0, 0, 0, 0);
	private Rect playButtonBounds = new Rect(0, 0, 0, 0);
	private Rect stepButtonBounds = new Rect(0, 0, 0, 0);
	private Rect settingsButtonBounds = new Rect(0, 0, 0, 0);
	private Rect backButtonBounds = new Rect(0, 0, 0, 0);
	private Rect colorBarBounds = new Rect(0, 0, 0, 0);
	private Rect zoomInButtonBounds = new Rect(0, 0, 0, 0);
	private Rect zoomOutButtonBounds = new Rect(0, 0, 0, 0);
		
	/**
	 * Each press time is set whenever a touch falls inside its button; drawButtonIcon shows that
	 * button darker for 500 ms afterwards.
	 */
	private long alarmPressTime = 0;
	private long locationPressTime = 0;
	private long mainPressTime = 0;
	private long stepPressTime = 0;
	private long playPressTime = 0;
	private long settingsPressTime = 0;
	private long backPressTime = 0;
	private long zoomInPressTime = 0;
	private long zoomOutPressTime = 0;
		
	private BitmapCache iconDrawer = new BitmapCache();    
    
    
    /**
     * The icon is drawn through a paint coloured by state: 0x40 alpha when disabled, opaque black
     * when pressed within the last 500 ms, and 0xa0 alpha otherwise. A press time in the future
     * counts as not pressed.
     */
    private void drawButtonIcon(final long pressTime,  int backIcon, Canvas canvas, final Rect bounds, 
    		boolean en, final Resources resources)
    {
		final long now = System.currentTimeMillis();
		
		if (!en)
			paint.setColor(0x40000000);
		else
		{
			// pressed within the last half second
			if ((pressTime > now) || (now - pressTime >= 500))
				paint.setColor(0xa0000000);
			else
				paint.setColor(Color.BLACK);
		}
		
	    iconDrawer.drawBitmap(resources, backIcon, canvas, bounds, paint);
    }
	/**
	 * Stays null until setLocationSource is called; until then drawMyLocation draws nothing.
	 */
	private MyLocationOverlay2 locationSource = null;
	
	/**
	 * Made in the constructor, so it posts to the looper of the constructing thread; onLongPress
	 * uses it to open the menu.
	 */
	Handler handler = null;
					
    /**
     * Copies the satellite flag used to notice changes in draw, and resets the shared static
     * playing flag from settings.
     */
    public RadarOverlay(Preferences optionsStore)
    {
    
		settings = optionsStore;
		satelliteOn = settings.isSatellite();
		playing = settings.isAnimationState();		
		handler = new Handler();		
    }
    
    /**
     * When alerts are on and tapped alerts exist, it labels the highlighted ones that getUnionRect
     * accepts and returns without drawing the distance. Otherwise it clears tappedAlerts and, if
     * the distance setting is on, draws the centre icon, the location dot, an arrow with the
     * distance in miles, and labels for alerts under the centre. Each label's bounds become the
     * hit rectangle onTouchEvent tests.
     */
    private void drawMyLocation(final Canvas canvas, int width, int height, final GeoPoint mapCenter, final Projection mapProjection)
    {
    	if(locationSource == null)
    		return;
    	
    	paint.setTextSize(USARadarActivity.dpToPx(16));
    	// y holds the horizontal centre and x the vertical position here, the reverse of the usual
    	// naming.
    	int y = width/2;
    	int x = height/2, ty = 0;
    	if(settings.isRadarAlert())
    	{
    		boolean pressed = false;
    		if (tappedAlerts != null)
        	{
    		// Labels start one text height above the icon when two text heights fit both above and
    		// below it, otherwise at the icon's bottom when that fits, otherwise at half the view
    		// height.
    		int th = textRenderer.getTextHeight(paint, "Xy");
	    		if ((myIconBounds.top - th*2 > 0) && (myIconBounds.top+ th*2 < height))
	    			x = myIconBounds.top - th;    			
	    		else if ((myIconBounds.bottom - th*2 > 0) && (myIconBounds.bottom+ th*2 < height))
	    			x = myIconBounds.bottom;
	    		    			
	        	for (final MapArea alert : tappedAlerts)
	        	{
	        		if ((!alert.isHighlighted()) || (!alert.getUnionRect(myIconBounds)))
	        			continue;
	        		final String text = alert.getSubtitleWithArrow();
	        		// getTextBounds is used only for the text width; the next lines overwrite the
	        		// bounds with the on-screen hit rectangle.
	        		paint.getTextBounds(text, 0, text.length(), alert.bounds);
	        		ty = (int) textRenderer.drawLabel(canvas, paint, text, 0, width, x, Paint.Align.CENTER);
	        		alert.bounds.set(y - alert.bounds.width()/2, x,  y + alert.bounds.width()/2, x + ty);
	    			x += ty;
	    			pressed = true;
	        	}
        	}
    		// While tapped-alert labels are shown, nearbyAlerts is emptied so onTouchEvent cannot
    		// match stale centre labels.
    		if (pressed)
    		{
    			if ((nearbyAlerts) != null && (!nearbyAlerts.isEmpty()))
    	    		nearbyAlerts.clear();    			
    			return;
    		}
    	}    	    	
    	if ((tappedAlerts) != null && (!tappedAlerts.isEmpty()))
    		tappedAlerts.clear();
    	
					
		if(!settings.isDistance()) 
			return;
    	final GeoPoint myLocation = currentLocation();
    	if(myLocation==null || mapCenter==null || mapProjection==null) 
    		return;
    	
    	// Icon radius of 20 scaled by the UI factor; it also sets the distance threshold for the
    	// arrow.
    	float rad = 20.0f * USARadarActivity.getUiScale();
    	int cx = width/2, cy=height/2;
    	final USARadarActivity context = USARadarActivity.getInstance();
    	if(context == null) 
    		return;
    	 		
    	myIconBounds.set((int)(cx-rad), (int)(cy-rad), (int)(cx+rad), (int)(cy+rad));
    	paint.setColor(0x90ffffff); 
    	iconDrawer.drawBitmap(context.getResources(), R.drawable.pricel, canvas, myIconBounds, paint);
        canvas.save();        
    	myPixel = mapProjection.toPixels(myLocation, myPixel);
        // The location dot appears only when it is strictly inside the view and the map is not
        // being centred on a live GPS fix.
        if((!settings.isFollowByGPS() || !hasFix) && myPixel.x > 0 && myPixel.x < width && myPixel.y > 0 && myPixel.y < height )
        {
			final int dInds = (int) (rad/4) + 1;
			arrowBounds.set(myPixel.x-dInds, myPixel.y-dInds, myPixel.x+dInds, myPixel.y+dInds);
			iconDrawer.drawBitmapProportion(context.getResources(), R.drawable.radpoint, canvas, arrowBounds, paint);
        }
        
        // The first label line sits 1.2 radii below the centre.
        int ddx=myPixel.x-cx, ddy=myPixel.y-cy, position=cy + (int) (1.2f * rad);
        double dist=Math.hypot(ddx, ddy);
        
        // The arrow and distance appear only when the location is more than one radius from the
        // centre in pixels.
        if(dist > rad)
        {
        	// arrow pointing from the map center to my location
			double deg=Math.atan2(ddy, ddx)*180/Math.PI + 90; 
			paint.setColor(Color.WHITE);
			canvas.rotate((float)deg, cx, cy);        	
			// myIconBounds grows to the arrow box, which the next draw uses to place tapped-alert
			// labels.
			myIconBounds.set((int)(cx-rad*1.2), (int)(cy-rad*1.2), (int)(cx+rad*1.2), (int)(cy+rad*1.2));
        	iconDrawer.drawBitmap(context.getResources(), R.drawable.arrow, canvas, myIconBounds, paint);
        	canvas.restore();
        	
        	myPixel = mapProjection.toPixels(myLocation, myPixel);
			final double lat1 = mapCenter.getLatitudeE6()/1E6;
			final double lon1 = mapCenter.getLongitudeE6()/1E6;
			final double lat2 = myLocation.getLatitudeE6()/1E6;
			final double lon2 = myLocation.getLongitudeE6()/1E6;
			// haversine distance in miles
			final double	dLat=(lat2-lat1)*Math.PI/180, dLon=(lon2-lon1)*Math.PI/180,
  			    			a= Math.pow(Math.sin(dLat/2),2) + Math.cos(lat1*Math.PI/180)*Math.cos(lat2*Math.PI/180)*Math.pow(Math.sin(dLon/2),2),
  			    			c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)),
  			    			d = (6367 * c)/1.609;
			y = (int) d;
			paint.setTextSize(USARadarActivity.dpToPx(16));
			// Moves position down by the value drawLabel returns, so the alert labels start below
			// the distance text.
			position = (int) (textRenderer.drawLabel(canvas, paint, y + " miles", 0, width, position, Paint.Align.CENTER) + position);
        }
              
        if(settings.isRadarAlert())
        {
        	// Highlighting is recomputed only when the map centre has moved since the last draw;
        	// otherwise the existing highlights are kept.
        	if (nearbyAlerts == null)
        		nearbyAlerts = new ArrayList<MapArea>();
			boolean update = false;
        	lastCenter = new Point(mapCenter.getLongitudeE6(), mapCenter.getLatitudeE6());
        	if (lastCenter != null)
        	{
        		if ((lastCenterX != lastCenter.x) || (lastCenterY != lastCenter.y))
        			update = true;
        		lastCenterX = lastCenter.x;
        		lastCenterY = lastCenter.y;
        	}
        	// Collects alerts whose area contains the screen centre pixel, then stacks their
        	// labels and stores their hit rectangles.
        	if(collectAlertsAt(cx, cy, update, nearbyAlerts))
        	{
            	for (final MapArea alert: nearbyAlerts)
            	{
	            	final String text = alert.getSubtitleWithArrow();
	        		paint.getTextBounds(text, 0, text.length(), alert.bounds);
	        		ty = (int) textRenderer.drawLabel(canvas, paint, text, 0, width, position, Paint.Align.CENTER);
	        		alert.bounds.set(cx - alert.bounds.width()/2, position,  cx + alert.bounds.width()/2, position + ty);
	        		position += ty;	        		
            	}	
        	}
        }
    }
    
    /**
     * Turns the view corners into a longitude/latitude box. For each available alert, it walks its
     * polygons, stopping at the first null polygon or null bounds and skipping lists shorter than
     * 2. Polygons outside the box or the view in pixels are skipped. Large ones are traced with
     * vertex thinning and small ones are replaced by their rectangle. Each alert's polygons go
     * into one Path drawn in the alert's colour, filled when highlighted. setRect records each
     * drawn polygon's pixel rectangle on the alert.
     */
    private void drawAlerts(final Canvas canvas, long left, final long top, final long right, final long bottom, final MapView v)
	{
        // Cleared first, so with alerts turned off collectAlertsAt finds nothing.
        alerts = null;
		try
        {
        	if (!settings.isRadarAlert())
        		return;
        	
        	alerts = AlarmUpdateThread.getAlarms();
	    	if ((alerts == null) || (alerts.size() <= 0))  
	        	return;
	
	    	final int lineGapThreshold = USARadarActivity.dpToPx(polyGapDpi);

	    	long timeBgn = System.currentTimeMillis();
	    	long timeGDI = 0, timeGDIbgn;
	    	// Stroke width follows the display density but is never below 1 pixel.
	    	float d = USARadarActivity.getDoubleDensity();
	    	if (d < 1.0f)	
	    		d = 1.0f;
	    	int fInvisibleNum1 =0;
	    	int fInvisibleNum2 =0, fAlertNumPainted = 0;
	    	
	    	final float strokeWidthOld = paint.getStrokeWidth();
	    	paint.setStrokeWidth(d);
	    	final Paint.Style styleOld = paint.getStyle(); 
	    	int k, fRect = 0;
	    	boolean ok, rectMode;
	    	int mLeft, mTop, mRight, mBottom;
	    	// The top-left corner gives the minimum longitude and maximum latitude; the
	    	// bottom-right corner gives the opposite, since screen y grows downward.
	    	Point startLL = pixelToE6Point((int)left, (int)top, startPoint, v);
	    	final float minLon = ((float)startLL.x)/1000000f;
	    	final float maxLat = ((float)startLL.y)/1000000f;
	    	startLL = pixelToE6Point((int)right, (int)bottom, startPoint, v);
	    	final float maxLon = ((float)startLL.x)/1000000f;
	    	final float minLat = ((float)startLL.y)/1000000f;
	    	
	    	int fPolyCount = 0;
			float x0,y0;
			int lineCount=0, polygonCount=0;

    		for(final MapArea m : alerts)
	    	{	    		
    			if (m ==null)
    				continue;

	    		m.clearRects();
	    		if (!m.isAvailable())		    
		    		continue;		
		    	
	    		fAlertNumPainted++;
	    		
	    		rectMode = false;
        		Path path = null;
	    		for (int polygonIndex = 0; polygonIndex < 1000; polygonIndex++)
	    		{
		    		final ArrayList<Float> pol = m.getPolygon(polygonIndex);
		    		if (pol == null)
		    			break;
		    		if (pol.size() < 2)
		    			continue;
		    		final RectF polygonRect = m.getPolygonBounds(polygonIndex);
		    		if (polygonRect == null)
		    			break;
	    			fPolyCount++;
	    						    			
	    			ok = true;
					// In polygonRect, top is the northern latitude and bottom the southern, so top
					// > bottom, unlike screen rectangles.
					if(polygonRect.right <= minLon ||
						polygonRect.left >= maxLon ||
						polygonRect.bottom >= maxLat ||
						polygonRect.top <= minLat)
						ok = false;
				
					if (!ok)
					{
						fInvisibleNum1++;
						continue;
					}
					// Pixel bounds of the polygon; the next test checks them exactly against the
					// view.
					startLL = geoToPixels((int)(polygonRect.left * 1000000f), (int)(polygonRect.top * 1000000f), startPoint, v);
					mLeft = startLL.x;
					mTop = startLL.y;
					
					startLL = geoToPixels((int)(polygonRect.right * 1000000f), (int)(polygonRect.bottom * 1000000f), startPoint, v);
					mRight = startLL.x;
					mBottom = startLL.y;
								    			
					ok = ((mRight > left) && (mLeft < right) && (mBottom > top) && (mTop < bottom));
					if (!ok)
					{
						fInvisibleNum2++;
						continue;
					}
					
					// A polygon at least the gap wide or tall in pixels is traced vertex by
					// vertex; smaller ones become a rectangle.
					if (mRight - mLeft >= lineGapThreshold || mBottom - mTop >= lineGapThreshold)
					{
						
						if((polyXs != null) && (polyXs.length < pol.size()))
							polyXs = null;
						if((polyYs != null) && (polyYs.length < pol.size()))
							polyYs = null;
						
						if(polyXs == null)
							polyXs = new int[pol.size()];
						if(polyYs == null)
							polyYs = new int[pol.size()];
						
						final int lines = pol.size() - 1;
						
						int points = 0;
						final float dX, dY;
						// The pixel gap converted to degrees: a 20 px threshold over a polygon 2
						// degrees wide spanning 200 px gives dX = 0.2.
						if (mRight - mLeft > 0) dX = lineGapThreshold * polygonRect.width()/(mRight - mLeft); else dX = 0;
						if (mBottom - mTop > 0) dY = lineGapThreshold * (polygonRect.top - polygonRect.bottom)/(mBottom - mTop); else dY = 0;
						float xPrev = 0, yPrev = 0;
						int prevPoint2X = 0, prevPoint2Y = 0;
						for (k = 0; k < lines; k += 2)
		    			{
					    	x0 = pol.get(k + 1);
					    	y0 = pol.get(k + 0);
					    	
					    	// skip vertices within the gap of the last kept one, except the first and last
					    	if ((k != 0) && (k != lines - 1)  && 
					    			(x0 >= xPrev - dX) && (x0 <= xPrev + dX) && 
					    			(y0 >= yPrev - dY) && (y0 <= yPrev + dY))
					    		y0 = yPrev;
					    	else
					    	{
					    		startLL = geoToPixels((int)(x0*1000000f), (int)(y0*1000000f), startPoint, v);
					    		// A vertex landing on the same pixel as the last kept one is
					    		// dropped too, but the first and last are always kept.
					    		if ((k == 0) || (k == lines - 1) || (prevPoint2X != startLL.x) || (prevPoint2Y != startLL.y))
					    		{
					    			prevPoint2X = startLL.x; prevPoint2Y = startLL.y;
			    	    			polyXs[points] = prevPoint2X;
			    	    			polyYs[points] = prevPoint2Y;
			    	    			points++;
					    		}
							    xPrev = x0;
					    	}
					    	yPrev = y0;
			    		}
						if (points > 0)
						{
							m.setRect(polygonIndex, mLeft, mTop, mRight, mBottom);
				    		
				    		if (path == null)
				    			path = new Path();
				    		
						    path.moveTo(polyXs[0], polyYs[0]);
						    for(int j = 1; j < points; j++)
						    	path.lineTo(polyXs[j], polyYs[j]);
					    	path.close();
				    		rectMode = true;
					    	
						}
						// lineCount and polygonCount only feed the timing log below.
						lineCount += points;
						polygonCount++;	
					}
					else
					{
						// too small on screen: draw its bounding rectangle
						rectMode = true;
						m.setRect(polygonIndex, mLeft, mTop, mRight, mBottom);
			    		
			    		if (path == null)
			    			path = new Path();
			    		
					    path.moveTo(mLeft, mTop);
					    path.lineTo(mRight, mTop);
				    	path.lineTo(mRight, mBottom);
				    	path.lineTo(mLeft, mBottom);
				    	path.lineTo(mLeft, mTop);
				    	path.close();
				    	
					    fRect++;
					}
		    	}
	    		
				// rectMode is set only after a shape was added, so path is non-null here.
				if (rectMode)
				{
					timeGDIbgn = System.currentTimeMillis();
			    	paint.setColor(m.getColor());
			    	paint.setStyle(((m.isHighlighted()) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE));
		    		canvas.drawPath(path, paint);
			    	// Reset to fill-and-stroke for the next alert; the style saved on entry is
			    	// restored after the loop.
			    	paint.setStyle(Paint.Style.FILL_AND_STROKE);
			    	timeGDI+=System.currentTimeMillis() - timeGDIbgn;
				}
        	}
	    	
	    	// adapt the simplification gap to how long this pass took
	    	long tm = System.currentTimeMillis() - timeBgn;
	    	// Example: gap 5 after a 3000 ms pass jumps to 10; gap 12 after 3000 ms goes to 13
	    	// through the second branch; any gap above 2 after a pass under 100 ms goes down by 1.
	    	if ((tm > 2000) && (polyGapDpi < 10))
	    		polyGapDpi = 10;	    		
	    	else if ((tm > 500) && (polyGapDpi < 20))
	    		polyGapDpi++;	    		
	    	else if ((tm < 100) && (polyGapDpi > 2))
	    		polyGapDpi--;

	    	
	    	// Restores the colour, stroke width and style the shared paint had on entry.
	    	paint.setColor(Color.WHITE);
	    	paint.setStrokeWidth(strokeWidthOld);
	    	paint.setStyle(styleOld);
	    	AppLog.log("drawAlerts time="+tm+
	    					" GDItime="+timeGDI+
	    					"  mGapDPI="+polyGapDpi+	    					
	    					" alert=" + fAlertNumPainted + 
	    					" pol=" + fPolyCount + 
	    					" invisible1=" + fInvisibleNum1 + 
	    					" invisible2=" + fInvisibleNum2 + 
	    					" rect="+fRect+
	    					" poligons="+polygonCount+
	    					" lines="+lineCount);
        }
        catch (Throwable e)
        {
			AppLog.logException("drawAlerts exception", e);
        }
	}
	
	/**
	 * A touchDownTime of 0 means no press is being tracked; up, move-away and long press all reset
	 * it.
	 */
	private long touchDownTime = 0;
	private long touchDownX = 0;
	private long touchDownY = 0;
	
	/**
	 * Measures how far the latest touch point is from the down point. The limit is the main button
	 * width for a tap, or a quarter of it for a long press: width 100 allows 100 px or 25 px. In
	 * motion only the distance counts. Otherwise a tap must be under 1 s old and a long press
	 * between 2 and 10 s. Until draw lays out the button its width is 0, so only a touch that has
	 * not moved passes.
	 */
	private boolean isTouchHeld(final boolean fromLongPress, final boolean inMotion)
	{
		if(touchDownTime == 0)
			return false;
		
		final double d = Math.hypot(touchDownX - touchX, touchDownY - touchY);
		// allowed finger movement, relative to the main button width
		double w = mainButtonBounds.width();
		boolean held = d <= (fromLongPress ? w/4 : w);
		if (held)
		{
			if (inMotion)
				return true;
			
			long now = System.currentTimeMillis();
			if ((now - touchDownTime < 1000) && (!fromLongPress))
				return true;
			if ((now - touchDownTime > 2000) && (now - touchDownTime < 10000) && (fromLongPress))
				return true;			
			return false;			
		}
		return false;
	}
	
	/**
	 * Zoom-in stops at level 17 and zoom-out at level 2; a null MapView counts as allowed.
	 */
	static boolean canZoomIn(final MapView mapView)
	{
		return ((mapView == null) || (mapView.getZoomLevel() < 17));
	}
	static boolean canZoomOut(final MapView mapView)
	{
		return ((mapView == null) || (mapView.getZoomLevel() > 2));
	}
	
	/**
	 * Below zoom 18 it returns true at once. At 18 or more it sets zoom 17 and still returns true;
	 * it returns false only when the controller is missing or setZoom throws.
	 */
	private static boolean canZoomDraw(final MapView mapView)
	{
		if (mapView == null)
			return true;
		
		if (mapView.getZoomLevel() < 18)
			return true;

		try
		{
			final MapController mapController = mapView.getController();		
			if (mapController == null)		
				return false;

			mapController.setZoom(17);
		}
		catch (Throwable e)
		{
			AppLog.logException("canZoomDraw", e);
			return false;
		}
		return true;
	}
	
	/**
	 * In GPS mode the source is polled only on the first call or when more than 10 s have passed
	 * since the last fix. Between polls, or when a poll finds nothing, the point stored in
	 * settings is used, and each fix is saved there. Otherwise the manually set location from
	 * settings is returned.
	 */
	private GeoPoint currentLocation()
	{
		GeoPoint loc;
		if(settings.isFollowByGPS())
		{							
			if((locationSource  != null) && ((lastLocationTime == 0) || (lastLocationTime + 10000 < System.currentTimeMillis())))
			{
				loc = locationSource .getMyLocation();
				hasFix = loc != null;
			}
			else
				loc = null;
			if (loc == null)
				loc = settings.getGPSPoint(false);			
			else 
			{
				lastLocationTime = System.currentTimeMillis();
				settings.setGPS(loc);
			}
		}
		else loc = settings.getMyLocation();
		
		return loc;
	}
	
	public final void setLocationSource(final MyLocationOverlay2 loc)
	{
		locationSource = loc;
	}
	/**
	 * Centres the map on currentLocation. In GPS mode without a fix, with zoomOnFirstFix set, it
	 * also registers FirstFixRunnable to run on the source's first fix.
	 */
	public final void moveToMyLocation(final MapView mapView, boolean zoomOnFirstFix)
	{
		if (mapView == null)
			return;
        try
        {
        	final MapController mapController = mapView.getController();	
        	if (mapController == null)		
        		return;
        
        	GeoPoint loc = currentLocation();
                            
            if (loc != null)                        	
            {
            	mapController.setCenter(loc);
            	if (settings.isFollowByGPS() && (!hasFix) && zoomOnFirstFix)
        			locationSource.runOnFirstFix(new FirstFixRunnable(this));
            }
        }
        catch (Throwable e)
        {
			AppLog.logException("USA radar on moveToMyLocation ", e);
        }		
	}	
	/**
	 * Flips the stored animation state rather than the static flag, saves it, and sends the frame
	 * back to 0 when stopping.
	 */
	public final void toggleMode()
	{
		playing = !settings.isAnimationState();
		settings.setAnimationState(playing);
		settings.save(USARadarActivity.getInstance());
		if (!playing)
			frameIndex = 0;		
	}
	/**
	 * Acts only while the finger has stayed within a quarter button width for 2 to 10 s. Clearing
	 * touchDownTime makes it fire once and stops the following up event from counting as a tap.
	 */
	public final void onLongPress()
	{
		if(!isTouchHeld(true, false))
			return;
		
		AppLog.log("onLongClick detected");
		touchDownTime = 0;
    	try
    	{
    		handler.post(new MapMenuRunnable(this));
    	}
    	catch (Throwable e) 
    	{
			AppLog.logException("USA radar onLongClick ", e);
    	}
	}
	/**
	 * Skips the shadow pass. The order matters: drawAlerts refreshes the alerts list before
	 * drawMyLocation collects from it, frames are drawn over the alert outlines, and buttons are
	 * drawn last, on top. Until activation only the activation message is shown, and that return
	 * also skips super.draw.
	 */
	@Override
	public final void draw(final Canvas canvas, final MapView mapView, final boolean shadow) 
	{		
		if (shadow)
			return;
		AppLog.showPendingToast();
		if (mapView == null)
		{			
			super.draw(canvas, mapView, shadow);
			return;
		}
		
		try
		{
			settings.setZoomLast(mapView.getZoomLevel());
			final AppState fs = USARadarActivity.getAppState();
	        RefreshTask.setSpeedLevel(settings.getAnimation());
	        
	        // A negative index wraps to the last frame. Without a pending image everything goes
	        // back to 0. While playing, it steps down to the nearest frame that hasImageAt(false)
	        // accepts; if hasImageAt(true) rejects that frame, it searches down from the top
	        // instead, stopping at 0. The result is stored back into the static index.
	        int frameIndex1 = frameIndex;
	        if (frameIndex1 < 0)
	        	frameIndex1 = fs.getMaxFrameCount() - 1;
	        
	        playing = settings.isAnimationState();
	        if (!fs.hasPendingImage())            
	        	frameIndex1 = frameIndex = 0;
	        else
	        {
	        	// while playing, fall back to the nearest loaded frame
	        	if (playing)
		        {
		        	while ((frameIndex1 > 0) && (!fs.hasImageAt(frameIndex1, false))) frameIndex1--;	        	
		        	if (!fs.hasImageAt(frameIndex1, true)) for (frameIndex1 = fs.getMaxFrameCount() - 1; (frameIndex1 > 0) && (!fs.hasImageAt(frameIndex1, true)); frameIndex1--);
		        }	        
	        	frameIndex = frameIndex1;
	        }
	        	
	        
	        // Read before the frames are drawn so checkFrameTime can compare against it
	        // afterwards.
	        final long timeOld = fs.getFirstTime();
	
	        final int top = mapView.getTop();
	        final int left = mapView.getLeft();
	        final int right = mapView.getRight();
	        final int bottom = mapView.getBottom();                
	        
	        paint.setTextSize(15);
	        
	        final int	dx = right - left;	          
	        final int 	dy = bottom - top;
	        
	        if (!settings.isActivated())
	        {
	        	String s = settings.getActivationMessage();
	        	if ((s != null) && (s.length() > 0 ))
	        	{
	        		paint.setColor(Color.RED);
	        		textRenderer.drawWrappedText(canvas, paint, s, left, right, top);
	        	}
	        	return;
	        }
	        
	        // Example: an 800 px tall view gives gap 20, used as the y of the marker dots and of
	        // the time text.
	        final int gap = dy / 40;
	        int brightness = settings.getWeatherMapTransparent();
	        // 0 and 100 mean no dimming. Otherwise alpha is (100 - brightness) * 255 / 100, masked
	        // to a black colour. Example: 40 gives 153.
	        if ((brightness < 100) && (brightness != 0))
	        {
		        RectF r = new RectF();
		        if (brightness < 0) brightness = 0;
		        if (brightness > 100) brightness = 100;
		        paint.setColor((((100 - brightness)*255 / 100) << 24) & 0xff000000);
		        paint.setStyle(Paint.Style.FILL);
		        // Covers from the origin to right/bottom, not from left/top.
		        r.set(0, 0, right, bottom);
		        canvas.drawRect(r, paint);
	        }
	        paint.setColor(Color.BLACK);
	        
	        drawAlerts(canvas, left, top, right, bottom, mapView);

			final int drawnCount = drawFrames(fs, canvas, frameIndex1, top, left, right, bottom, mapView);
	
			fs.checkFrameTime(timeOld);
	        
	        drawFrameMarkers(fs, canvas, frameIndex1, dx, gap, dy);
	        
	        // Written from the horizontal centre at twice the gap. A "loading" suffix with 0 to 3
	        // dots is added while getCurrentIndex is not negative.
	        if (settings.isBytes())
	        {	
	        	int x = dx / 2;
	        	int y = gap * 2;
	        	String text = AppState.getDownloadedText();
	        	
	        	if (fs.getCurrentIndex() >= 0)
	        	{
	        		text += ". " + USARadarActivity.getResourceText(R.string.id_Loading);
	        		if (loadingDots == 1)
	        			text += ".";
	        		else if (loadingDots == 2)
	        			text+= "..";
	        		else if (loadingDots >= 3)
	        			text+= "...";
	        	}	        		
	        	
	        	paint.setColor(Color.BLACK);
	        	paint.setTextSize(USARadarActivity.dpToPx(16));
	        	textRenderer.drawLabel(canvas, paint, text, x, dx, y, Paint.Align.LEFT);
			}
				
	        
			drawMyLocation(canvas, right - left, bottom - top, mapView.getMapCenter(), mapView.getProjection());
	    	       
	        // The time is shown only when a frame was drawn. The frame time is shifted by the
	        // default zone's current offset in whole minutes (UTC-5 gives -300 minutes, or
	        // -18,000,000 ms) before formatting.
	        if ((drawnCount != 0) && (settings.isTime()))
	        {
		        final long frameTime = fs.getTimeAt(frameIndex1);
		        if (frameTime != 0)
				{	     
		           paint.setTextSize(USARadarActivity.dpToPx(24));
		           final long time = new Date().getTime();
		           final long minutes = TimeZone.getDefault().getOffset(time) / 60000;
		           final long offset = minutes*60000;
		            
		           final String timeText = DateFormat.format("h:mm AA", new Date(frameTime + offset)).toString();     
		           textRenderer.drawLabel(canvas, paint, timeText, left, (left+right)/2, gap, Paint.Align.CENTER);	           
				}	
	        }

	        // Fetched lazily from the activity; buttons are skipped until resources are available.
	        if (resources == null)
	        {
				final USARadarActivity activity = USARadarActivity.getInstance();
				if (activity != null)
					resources = activity.getResources();
	        }

	        if (resources != null)
	        {
		        // Example: UI scale 1.5 on a 400 px wide screen gives 75, and 750 > 400 caps it at
		        // 40, so spacing is 10.
		        int btnW = (int) (50 * USARadarActivity.getUiScale());
		        if (btnW*10 > USARadarActivity.getScreenWidth() && USARadarActivity.getScreenWidth() > 100) 
					btnW = USARadarActivity.getScreenWidth() / 10;
		        final int spacing = btnW / 4;
		        
		        // Compact mode shows only the main button at the bottom right; the others keep
		        // their last rectangles but onTouchEvent ignores them in this mode.
		        if (!settings.isRadarButtons())
		        {
		        	mainButtonBounds.set(dx - btnW - btnW / 2, dy - spacing - btnW, dx - btnW / 2, dy - spacing);
		        	
		        	drawButtonIcon(mainPressTime, R.drawable.rad_button, canvas, mainButtonBounds, true, resources);
		        }	   
		        else
		        {
		        	// The colour bar runs along the bottom and the play button sits above its
		        	// right end. The row to its left places each button one and a half widths from
		        	// the next (width btnW, gap btnW/2). The alarm, location and main buttons are
		        	// stacked above play.
		        	colorBarBounds.set(spacing + btnW, dy - spacing - btnW/3, dx - spacing, dy - spacing);
		        	
		        	playButtonBounds.set(dx - btnW - btnW / 2, colorBarBounds.top - spacing - btnW, dx - btnW / 2, colorBarBounds.top - spacing);
		        	stepButtonBounds.set(playButtonBounds.left - btnW - btnW / 2, playButtonBounds.top, playButtonBounds.left - btnW / 2, playButtonBounds.bottom);
		        	zoomInButtonBounds.set(stepButtonBounds.left - btnW - btnW / 2, playButtonBounds.top, stepButtonBounds.left - btnW / 2, playButtonBounds.bottom);
		            zoomOutButtonBounds.set(zoomInButtonBounds.left - btnW - btnW / 2, playButtonBounds.top, zoomInButtonBounds.left - btnW / 2, playButtonBounds.bottom);
		        	settingsButtonBounds.set(zoomOutButtonBounds.left - btnW - btnW / 2, playButtonBounds.top, zoomOutButtonBounds.left - btnW / 2, playButtonBounds.bottom);
		        	backButtonBounds.set(settingsButtonBounds.left - btnW - btnW / 2, playButtonBounds.top, settingsButtonBounds.left - btnW / 2, playButtonBounds.bottom);
		        	
		        	alarmButtonBounds.set(playButtonBounds.left, playButtonBounds.top - spacing - btnW, playButtonBounds.right, playButtonBounds.bottom - spacing - btnW);
		        	locationButtonBounds.set(playButtonBounds.left, alarmButtonBounds.top - spacing - btnW, playButtonBounds.right, alarmButtonBounds.bottom - spacing - btnW);
		        	mainButtonBounds.set(playButtonBounds.left, locationButtonBounds.top - spacing - btnW, playButtonBounds.right, locationButtonBounds.bottom - spacing - btnW);
		        	
		        	// no step button while playing: shift the row over its place
		        	if (playing)
		        	{
		        		backButtonBounds.set(settingsButtonBounds);
			        	settingsButtonBounds.set(zoomOutButtonBounds);
			        	zoomOutButtonBounds.set(zoomInButtonBounds);
			        	zoomInButtonBounds.set(stepButtonBounds);
			        	stepButtonBounds.set(0,0,0,0);
		        	}
		        	
		        	paint.setColor(Color.BLACK);
		           	iconDrawer.drawBitmap(resources, R.drawable.radcolor2x, canvas, colorBarBounds, paint);	        		
		        	
			    	drawButtonIcon(playPressTime, (playing ? R.drawable.radstop2x : R.drawable.radplay2x), canvas, playButtonBounds, true, resources);
		        	if(!playing)
		        		drawButtonIcon(stepPressTime, R.drawable.radstep2x, canvas, stepButtonBounds, true, resources);
		           	drawButtonIcon(settingsPressTime, R.drawable.radsetting2x, canvas, settingsButtonBounds, true, resources);
		           	drawButtonIcon(backPressTime, R.drawable.mapbtnback_2x, canvas, backButtonBounds, true, resources);
		           	drawButtonIcon(zoomInPressTime, R.drawable.radzoomup, canvas, zoomInButtonBounds, canZoomIn(mapView), resources);
		           	drawButtonIcon(zoomOutPressTime, R.drawable.radzoomdown, canvas, zoomOutButtonBounds, canZoomOut(mapView), resources);
		           	
		           	drawButtonIcon(alarmPressTime, (settings.isRadarAlert() ? R.drawable.rad_alarm : R.drawable.rad_alarm_no), canvas, alarmButtonBounds, true, resources);
		           	drawButtonIcon(locationPressTime, R.drawable.rad_location, canvas, locationButtonBounds, true, resources);
		           	drawButtonIcon(mainPressTime, R.drawable.rad_button, canvas, mainButtonBounds, true, resources);
		        }
	        }
	           	
        	// Placed after the activation return, so no update is requested until the app is
        	// activated.
        	if (firstDraw)
        	{
        		firstDraw = false;
        		RadarControl.requestUpdate();
        	}
	        
		    // Applies a satellite setting changed elsewhere to the map only when it differs from
		    // the last value applied.
		    if (satelliteOn != settings.isSatellite())
		    {
		    	satelliteOn = settings.isSatellite();
	            mapView.setSatellite(satelliteOn);
		    }	           
		}  
		catch (Throwable e)	
		{	  
			AppLog.logException("USA radar draw", e);
		}
		
		// Also reached when the try block throws, but not after the activation return.
		super.draw(canvas, mapView, shadow);
	} 
	
	private boolean satelliteOn = false;	
	/**
	 * Draws one dot per frame across the right half of the width, newest index on the left: dx 800
	 * with 10 frames gives stepX 40 and x from 420 to 780. The radius is max(dx, dy)/120 + 1, e.g.
	 * 7 for 800, and 10 for the frame shown. The frame being loaded is gray with a black 45-degree
	 * sector at sweepAngle. hasImageAt(false) frames are black, hasImageAt(true) frames dark gray,
	 * and the rest light gray.
	 */
	private void drawFrameMarkers(AppState fs, final Canvas canvas, final int frameIndex, final int dx, final int gap, final int dy)
	{
        if (!settings.isIndicators()) 
        	return;
   		if ((fs == null) || (!fs.hasPendingImage()))
   			return;
    	
		int iRad;
		int iMax = fs.getMaxFrameCount();
		int x = dx;
		paint.setStyle(Paint.Style.FILL);
		if (iMax > 0)
		{
    		int iSelected = fs.getCurrentIndex();
    		int stepX = x/(iMax*2);
			x = x/2 + stepX/2;
    		for (int i = iMax - 1; i >= 0; i--)
			{
    			iRad = (Math.max(dx, dy) / 120) + 1;
    			if (i == frameIndex)
    				iRad = iRad*3 / 2;
    			if (iSelected == i)
    			{
    				// frame being loaded: gray dot with a rotating sector
    				paint.setColor(0xff808080);
    				canvas.drawCircle(x, gap, iRad, paint);
    				paint.setColor(Color.BLACK);
    				RectF oval = new RectF(x - iRad, gap - iRad, x + iRad, gap + iRad);
    				canvas.drawArc(oval, sweepAngle, 45, true, paint);
    			}
    			else
    				if (fs.hasImageAt(i, false))
    				{
    	    			paint.setColor(Color.BLACK);
    					canvas.drawCircle(x, gap, iRad, paint);    					
    				}
    				else
    					if (fs.hasImageAt(i, true))
    					{
    						paint.setColor(0xff707070);
    						canvas.drawCircle(x, gap, iRad, paint);    						
    					}
    					else
    					{
							paint.setColor(0xffb0b0b0);
    						canvas.drawCircle(x, gap, iRad, paint);
    					}
    			x+=stepX;
			}
		}
	}

	@Override
	public final boolean draw(final Canvas canvas, final MapView mapView, final boolean shadow, final long when) 
	{
    	return super.draw(canvas, mapView, shadow, when);
	}
	
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event, final MapView mapView) 
	{	
		return super.onKeyDown(keyCode, event, mapView);
	}
	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event, final MapView mapView) 
	{
		return super.onKeyUp(keyCode, event, mapView);
	}	
	
	@Override
    public final boolean onTap(final GeoPoint p, final MapView mapView) 
	{				
		return super.onTap(p, mapView);
	}
	
	/**
	 * Latest touch position, updated on every event before isTouchHeld reads it.
	 */
	int touchX = 0;
	int touchY = 0;
	
	/**
	 * Down records time and position and stores the touched point as the marker; up decides
	 * whether it was a tap; a move that strays too far cancels the press. Buttons are then
	 * hit-tested in order, main first and the rest only in full-button mode. A hit records the
	 * press time, acts on up, vibrates on down and consumes the event. Otherwise a tap with alerts
	 * on opens the dialog for a labelled alert under the finger, or else collects alerts at the
	 * tap.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent e, final MapView mapView) 
	{
		try
		{
			boolean handled = false;
	
			touchX = (int) e.getX();
			touchY = (int) e.getY();
			if (e.getAction() == MotionEvent.ACTION_DOWN)
			{
				touchDownTime = System.currentTimeMillis();
				touchDownX = (int) e.getX();
				touchDownY = (int) e.getY();
				
				settings.setMarker(pixelToGeoPoint(touchX, touchY, mapView));
			} 
			else 
				if (e.getAction() == MotionEvent.ACTION_UP)
				{
					// Checked before touchDownTime is cleared, since isTouchHeld returns false
					// once it is 0.
					handled = isTouchHeld(false, false);
					touchDownTime = 0;
				} 
				else 
					if (e.getAction() == MotionEvent.ACTION_MOVE)
					{
						if (isTouchHeld(false, true) == false)
						{
							touchDownTime = 0;
						}
					}
	
			if (mainButtonBounds.contains((int) e.getX(), (int) e.getY()))
			{
				mainPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
		        	settings.setRadarButtons(!settings.isRadarButtons(), USARadarActivity.getInstance());
		        
	    		if (mapView != null)
		        	mapView.invalidate();
	    		
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
	    			USARadarActivity.vibrateAlert();
				
				return true;
			}
			
			if (settings.isRadarButtons() && playButtonBounds.contains((int) e.getX(), (int) e.getY()))
			{
				
				playPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
		        	toggleMode();			
	    		if (mapView != null)
		        	mapView.invalidate();
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
	    			USARadarActivity.vibrateAlert();
				return true;
			}
			// While playing the step button is not drawn and its rectangle is empty, and this test
			// also excludes it.
			if (settings.isRadarButtons() && stepButtonBounds.contains((int) e.getX(), (int) e.getY()) && (!playing))
			{
				stepPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
		        	advanceAnimation(true);			
	    		if (mapView != null)
		        	mapView.invalidate();
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
	    			USARadarActivity.vibrateAlert();
				return true;
			}
			
			if (settings.isRadarButtons() && settingsButtonBounds.contains((int) e.getX(), (int) e.getY()))
			{
				settingsPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
		        	USARadarActivity.getInstance().showDialog(1);
	    		if (mapView != null)
		        	mapView.invalidate();
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
					USARadarActivity.vibrateAlert();
				return true;
			}
			
			if (settings.isRadarButtons() && backButtonBounds.contains((int) e.getX(), (int) e.getY()))
			{
				backPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
		        	USARadarActivity.getInstance().finish();
	    		if (mapView != null)
		        	mapView.invalidate();
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
	    			USARadarActivity.vibrateAlert();
				return true;
			}
			
			if (settings.isRadarButtons() && zoomInButtonBounds.contains((int) e.getX(), (int) e.getY()))
			{
				zoomInPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
				{					
					if (canZoomIn(mapView))
						mapView.getController().zoomIn();		        	
				}
	    		if (mapView != null)
		        	mapView.invalidate();
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
					USARadarActivity.vibrateAlert();
				return true;
			}
			if (settings.isRadarButtons() && zoomOutButtonBounds.contains((int) e.getX(), (int) e.getY()))
			{
				zoomOutPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
				{					
					if (canZoomOut(mapView))
						mapView.getController().zoomOut();		        	
				}
	    		if (mapView != null)
		        	mapView.invalidate();
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
					USARadarActivity.vibrateAlert();
				return true;
			}
			
			if (settings.isRadarButtons() && (locationButtonBounds.contains((int) e.getX(), (int) e.getY())))
			{
				locationPressTime = System.currentTimeMillis();
				if ((e.getAction() == MotionEvent.ACTION_UP) && (mapView != null))
				{
		        	moveToMyLocation(mapView, false);
				}
				if (mapView != null)
		        	mapView.invalidate();
				if (e.getAction() == MotionEvent.ACTION_DOWN)
	    			USARadarActivity.vibrateAlert();
				return true;
			}
					
			if (settings.isRadarButtons() && (alarmButtonBounds.contains((int) e.getX(), (int) e.getY())))
			{
				alarmPressTime = System.currentTimeMillis();
				if (e.getAction() == MotionEvent.ACTION_UP)
		        	settings.setRadarAlert(!settings.isRadarAlert(), USARadarActivity.getInstance());			
	    		if (mapView != null)
		        	mapView.invalidate();
	    		if (e.getAction() == MotionEvent.ACTION_DOWN)
	    			USARadarActivity.vibrateAlert();
				return true;
			}
			
			// handled is true only for an up event that passed the tap test.
			if ((handled) && (settings.isRadarAlert()))
			{
				boolean canVibrate = true;
		    	
				int tx = (int) e.getX();
				int ty = (int) e.getY();
	            
				if (settings.isRadarAlert())
	            {
					boolean dialogShown = false;
		            if (tappedAlerts != null)
		            {
		            	for (final MapArea alert : tappedAlerts)
		            	{
		            		if (alert.bounds.contains(tx, ty))
				        	{
		            			// Only highlighted tapped alerts open the dialog, matching the
		            			// ones drawMyLocation labels.
		            			if (!alert.isHighlighted()) continue;
		            			
		            			AlertSendDialog.setAlertInfo(alert);
					        	if (USARadarActivity.getInstance() != null)
					        	{
					            	USARadarActivity.getInstance().removeDialog(3);
				        			USARadarActivity.getInstance().showDialog(3);	
						        	dialogShown = true;
						        	break;
					        	}
				        	}
		            	}
		            }
		      
		            // Nearby alerts are checked only when no tapped-alert label was hit.
		            if ((!dialogShown) && (nearbyAlerts != null))
		            for (final MapArea alertMyLocation : nearbyAlerts)
	            	{
                  		if (alertMyLocation.bounds.contains(tx, ty))
                  		{
                  			AlertSendDialog.setAlertInfo(alertMyLocation);
				        	if (USARadarActivity.getInstance() != null)
				        	{
				            	USARadarActivity.getInstance().removeDialog(3);
			        			USARadarActivity.getInstance().showDialog(3);	
					        	dialogShown = true;
					        	break;
				        	}
                  		}
	            	}
		            // A tap on the map rather than a label replaces tappedAlerts and their
		            // highlights with the alerts under the tap; no vibration when none is found.
		            if (!dialogShown)
	                {        		
		            	if (tappedAlerts == null)
		            		tappedAlerts = new ArrayList<MapArea>();
	            		if ((USARadarActivity.getAppState() != null) && (collectAlertsAt(tx, ty, true, tappedAlerts)))
	            		{
	            			tapX = tx;
	            			tapY = ty;
	            		}
	            		else
	            			canVibrate = false;
	                }
	            }
				else
					canVibrate = false;
		    	
				if (canVibrate)
					USARadarActivity.vibrateAlert();
			}
		}
		catch (Throwable err)
		{
    		AppLog.logException("USA radar on Touch Event ", err);
		}
        
		return super.onTouchEvent(e, mapView);
	}
    
	@Override
	public final boolean onTrackballEvent(final MotionEvent e, final MapView mapView) 
	{		
		return super.onTrackballEvent(e, mapView);
	}
	
	// Collects the alerts under the point, keeping only the closest one per subtitle.
	private boolean collectAlertsAt(final int x, final int y, boolean highlight, ArrayList<MapArea> list)
	{
		boolean found = false;
		int k;
		boolean same;
        if (alerts == null)
        	return false;
        if (list !=null) list.clear();
		String s1, s2;
		for (final MapArea area: alerts)
        {
        	if (area == null) 	continue;
        	if (area.containsPoint(x, y))
        	{        		
    			same = false;
    			if (list != null)
    			{
    				s1 = area.getSubtitle();
    				if ((s1 != null) && (s1.length() > 0))
    					for (k = 0; k < list.size(); k++)
    						{
    							MapArea existing = list.get(k);
    							s2 = existing.getSubtitle();
    							if (s2 == null)
    								continue;
    							if (s2.compareTo(s1) == 0)
    							{
    								if (area.distanceToCenter(x, y) < existing.distanceToCenter(x, y))
    								{
    									if (highlight)
    									{
    										existing.setHighlight(false);
    										area.setHighlight(true);
    									}
    									list.set(k, area);
    								}
    								same = true;
    								break;
    							}	
    						}
    			}
    			if (same)
    				continue;
    			if (list != null)
    				list.add(area);
				if (highlight)
        			area.setHighlight(true);
            	found = true;
        	}
        	else if (highlight)
        		area.setHighlight(false);
        }
		return found;
	}
	
}
