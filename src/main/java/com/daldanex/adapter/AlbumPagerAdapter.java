/*
 * Supplies the album pager's fragments: a new photo page at position 0 and a video page at any
 * other position, with the page count and titles taken from the titles array.
 */
package com.daldanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.daldanex.fragment.LocationPhotoFragment;
import com.daldanex.fragment.LocationVideoFragment;

/**
 * The album's pages: the photos first, then the videos.
 */
public class AlbumPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final boolean isShowAddMusic;

    public AlbumPagerAdapter(FragmentManager fm, String[] titles, boolean isShowAddMusic) {
        // Only the page on screen is resumed; the others are held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.isShowAddMusic = isShowAddMusic;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the video page is told whether to offer adding music.
        return position == 0 ? new LocationPhotoFragment() : LocationVideoFragment.newInstance(isShowAddMusic);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
