package net.daum.android.cloud.util.cache;

import android.graphics.drawable.Drawable;

/**
 * One cached drawable together with the source modified time it was made from. The time is
 * compared within 2000 ms on lookup.
 */
public class ImageCacheData {
	
	private Drawable image;
	private long modified;
	
	

	public ImageCacheData(Drawable image, long modified) {
		super();
		this.image = image;
		this.modified = modified;
	}
	/**
	 * @return the modified
	 */
	public long getModified() {
		return modified;
	}
	/**
	 * @return the image
	 */
	public Drawable getImage() {
		return image;
	}
	/**
	 * @param modified the modified to set
	 */
	public void setModified(long modified) {
		this.modified = modified;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(Drawable image) {
		this.image = image;
	}
	
	

}
