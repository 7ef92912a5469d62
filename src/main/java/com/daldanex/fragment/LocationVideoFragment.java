/*
 * Shows the recorded videos in a three-column grid and lets the user play one or add a song to it.
 * The list lives in MainApplication.record_list, and the adapter starts empty. It is refilled when
 * a scan-success broadcast arrives or after a merge. Adding music stores the chosen video's path,
 * opens the music library for request 10086, and merges the returned Song into a new DCIM file
 * through VideoManager. The success callback then adds that file to record_list, sorts it and
 * refreshes the grid. The host activity must be an AlbumListActivity.
 */
package com.daldanex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.Util.FileUtil;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.TimeFormate;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.adapter.AlbumListAdapter;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.ObjectUtils;
import com.daldanex.utils.UIUtils;
import com.daldanex.utils.VideoManager;
import com.daldanex.view.UniversalItemDecoration;
import com.belrelin.bean.FileInfo;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.PlayVideoActivity;
import com.belrelin.rxdrone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationVideoFragment extends Fragment implements View.OnClickListener, AlbumListAdapter.OnItemClickListener, IConstant, VideoManager.Callback {

    @Bind(R.id.rv_data_list)
    RecyclerView rvDataList;
    /**
     * Created empty in initViews. Positions it reports are used as indexes into record_list, so
     * its contents must keep that list's order.
     */
    AlbumListAdapter mAdapter;

    /**
     * Set by onAddMusic before the music library opens, and read in mergeLocationVideo after the
     * result returns. It is the path of the video that receives the music.
     */
    String oldVideoUrl;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SelectStatusReceiver selectStatusReceiver;
    /**
     * 视频修改页面  还是  视频列表页面
     */
    boolean isOpenAddMusic = true;
    /**
     * Index into record_list of the video chosen for music; it stays -1 until onAddMusic runs.
     */
    int selectedVideoPosition = -1;

    /**
     * Stores the flag under ARG_PARAM1 so that onCreate can read it back; initViews later passes
     * it on to the adapter.
     */
    public static LocationVideoFragment newInstance(boolean isOpenAddMusic) {
        LocationVideoFragment fragment = new LocationVideoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isOpenAddMusic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; true is used when the key is absent.
        isOpenAddMusic = getArguments().getBoolean(ARG_PARAM1, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and the receiver is registered here. onDestroyView undoes both, so each
        // pass through onCreateView is paired with one unbind and one unregister.
        View mView = LayoutInflater.from(UIUtils.getContext()).inflate(tellMeLayout(), container, false);
        ButterKnife.bind(this, mView);
        initViews();
        initReceiver();
        return mView;
    }

    private void initViews() {

        // Three columns. The decoration gives each item a 1 dp white top offset.
        rvDataList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvDataList.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {

                ColorDecoration decoration = new ColorDecoration();
                decoration.top = UIUtils.dp2px(1);
                decoration.decorationColor = UIUtils.getColor(R.color.white);
                return decoration;
            }
        });
        mAdapter = new AlbumListAdapter(getActivity(), new ArrayList(), this, true, isOpenAddMusic);
        rvDataList.setAdapter(mAdapter);
    }

    @Override
    public void onAddMusic(int selectedVideoPosition) {

        // The position indexes the shared record_list, and its path becomes the source of the
        // later merge. Request code 10086 is the one onActivityResult checks for.
        this.selectedVideoPosition = selectedVideoPosition;
        List<FileInfo> list = MainApplication.getApplication().record_list;
        oldVideoUrl = list.get(selectedVideoPosition).getPath();
        MusicLibraryActivity.startForResult(LocationVideoFragment.this, 10086);
    }

    @Override
    public void onItemClick(int position) {

        List<FileInfo> list = MainApplication.getApplication().record_list;
        // Items that carry a Uri are opened by Uri, position, path and name. Otherwise only the
        // file path and position are passed.
        Uri uri = list.get(position).getUri();
        if (uri == null) {

            PlayVideoActivity.start(getActivity(),
                    list.get(position).getPath(), position);
        } else {

            PlayVideoActivity.start(getActivity(),
                    uri,
                    position,
                    list.get(position).getPath(),
                    list.get(position).getName());
        }


    }

    /**
     * A long press switches the host AlbumListActivity into selection mode; the cast throws if the
     * fragment is hosted by any other activity.
     */
    @Override
    public void onLongClick(int position) {
        ((AlbumListActivity) getActivity()).setSelectSwitchStatus(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public int tellMeLayout() {
        return R.layout.fragment_album;
    }


    /**
     * 注册广播
     */
    private void initReceiver() {
        selectStatusReceiver = new SelectStatusReceiver();
        // The four actions drive the adapter: selection on, selection off, a redraw, and a full
        // reload from record_list after a scan.
        IntentFilter intentFilter = new IntentFilter("com.RxDrone.SWITCH_STATUS_BROADCAST");
        intentFilter.addAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        intentFilter.addAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        intentFilter.addAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        // The receiver is registered on the activity, so onDestroyView must unregister this same
        // instance.
        getActivity().registerReceiver(selectStatusReceiver, intentFilter);
    }

    private class SelectStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.RxDrone.SWITCH_STATUS_BROADCAST":
                    mAdapter.setSelectSwitchStatus(true);
                    break;
                case "com.RxDrone.SWITCH_CANCEL_BROADCAST":
                    mAdapter.setSelectSwitchStatus(false);
                    break;
                case "com.RxDrone.SWITCH_CHANGE_BROADCAST":
                    mAdapter.changeNotify();
                    break;
                case "com.RxDrone.SCAN_SUCCESS_BROADCAST":
                    // Reloads from the shared record_list, which ScanLocationService.getData
                    // replaces with a newly scanned list.
                    mAdapter.setList(MainApplication.getApplication().record_list);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A merge starts only for request 10086 with RESULT_OK and a non-null Song under the extra
        // "data"; every other result is ignored.
        if (Activity.RESULT_OK == resultCode && 10086 == requestCode) {

            if (data != null) {

                Song song = data.getParcelableExtra("data");
                if (null != song) {

                    mergeLocationVideo(song);
                }
            }
        }
    }

    private void mergeLocationVideo(Song data) {

        // Shows the host's wait indicator, which onSuccess and onFailure hide again. The output
        // name comes from the millisecond clock, so a clock value of 123456 gives
        // DCIM_PATH/REC_123456.mp4.
        setWaitV(true);
        String destPath = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
        // The fragment itself is the callback, so the outcome comes back through onSuccess or
        // onFailure.
        VideoManager.getInstance(getActivity().getApplicationContext(), this)
                .mergeLocationVideo(data, oldVideoUrl, destPath, true);
    }

    /**
     * Sorts newest first by createTime, then by name ignoring case. convertTolong falls back to 0
     * for unparsable times. The times are compared as longs, so no gap wraps
     * around.
     */
    class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            long l = ObjectUtils.convertTolong(lhs.getCreateTime(), 0);
            long r = ObjectUtils.convertTolong(rhs.getCreateTime(), 0);
            // The arguments are reversed so that later times sort first: l=5 and r=9 give
            // Long.compare(9, 5)=1, which places lhs after rhs.
            int i = Long.compare(r, l);
            if (i == 0)
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            else
                return i;
        }
    }

    /**
     * Returns without change if the path is null or is not a regular file. Otherwise it notifies
     * FileUtil of the file as video/mp4 and builds a FileInfo whose createTime is the file's
     * formatted last-modified time. It then appends that entry to record_list, sorts the list
     * newest first and hands it to the adapter.
     */
    private void pushData(String destPath) {

        if (null == destPath) {
            return;
        }
        File file = new File(destPath);
        if (!file.isFile()) {
            return;
        }

        FileUtil.notifyUpdate(getContext(), file, "video/mp4");

        String createTime = TimeFormate.formatYMD_HMS(file.lastModified());
        FileInfo recordInfo = new FileInfo(file.getName(), destPath, true, file.length(), createTime, 1, false, 1);

        MainApplication.getApplication().record_list.add(recordInfo);
        Collections.sort(MainApplication.getApplication().record_list, new FileComparator());
        mAdapter.setList(MainApplication.getApplication().record_list);
        // Runs last, so by the time it is called record_list already holds the new entry.
        MusicControlUtils.getInstance().changeNotify(getActivity());
    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onSuccess(String srcPath, String destPath) {

        if (null != srcPath) {
            File file = new File(srcPath);
            file.isFile();
        }

        // The destination path alone decides what is added to the list.
        pushData(destPath);
        setWaitV(false);
    }

    @Override
    public void onFailure() {
        setWaitV(false);
    }

    /**
     * 销毁view时反注册绑定
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls rvDataList through the generated binder. The receiver is removed here
        // because onCreateView registered it.
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(selectStatusReceiver);
    }

    /**
     * Does nothing when the fragment has no activity, for example when a VideoManager callback
     * arrives after detachment.
     */
    public void setWaitV(boolean isVisible) {
        if (getActivity() != null) {
            ((AlbumListActivity) getActivity()).setWaitVisible(isVisible);
        }
    }
}
