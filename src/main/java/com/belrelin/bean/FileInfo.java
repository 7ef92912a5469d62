/*
 * Holds one media file's fixed facts, set once in the constructor, plus changeable state: the
 * duration, the content Uri and the two selection flags, which are public fields and also have
 * setters.
 */
package com.belrelin.bean;

import android.net.Uri;

/**
 * A photo or video of the album or of the device: name, path (or content Uri), size, creation time
 * and the album's selection state.
 */
public class FileInfo {
    private final String name;
    private final String path;
    private final boolean isVideo;
    private final long size;
    private final String createTime;
    /**
     * Stored as given; JSonManager passes 1 for files read from the device's JSON.
     */
    private final int source;
    private final int cameraType;
    /**
     * 0 until setDuration is called.
     */
    private int duration;
    /**
     * null until setUri is called; nothing here ties it to path.
     */
    private Uri uri;
    public boolean isSelected;
    /**
     * Changed only through its setter or directly; the constructor leaves it false.
     */
    public boolean isLastSelected;

    public FileInfo(String name, String path, boolean isVideo, long size, String createTime, int source,
                    boolean isSelected, int cameraType) {
        this.name = name;
        this.path = path;
        this.isVideo = isVideo;
        this.size = size;
        this.createTime = createTime;
        this.source = source;
        this.isSelected = isSelected;
        this.cameraType = cameraType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public long getSize() {
        return size;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getSource() {
        return source;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setIsLastSelected(boolean lastSelected) {
        isLastSelected = lastSelected;
    }

    @Override
    public String toString() {
        // Leaves out source, camera type, duration, Uri and the selection flags.
        return "FileInfo{" + name + ", " + path + ", video=" + isVideo + ", size=" + size + ", " + createTime + "}";
    }
}
