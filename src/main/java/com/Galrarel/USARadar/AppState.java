/*
 * Holds the radar display state: named frame sets in radarItems, a flat list of frame images in
 * imageItems, and a tile-id cache. loadFromNetwork fills a fresh AppState through the XML handler
 * and copies the handler's data into this one with copyInto. setImagesForItems then prunes old
 * images, lets each set load its frames and marks overlap between sets. mergeFrom copies reusable
 * frames from this state into a newer one, and the recycle methods release tile bitmaps by
 * position or age. The downloaded-bytes total and the server index are static, so every instance
 * shares them.
 */
package com.Galrarel.USARadar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

public final class AppState extends TimedObject {
	/**
	 * mergeFrom hands this same instance to the newer state; applyFilter, hasCache and clearCache
	 * all work on it.
	 */
	private IdBitmapTile cache = new IdBitmapTile("test");
	private int[] requestInts = new int[1];
	private int[] requestCodes = new int[1];
	private String[] requestNames = new String[] {""};
	private String statusText = "";
	private ArrayList<RadarFrameSet> radarItems = new ArrayList<RadarFrameSet>();
	private ArrayList imageItems = new ArrayList();
	Preferences settings = null;
	private int currentIndex = -1;
	/**
	 * Static, so the total spans every AppState instance; only addDownloadedBytes changes it.
	 */
	private static long totalDownloadedBytes = 0L; //downloaded in this application start
	/**
	 * Defaults to 100; isLargeImageSize and getGridSize derive their answers from it.
	 */
	private int imageSize = 100;
	private static int lastServerIndex = 0;


	public AppState(Preferences preferences) {
		this.settings = preferences;
	}
	
	public static void addDownloadedBytes(long size) {
		totalDownloadedBytes = totalDownloadedBytes + size;
	}
	
	/**
	 * Moves this state's sets into dest after clearing dest's sets, and merges images by file name
	 * so that dest keeps its existing frame objects. Nothing is removed from dest's image list
	 * here; the old ones are dropped later by setImagesForItems.
	 */
	private void copyInto(AppState dest) {
		dest.radarItems.clear();
		
		dest.setImageSize(this.imageSize);
		
		for (Iterator iterator = this.radarItems.iterator(); iterator
				.hasNext();) {
			RadarFrameSet source = (RadarFrameSet) iterator.next();
			// The set object itself is re-parented and shared with dest, not cloned.
			source.setSource(dest);
			dest.radarItems.add(source);
		}

outer: for (Iterator iterator = this.imageItems.iterator(); iterator
				.hasNext();) {
			RadarFrame otherFrame = (RadarFrame) iterator.next();

			String path = otherFrame.getPath();
			String url = otherFrame.getFileName();

			// Frames with an empty file name are skipped and never reach dest.
			if (url.length() > 0) {
				RadarFrame destFrame = otherFrame;

				for (Iterator iterator1 = dest.imageItems.iterator(); iterator1
						.hasNext();) {
					RadarFrame frame = (RadarFrame) iterator1.next();
					// On a case-insensitive match the dest frame keeps its identity and tiles and
					// takes only the new path, e.g. source "A.PNG" updates dest's "a.png";
					// continue outer skips the append.
					if (url.compareToIgnoreCase(frame.getFileName()) == 0) {
						destFrame = frame;
						destFrame.setPath(path);
						continue outer;
					}
				}

				if (destFrame == null) {
					destFrame = new RadarFrame(dest);
					destFrame.setPath(path);
					destFrame.setFileName(url);
				}

				// With no match, the source frame object itself is appended.
				dest.imageItems.add(destFrame);
			}			
		}
	}
	
	/**
	 * Flips the shared index between 0 and 1 on every call and logs the new value with the error
	 * text appended directly.
	 */
	public static void switchLastGoodServer(String error) {
		if (0 == lastServerIndex) lastServerIndex = 1;
		else lastServerIndex = 0;
		AppLog.log("switchLastGoodServer to " + lastServerIndex + error);
	}
	
	/**
	 * Formats a byte count: 0 or less gives "0 bytes", up to 1024 stays in Bytes, up to 1024 KB is
	 * whole KBytes, and more is grouped by thousands. E.g. exactly 1024 prints "1024 Bytes" and
	 * 1500 prints "1 KBytes", because the division truncates.
	 */
	private static String formatBytes(long bytes) {
		StringBuffer buf = new StringBuffer();			
		if (bytes > 0) {
			if (bytes > 1024) {
				bytes = bytes / 1024;
				if (bytes > 1024) {
					// The thousands part is followed by the remainder padded to three digits, so
					// 2,100,000 bytes is 2050 KB and prints "2 050 KBytes".
					buf.append(Long.toString(bytes / 1000)).append(" ");
					bytes = bytes % 1000;
					if (bytes == 0) {
						buf.append("000");
					} else if (bytes < 10) {
						buf.append("00").append(Long.toString(bytes));
					} else if (bytes < 100) {
						buf.append("0").append(Long.toString(bytes));
					} else {
						buf.append(Long.toString(bytes));
					}
					buf.append(" KBytes");
				} else {
					buf.append(Long.toString(bytes)).append(" KBytes");
				}
			} else {
				buf.append(Long.toString(bytes)).append(" Bytes");
			}
		} else {
			buf.append("0 bytes");
		}
		return buf.toString();
	}
	
	/**
	 * Gives the window in minutes that goes to the server and to recycleOldest. It is 0 for a
	 * single frame, otherwise frames count times minutes clamped to 5..360. E.g. 6 frames at 10
	 * minutes gives 60, 7 at 60 gives 420 capped to 360, and 2 at 0 is raised to 5.
	 */
	private int calcRefreshLimit(int minutes) {     	  
		int result = 6*60;
		int count = settings.getFramesCount();
		if(count == 1) {
			result = 0;
		} else {
			result = count * minutes;
			if (result < 5) result = 5;
			if (result > 6*60) result = 6*60;
		}
		return result;
	}

	public static String getDownloadedText() {
		return formatBytes(totalDownloadedBytes);
	}
	
	/**
	 * Counts tiles whose isReady is true across every zoom level of every image, for the status
	 * text.
	 */
	private int countImages() {
		int r = 0;
		for (Iterator iterator = this.imageItems.iterator(); iterator
				.hasNext();) {
      
			RadarFrame mapImageItem = (RadarFrame) iterator.next();
      
			int x = 0;
			TileGrid[] tileGrids = mapImageItem.zoomLevels;
			for (int i = 0; i < tileGrids.length; i++) {
				int y = 0;
				BitmapTile[] bitmapTiles = tileGrids[i].tiles;
				for (int j = 0; j < bitmapTiles.length; j++) {
					BitmapTile bt = bitmapTiles[j];
					if (bt.isReady()) {
						y++;
					}
				}
				x = x + y;
			}
			r = r + x;
		}
    return r;
	}
  
	/**
	 * Sums getDataSize of every tile, ready or not, over all images and zoom levels, as an int.
	 */
	private int sumImageBytes() {
		int s = 0;
		for (Iterator iterator = this.imageItems.iterator(); iterator
				.hasNext();) {
      
			RadarFrame mapImageItem = (RadarFrame) iterator.next();

			int g = 0;

			TileGrid[] tileGrids = mapImageItem.zoomLevels;
			for (int i = 0; i < tileGrids.length; i++) {
				int z = 0;

				BitmapTile[] bitmapTiles = tileGrids[i].tiles;
				for (int j = 0; j < bitmapTiles.length; j++) {
					BitmapTile bt = bitmapTiles[j];
					z = z + bt.getDataSize();
				}
				g = g + z;
			}
			s = s + g;
		}
    return s;
	}
	
	public final ArrayList<RadarFrameSet> getRadarItems() {
		return this.radarItems;
	}
	
	public final void setCurrentIndex(int index) {
		this.currentIndex = index;
	}
	
  public final void checkFrameTime(long time) {
    Iterator iterator = this.radarItems.iterator();
    while (iterator.hasNext()) {
      RadarFrameSet frameset = (RadarFrameSet) iterator.next();

      long v = frameset.getTimestamp();

      if (v != time) {
        break;
      }
    }
  }

  /**
   * Prepares the newer state src to reuse this older state's frames. src takes this cache, every
   * old frame is flagged refresh-pending, and frames of same-named sets are paired and copied from
   * old to new. After the visible flag is cleared on both image lists, it marks a frame as already
   * paired, so that frame is skipped in later comparisons. Old frames left unpaired keep refresh
   * pending.
   */
  public final void mergeFrom(AppState src) {
    src.cache = this.cache;

    for (Iterator iterator = this.imageItems.iterator(); iterator
        .hasNext();) {
      RadarFrame frame = (RadarFrame) iterator.next();
      frame.setRefreshPending(true);
    }

    for (Iterator iterator = this.imageItems.iterator(); iterator
        .hasNext();) {
      RadarFrame frame = (RadarFrame) iterator.next();
      frame.visible = false;
    }

    for (Iterator iterator = src.imageItems.iterator(); iterator
        .hasNext();) {
      RadarFrame frame = (RadarFrame) iterator.next();
      frame.visible = false;
    }
    long firstFrameTime = src.getFirstTime();
    long firstFrameTime2 = getFirstTime();

    Iterator iterator1 = src.radarItems.iterator();
    while (iterator1.hasNext()) {
      RadarFrameSet newSet = (RadarFrameSet) iterator1.next();

      Iterator iterator2 = this.radarItems.iterator();
      while (iterator2.hasNext()) {
        RadarFrameSet oldSet = (RadarFrameSet) iterator2.next();

        boolean match = ((newSet.name != null) && (oldSet.name != null))
            && (newSet.name.compareTo(oldSet.name) == 0);
        if (!match) {
          continue;
        }

        // pass 0 matches timestamps, pass 1 cached times, pass 2 cached times shifted by five minutes
        int pass = 0;
        while (pass < 3) {
          // Pass 2 runs only when src starts exactly five minutes after this state, e.g. an old
          // first time of 12:00 and a new one of 12:05; otherwise the loop ends after pass 1.
          if ((pass == 2)
              && (firstFrameTime != firstFrameTime2 + 5 * 60 * 1000)) {
            break;
          }

          Iterator iterator3 = newSet.frames.iterator();

          while (iterator3.hasNext()) {
            RadarFrame needle = (RadarFrame) iterator3.next();

            if (needle.visible) {
              continue;
            }
            Iterator iterator4 = oldSet.frames.iterator();
            for (; iterator4.hasNext();) {
              RadarFrame haystack = (RadarFrame) iterator4
                  .next();

              if (haystack.visible) {
                continue;
              }

              // Old frames without an active tile are never used as a copy source.
              if (!haystack.hasActiveTile()) {
                continue;
              }

              long oldTime = haystack.getTimestamp();
              long newTime = needle.getTimestamp();

              long oldCachedTime = haystack.getCachedTime();
              long newCachedTime = needle.getCachedTime();

              if (((pass == 0) && (oldTime == newTime))
                  || ((pass == 1) && (oldCachedTime == newCachedTime))
                  || ((pass == 2)
                      && (oldCachedTime + 5 * 60 * 1000 == newCachedTime)
                      && (newCachedTime != firstFrameTime))) {
                // Copies old into new, clears the old frame's pending refresh and marks both as
                // paired; break moves on to the next new frame.
                haystack.copyTo(needle);
                haystack.setRefreshPending(false);
                haystack.visible = true;
                needle.visible = true;
                needle.cachedTime = newCachedTime;
                break;
              }
            }
          }
          pass++;
        }
      }
    }

    iterator1 = src.radarItems.iterator();
    while (iterator1.hasNext()) {
      RadarFrameSet frameset = (RadarFrameSet) iterator1.next();

      // In each new set, the first frame that has rects copies them onto every earlier frame. E.g.
      // for frames a, b, c where b is the first with rects, this calls b.copyRectsTo(a).
      for (int i = 0; i < frameset.frames.size(); i++) {
        RadarFrame frame = (RadarFrame) frameset.frames.get(i);
        if (frame.hasRects()) {
          if (i != 0) {
            for (int k = 0; k < i; k++) {
              RadarFrame frame2 = (RadarFrame) frameset.frames
                  .get(k);
              frame.copyRectsTo(frame2);
            }
          }
          break;
        }
      }
    }
  }
  
	public final void addImageUrl(String url) {
		RadarFrame image = new RadarFrame(this);
		image.setPath(url);
		this.imageItems.add(image);
	}
	
	public final void addRadarItem(String radarName, double minLat, double maxLat, double minLon, double maxLon,
			int width, int height) {
		RadarFrameSet radarFrameSet = new RadarFrameSet(this, radarName, minLat, maxLat, minLon, maxLon, width, height);
		this.radarItems.add(radarFrameSet);
	}
	
	/**
	 * Called only from loadFromNetwork after copyInto. When there are more images than frames
	 * count times set count, it drops images older than the window. It then lets each set load
	 * frames from the remaining images and marks overlapping tiles between sets.
	 */
	private void setImagesForItems() {
		try {
			int count = this.settings.getFramesCount();

		    if (this.imageItems.size() > count * this.radarItems.size()) {
		        long t = 0;
		        for (int i = 0; i < this.imageItems.size(); i++) {
		          RadarFrame frame = (RadarFrame) this.imageItems.get(i);
		          long r = frame.getTimestamp();
		          if (r > t) t = r;
		        }
		        if (t > 0) {
		          // The window is frames count times update period minus one minute, and a
		          // negative result becomes 1. E.g. 6 frames every 10 minutes gives 59 minutes, so
		          // with the newest at 12:00 the cutoff is 11:01 and an 11:00 image is removed.
		          long minutes = settings.getFramesCount() * settings.getUpdatePeriod() - 1L;
		          t = t - (minutes < 0 ? 1L : minutes) * 60 /*m*/ * 1000 /*msec*/;

		          for (int i = 0; i < this.imageItems.size(); i++) {
		            RadarFrame image = (RadarFrame) this.imageItems.get(i);
		            if (image.getTimestamp() < t) {
		              // Removing shifts later elements down, so i-- makes the loop re-examine the
		              // same index.
		              this.imageItems.remove(i);
		              image.releaseTiles(false);
		              i--;
		            }
		          }
		        }
		    }
		} catch (Throwable e) {
			// A failure while pruning is logged, and the sets are still loaded below.
			AppLog.logException("setImagesForItems", e);
		}

		for (Iterator iterator = this.radarItems.iterator(); iterator
				.hasNext();) {
			RadarFrameSet frameset = ((RadarFrameSet) iterator.next());
			
			frameset.loadFrames(this.imageItems);
		}

		// Each pair of sets with i < j is visited once, and every frame of the earlier set marks
		// its tiles against the later set; e.g. three sets visit (0,1), (0,2) and (1,2).
		for (int i = 0; i < this.radarItems.size() - 1; i++) {
			RadarFrameSet frameset = ((RadarFrameSet) this.radarItems
					.get(i));
			for (int j = i + 1; j < this.radarItems.size(); j++) {
				RadarFrameSet frameset2 = (RadarFrameSet) this.radarItems
						.get(j);
				for (Iterator iterator3 = frameset.frames.iterator(); iterator3
						.hasNext();) {
					RadarFrame frame = (RadarFrame) iterator3.next();
					frame.markTilesInside(frameset2);
				}
			}
		}
	}
	
	/**
	 * Null ids leave everything unchanged; otherwise the same ids and flag filter the cache and
	 * every image's rects.
	 */
	public final void applyFilter( HashSet ids, boolean have) {
	    if(ids == null) {
	      return;
	    }
	    this.cache.retainIds(ids, have);
	    for(Iterator it=this.imageItems.iterator(); it.hasNext();) {
	      RadarFrame frame = (RadarFrame)it.next();
	      frame.pruneRects(ids, have);
		}
	}
	
	/**
	 * Returns false at once when no image has a zero rect. For each set it takes the frame at
	 * index, or frame 0 when that frame is missing or lacks a zero rect, and skips the set if
	 * neither has one. With shouldHave true it returns true at the first checked set whose
	 * hasVisibleTileIn is true, otherwise false. With shouldHave false it returns false at the
	 * first set where that is false, otherwise true.
	 */
	public final boolean hasImageAt(int index, boolean shouldHave) {
		if (!hasPendingImage()) {
			return false;
		}

		Iterator iterator = this.radarItems.iterator();
		
		while (iterator.hasNext()) {
			RadarFrameSet frameSet = (RadarFrameSet) iterator.next();
			
			RadarFrame thisOne = frameSet.getFrame(index);
			
			// fall back to the first frame when the requested one is not ready
			if (thisOne == null || !thisOne.hasZeroRect()) {
				if (index != 0) {
					thisOne = frameSet.getFrame(0);
				} else
					thisOne = null;
			}
			
			if (thisOne != null && thisOne.hasZeroRect()) {
				boolean hasVisibleImage = frameSet.hasVisibleTileIn(index,
						shouldHave);
				
				if (!hasVisibleImage) {
					if (!shouldHave)
						return false;
				} else if (shouldHave) {
					return true;
				}
			} 
		}
		
		return !shouldHave;
	}
	
  public final int getCurrentIndex() {
    return this.currentIndex;
  }

  /**
   * Returns the timestamp at index from the first set whose frame there has an active tile.
   * Otherwise it returns the last such timestamp seen, or 0 when index is negative, there are no
   * sets or no set is long enough.
   */
  public final long getTimeAt( int index) {
    long result = 0L;

    if (this.radarItems.size() <= 0) {
      return result;
    }

    if (index < 0) {
      return result;
    }
    
	Iterator iterator = this.radarItems.iterator();
    while (iterator.hasNext()) {
      RadarFrameSet frameSet = (RadarFrameSet) iterator.next();

      if (frameSet != null) {
        if (index < frameSet.frames.size()) {
          RadarFrame frame = (RadarFrame) frameSet.frames
              .get(index);
          if (frame != null) {
            result = frame.getTimestamp();

            if (frame.hasActiveTile()) {
              return result;
            }
          }
        }
      }
    }

    return result;
  }
  
  /**
   * Length of the longest set's frames list; 0 when there are no sets.
   */
  public final int getMaxFrameCount() {
		int result = 0;
		for (Iterator iterator = this.radarItems.iterator(); iterator.hasNext();) {
			RadarFrameSet frameset = ((RadarFrameSet) iterator.next());

			int frameCount = frameset.frames.size();
			if (result < frameCount) {
				result = frameCount;
			}
		}
		return result;
  }
		
  public final void setImageSize( int sizeKb) {
    if ((this.imageSize == 100) || (this.imageSize == 200)
        || (this.imageSize == 400) || (this.imageSize == 800)) {
      this.imageSize = sizeKb;
    } else if (this.imageSize > 800) {
      this.imageSize = 800;
    } else {
      this.imageSize = 100;
    }
  }
  
	/**
	 * Exits early, leaving frame 0 alone, while a set has rects at frame 0 or 1 but no visible
	 * tile at frame 0. Otherwise frames from index 1 on are released. BuildInfo.reset runs when an
	 * image has a zero rect or nothing was released.
	 */
	public final void recycleExceptLast() {
		try {
			if (!hasPendingImage()) {
				boolean lastStillNeeded = false;

				Iterator iterator = this.radarItems.iterator();
				while (iterator.hasNext()) {
					RadarFrameSet frameSet = (RadarFrameSet) iterator.next();
					if (frameSet.hasRectsAt(0) || frameSet.hasRectsAt(1)) {
						if (!frameSet.hasVisibleTileIn(0, false)) {
							lastStillNeeded = true;

							break;
						}
					}
				}

				if (lastStillNeeded) {
					return;
				}

				int recycledBitmaps = 0;
				int recycledInSet;
				iterator = this.radarItems.iterator();
				while (iterator.hasNext()) {
					RadarFrameSet frameSet = (RadarFrameSet) iterator.next();

					recycledInSet = 0;
					for (int i = 1; i < frameSet.frames.size(); i++) {
						RadarFrame frame = (RadarFrame) frameSet.frames.get(i);
						recycledInSet = recycledInSet + frame.releaseTiles(false);
					}

					recycledBitmaps = recycledBitmaps + recycledInSet;
				}

				if (recycledBitmaps > 0) {
					AppLog.log("radar recicle except last: " + recycledBitmaps + " bitmaps");
					return;
				}
			}

			BuildInfo.reset();
		} catch (Throwable e) {
			AppLog.logException("USARadarItems recicleExceptLast", e);
		}
	}
	
	/**
	 * Releases tiles of every image with releaseTiles(true), and returns and logs the summed
	 * count.
	 */
	public final int recycleAll() {
		int s = 0;
		for (Iterator iterator = this.imageItems.iterator(); iterator
				.hasNext();) {
			RadarFrame mapImageItem = (RadarFrame) iterator.next();
			s = s + mapImageItem.releaseTiles(true);
		}
		
		if (s > 0) {
			AppLog.log("radar recicled: " + s + " bitmaps");
		}
		return s;
	}

	/**
	 * Releases tiles of images older than the refresh window plus one minute, counted back from
	 * the current time shifted by the default zone offset. E.g. 6 frames every 10 minutes give a
	 * limit of 60, so the window is 61 minutes.
	 */
	public final void recycleOldest() {
		Date now = new Date();
		// Zone offset in whole minutes, converted back to milliseconds in m2. E.g. an offset of
		// minus five hours gives m = -300 and m2 = -18,000,000, which moves the cutoff five hours
		// later.
		long m = TimeZone.getDefault().getOffset(now.getTime()) / 1000 / 60;
		long m2 = m *60*1000; 

		long t = System.currentTimeMillis();

		// Frames older than this cutoff are released with releaseTiles(false).
		t = t - m2 - (calcRefreshLimit(settings.getUpdatePeriod())+1) * 60 * 1000L;
		
		int s = 0;
		for (Iterator iterator2 = this.imageItems.iterator(); iterator2
				.hasNext();) {
			RadarFrame frame = (RadarFrame) iterator2.next();
			if (frame.getTimestamp() < t)
				s = s + frame.releaseTiles(false);
		}
		if (s > 0) {
			AppLog.log("radar recicled oldest: " + s + " bitmaps");
		}
	}

	public final boolean hasCache() {
		return this.cache.hasIds();
	}
	
	public final boolean hasPendingImage() {
		boolean imageCached = false;
		for (Iterator iterator = this.imageItems.iterator(); iterator
				.hasNext();) {
      
			RadarFrame item = (RadarFrame) iterator.next();
			if (item.hasZeroRect()) {
				imageCached = true;
				break;
			}
		}
		return imageCached;
	}
	
	public final void clearCache() {
		this.cache.addId(Integer.valueOf(0));
	}
	
  /**
   * Timestamp of the first set, or 0 when there are no sets or the first entry is null.
   */
  public final long getFirstTime() {
    long l = 0L;
    if (this.radarItems.size() == 0) {
      return l;
    }
	RadarFrameSet frameSet = (RadarFrameSet) this.radarItems
		.get(0);
    if (frameSet != null) {
      l = frameSet.getTimestamp();
    }

    return l;
  }
  
  /**
   * Fetches the frame list into a new AppState through RidgeXmlHandler, copies the handler's data
   * into this state and rebuilds the sets. Returns true only when the fetch yields non-null XML;
   * otherwise neither copyInto nor setImagesForItems runs.
   */
  public final boolean loadFromNetwork() {
      boolean forceUpdate = false;
      
      int refreshPeriodMinutes = this.settings.getUpdatePeriod();

      // The query carries the refresh window, the update period and a png flag of 1 or 0 taken
      // from BitmapTile.isSupported.
      String urlPath = "radservices.aspx?m=" + 
              calcRefreshLimit(refreshPeriodMinutes)
              + "&i=" + refreshPeriodMinutes + "&app=radar&os=an&png=" + (BitmapTile.isSupported() ? "1" : "0");
      
      
      AppState newItems = new AppState(this.settings);

      RidgeXmlHandler xmlHandler = new RidgeXmlHandler(this.settings, newItems);

      String xml = XmlFetcher.getXmlWithRetry(settings,  BitmapTile.isSupported() ? 9:2, urlPath, requestInts, requestCodes,
          requestNames, xmlHandler);
      if (xml != null) {
    	  AppState handlerData = xmlHandler.getData();
        
	    	  handlerData.copyInto(this);
        forceUpdate = true;
      }

      if (forceUpdate) {
        setImagesForItems();
      }
      return forceUpdate;
  }
  
  public final boolean hasData() {
    return (this.radarItems.size() > 0) && (this.imageItems.size() > 0);
  }

  /**
   * Fills two templates by replacing the literal 48. The first gets the tile stats, the ready-tile
   * count and the total tile bytes, the second the downloaded total. Any throwable replaces the
   * whole text with its localized message.
   */
  public final String getStatusText() {
    String text = "";
    try {
    	String cacheStats = BitmapTile.getStats();

      int drawableCount = countImages();

      cacheStats = cacheStats + " (" + drawableCount + ")";

      text = "48 images are in memory.".replace("48", cacheStats
    		  + " (" + formatBytes(sumImageBytes()) + ")");

      text = text + " " + "48 downloaded from internet.".replace("48", formatBytes(totalDownloadedBytes));
    } catch (Throwable e) {
      text = e.getLocalizedMessage();
    }

    return text;
  }
  
  public final boolean isLargeImageSize() {
    return this.imageSize > 100;
  }

  /**
   * Grid side grows with image size: 3 up to 100, 4 up to 200, 5 up to 400 and 6 above; e.g. 800
   * gives 6.
   */
  public final int getGridSize() {
    short h = 3;
    if (this.imageSize > 400) {
      h = 6;
    } else if (this.imageSize > 200) {
      h = 5;
    } else if (this.imageSize > 100) {
      h = 4;
    }
    
    return h;
  }

}
