/*
 * Eagerly created singleton holding bitmaps by string key; getResourcesMap hands out the live map,
 * so entries added through it are seen by every caller.
 */
package br.com.mv.checkin.manager;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageManager extends DataManager {

	private Map<String, Bitmap> resourcesMap = new HashMap<>();

	private static ImageManager ourInstance = new ImageManager();

	public static ImageManager getInstance() {
		return ourInstance;
	}

	private ImageManager() {
	}

	public Map<String, Bitmap> getResourcesMap() {
		return this.resourcesMap;
	}

	public void setResourcesMap(Map<String, Bitmap> resourcesMap) {
		this.resourcesMap = resourcesMap;
	}

}
