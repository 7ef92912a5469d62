/*
 * Holds one song's name, path, duration and size, and is Parcelable so it can be put into an
 * Intent.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song of the music library: its name, file path, duration and size. Passed between screens
 * as the "data" extra.
 */
public class Song implements Parcelable {
    /**
     * Public and mutable; the getters below are only a second way to read them.
     */
    public String songName;
    public String path;
    public int duration;
    public long size;

    public Song(String songName, String path, int duration, long size) {
        this.songName = songName;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeLong(size);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the reads follow the order
            // writeToParcel used; if either order changes, the fields get the wrong values.
            return new Song(in.readString(), in.readString(), in.readInt(), in.readLong());
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
