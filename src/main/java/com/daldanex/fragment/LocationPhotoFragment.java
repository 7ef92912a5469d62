/*
 * Shows the album's photos in a three-column grid and keeps it in step with the album through
 * broadcasts. The grid starts empty and takes the app-wide snapshot_list when a scan-success
 * broadcast arrives. The switch broadcasts turn selection mode on or off, or redraw the cells
 * after a change made elsewhere. A long press asks the hosting AlbumListActivity to turn selection
 * mode on.
 */
package com.daldanex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldanex.activity.AlbumListActivity;
import com.daldanex.adapter.AlbumListAdapter;
import com.daldanex.utils.MusicControlUtils;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.R;

import java.util.ArrayList;

/**
 * The album's photo page: a grid of the app-wide snapshot_list that follows the album's
 * selection and scan broadcasts, as LocationVideoFragment does for the videos.
 */
public class LocationPhotoFragment extends Fragment implements AlbumListAdapter.OnItemClickListener {
    AlbumListAdapter mAdapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into a string, so the equals checks below cannot
            // throw.
            String action = String.valueOf(intent.getAction());
            if (action.equals(MusicControlUtils.SWITCH_STATUS_BROADCAST)) {
                mAdapter.setSelectSwitchStatus(true);
            } else if (action.equals(MusicControlUtils.SWITCH_CANCEL_BROADCAST)) {
                mAdapter.setSelectSwitchStatus(false);
            } else if (action.equals(MusicControlUtils.SWITCH_CHANGE_BROADCAST)) {
                mAdapter.changeNotify();
            } else if (action.equals(MusicControlUtils.SCAN_SUCCESS_BROADCAST)) {
                // The adapter keeps the shared list itself, so selections made in the grid are set
                // on the app's FileInfo objects.
                mAdapter.setList(MainApplication.getApplication().snapshot_list);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_album, container, false);
        view.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Not video: thumbnails are decoded from the files, and the add-music button stays hidden.
        mAdapter = new AlbumListAdapter(getActivity(), new ArrayList(), this, false, false);
        view.setAdapter(mAdapter);
        IntentFilter filter = new IntentFilter(MusicControlUtils.SWITCH_STATUS_BROADCAST);
        filter.addAction(MusicControlUtils.SWITCH_CANCEL_BROADCAST);
        filter.addAction(MusicControlUtils.SWITCH_CHANGE_BROADCAST);
        filter.addAction(MusicControlUtils.SCAN_SUCCESS_BROADCAST);
        // Registered with each view and removed in onDestroyView, so each view lifetime holds one
        // registration.
        getActivity().registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /** The album has no photo viewer: outside selection mode a tap does nothing. */
    @Override
    public void onItemClick(int position) {
    }

    /**
     * The adapter never shows the add-music button for photos, so nothing calls this here.
     */
    @Override
    public void onAddMusic(int position) {
    }

    @Override
    public void onLongClick(int position) {
        ((AlbumListActivity) getActivity()).setSelectSwitchStatus(true);
    }
}
