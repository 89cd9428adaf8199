// Stand-in for xUtils 2.x BitmapDisplayConfig: the settings one BitmapUtils.display call used.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
    private int loadingImageRes;
    private int loadFailedImageRes;
    private int maxWidth;
    private int maxHeight;
    private boolean autoRotation;

    public BitmapDisplayConfig copy() {
        BitmapDisplayConfig c = new BitmapDisplayConfig();
        c.loadingImageRes = loadingImageRes;
        c.loadFailedImageRes = loadFailedImageRes;
        c.maxWidth = maxWidth;
        c.maxHeight = maxHeight;
        c.autoRotation = autoRotation;
        return c;
    }

    /** Drawable resource shown while loading, 0 for none. */
    public int getLoadingImageRes() { return loadingImageRes; }
    public void setLoadingImageRes(int res) { loadingImageRes = res; }
    /** Drawable resource for a failed load, 0 for none. */
    public int getLoadFailedImageRes() { return loadFailedImageRes; }
    public void setLoadFailedImageRes(int res) { loadFailedImageRes = res; }
    public int getMaxWidth() { return maxWidth; }
    public int getMaxHeight() { return maxHeight; }
    public void setMaxSize(int width, int height) { maxWidth = width; maxHeight = height; }
    /** Whether a file's EXIF orientation is applied. */
    public boolean isAutoRotation() { return autoRotation; }
    public void setAutoRotation(boolean autoRotation) { this.autoRotation = autoRotation; }
}
