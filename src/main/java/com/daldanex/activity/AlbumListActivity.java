/*
 * Shows the photo and video album in two pager tabs and lets the user select, delete and share
 * items kept in the application-wide snapshot_list and record_list. The page index decides which
 * list delete and share act on: 0 means photos, anything else videos. Selection mode is tracked in
 * isOpen and pushed to other components through MusicControlUtils messages, and the list items'
 * isSelected flags are the shared selection state. Deletion runs on a worker thread and reports
 * back through mHandler with PLAY_PROGRESS, PLAY_SUCCESS and PLAY_ERR, which open and close a
 * progress dialog.
 */
package com.daldanex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.Util.PreferencesHelper;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.daldanex.adapter.AlbumPagerAdapter;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.ListUtils;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.SafeHandler;
import com.daldanex.view.OnTabSelectListener;
import com.daldanex.view.SegmentTabLayout;
import com.belrelin.bean.FileInfo;
import com.belrelin.dialog.DeleteDialog;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AlbumListActivity extends AppCompatActivity implements View.OnClickListener, IConstant, Handler.Callback {
    @Bind(R.id.wait_text)
    TextView wait_text;
    @Bind(R.id.con_back)
    ImageView conBack;
    @Bind(R.id.iv_del)
    ImageView ivDel;
    @Bind(R.id.share_recod)
    ImageView shareRecod;
    @Bind(R.id.rl_title)
    RelativeLayout rlTitle;
    @Bind(R.id.st_tab_layout)
    SegmentTabLayout stTabLayout;
    @Bind(R.id.vp_content)
    ViewPager vpContent;
    /**
     * Carries the PLAY_* codes from the delete thread and from initService to handleMessage.
     */
    private SafeHandler mHandler = new SafeHandler(this);
    /**
     * Index of the current pager page, set in onPageSelected; 0 routes delete and share to
     * snapshot_list, any other value to record_list.
     */
    private int statePhoto = 0;
    /**
     * These three values are the Message.what codes that sendMessage sends and handleMessage
     * switches on.
     */
    public final int PLAY_PROGRESS = 0;
    public final int PLAY_SUCCESS = 1;
    public final int PLAY_ERR = 2;
    private TextView text_photo, text_video;

    private AlertDialog progressDialog;
    private boolean selectedVideo = false;
    private boolean selectedPhoto = false;
    private ImageView cancel_select;
    /**
     * True while selection mode is on; setSelectSwitchStatus and cancelSelectSwitchStatus set it,
     * and the cancel button and onResume read it to decide whether to reset the selection.
     */
    boolean isOpen;
    String[] mTitles;

    AlbumPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the application's portraitCodec: 0 lets the sensor choose freely, 1
        // keeps the screen portrait, and any other value keeps it landscape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (MainApplication.getApplication().portraitCodec == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (MainApplication.getApplication().portraitCodec == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The order below matters. ButterKnife.bind must fill rlTitle and the pager before
        // initView and initData use them, and initView must load mTitles before initAdapter hands
        // it to the adapter.
        setContentView(R.layout.activity_albumlist);
        initPhotoError();
        ButterKnife.bind(this);

        initView();
        requestPermissions2();
        initData();
    }

    public boolean requestPermissions2() {
        /*
            申请权限
         */
        boolean result;
        // Until the agreement flag is stored, only a reminder toast is shown, no permission prompt
        // appears, and the result is false.
        if (!PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean("has_agreed_with_agreement", false)) {
            ToastUtils.show(R.string.read_policy);
            return false;
        }
        // Returns true only when write access is already granted. Otherwise it starts the
        // asynchronous prompt under request code 111 and returns false straight away, before the
        // user has answered.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            int REQUEST_PERMISSION_CODE = 111;
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CODE);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private void initData() {
        // The check runs right after requestPermissions2, so while the prompt is still open on a
        // first launch this toast appears as well; the adapter is built either way.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(R.string.request_sdcard_permission);
        }
        initAdapter();

    }


    private void initView() {
        mTitles = getResources().getStringArray(R.array.albume_title);

        text_photo = findViewById(R.id.text_photo);
        text_video = findViewById(R.id.text_video);
        cancel_select = findViewById(R.id.cancel_select);
        // Both toggle labels start as select-all, matching the false starting values of
        // selectedPhoto and selectedVideo.
        text_video.setText(R.string.select_all);
        text_photo.setText(R.string.select_all);
        rlTitle.setBackgroundResource(R.color.low_blue0);
    }

    private void initAdapter() {
        // The flag is absent when the screen is opened through startForResult, so in that case it
        // defaults to true.
        isShowAddMusic = getIntent().getBooleanExtra("isShowAddMusic", true);
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), mTitles, isShowAddMusic);
        vpContent.setAdapter(pagerAdapter);
        stTabLayout.setTabData(mTitles);

        stTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpContent.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows only the photo select-all toggle, and any other page shows only the
                // video one, so each toggle only ever acts on its own list.
                statePhoto = position;
                if (statePhoto == 0) {
                    text_photo.setVisibility(View.VISIBLE);
                    text_video.setVisibility(View.GONE);
                } else {
                    text_photo.setVisibility(View.GONE);
                    text_video.setVisibility(View.VISIBLE);
                }
                // Keeps the segment tabs in step when the page changes by swiping. onTabSelect
                // covers the other direction, from a tab tap to the pager.
                stTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to two pages on each side of the current one alive, so both album pages keep
        // their state when the user switches between them.
        vpContent.setOffscreenPageLimit(2);

    }

    @Override
    @OnClick({R.id.con_back, R.id.iv_del, R.id.share_recod, R.id.text_photo, R.id.text_video, R.id.cancel_select})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.con_back:
                finish();
                break;
            case R.id.iv_del:
                // A second tap within 1500 ms of the previous one is ignored, so one press cannot
                // open two delete dialogs or two share choosers.
                if (!AppUtils.isFastDoubleClick(1500)) {
                    showDelDialog();
                }
                break;
            case R.id.share_recod:
                if (!AppUtils.isFastDoubleClick(1500)) {
                    showShare();
                }
                break;
            case R.id.text_photo://全部选中 图片
                // Each tap flips the flag and relabels the toggle. Both branches also switch
                // selection mode on and send a change notice so the list views redraw their check
                // marks.
                selectedPhoto = !selectedPhoto;
                if (selectedPhoto) {
                    text_photo.setText(R.string.select_cancel);
                    allSelectPhoto();
                    setSelectSwitchStatus(true);
                    changeNotify();
                } else {
                    text_photo.setText(R.string.select_all);
                    cancelSelectPhoto();
                    setSelectSwitchStatus(true);
                    changeNotify();
                }
                break;
            case R.id.text_video://全部选中 视频
                selectedVideo = !selectedVideo;
                if (selectedVideo) {
                    text_video.setText(R.string.select_cancel);
                    allSelectRecord();
                    setSelectSwitchStatus(true);
                    changeNotify();
                } else {
                    text_video.setText(R.string.select_all);
                    cancelSelectRecord();
                    setSelectSwitchStatus(true);
                    changeNotify();

                }

                break;
            case R.id.cancel_select: //取消选中  true 的情况是选择中
                // With selection mode on, this clears every flag in both lists, resets both
                // toggles and leaves selection mode. With it off, it only enters selection mode
                // and leaves the existing flags as they were.
                if (isOpen) {
                    text_video.setText(R.string.select_all);
                    text_photo.setText(R.string.select_all);
                    selectedPhoto = false;
                    selectedVideo = false;
                    cancelSelectPhoto();
                    cancelSelectRecord();
                    cancelSelectSwitchStatus(false);
                } else {
                    setSelectSwitchStatus(true);
                    changeNotify();
                }
                break;
        }
    }

    private void showDelDialog() {
        // Two early exits come before the dialog. If both lists are empty a no-file toast is
        // shown; if nothing in either list is selected a different toast is shown.
        if (ListUtils.isEmpty(MainApplication.getApplication().snapshot_list) && ListUtils.isEmpty(MainApplication.getApplication().record_list)) {
            ToastUtils.show(R.string.no_file);
            return;
        }
        // Each loop keeps the highest selected index. For example, with photos 1 and 4 selected,
        // picFlag ends at 4, and that item gets isLastSelected so the worker knows when to close
        // the dialog.
        int picFlag = -1;
        int videoFlag = -1;
        boolean selectedPicsNull = true, selectedVideosNull = true;
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            if (MainApplication.getApplication().snapshot_list.get(i).isSelected) {
                selectedPicsNull = false;
                picFlag = i;
            }
        }
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            if (MainApplication.getApplication().record_list.get(i).isSelected) {
                selectedVideosNull = false;
                videoFlag = i;
            }
        }
        if (picFlag != -1) {
            MainApplication.getApplication().snapshot_list.get(picFlag).setIsLastSelected(true);
        }
        if (videoFlag != -1) {
            MainApplication.getApplication().record_list.get(videoFlag).setIsLastSelected(true);
        }
        if (selectedPicsNull && selectedVideosNull) {
            ToastUtils.show(R.string.scan_file);
            return;
        }
        // The dialog is told whether each list has a selection. Its callback parameters shadow the
        // local flags of the same names, and the worker reads those callback values.
        DeleteDialog deleteDialog = new DeleteDialog(this, selectedPicsNull, selectedVideosNull, new DeleteDialog.DeleteDialogListener() {
            @Override
            public void on_delete_dialog_listener(boolean selectedPicsNull, boolean selectedVideosNull, boolean result, int type) {
                // PLAY_PROGRESS is queued before the thread starts, so the dialog opens before any
                // completion message can arrive. Only the list of the current tab is deleted, even
                // when both lists have selections.
                if (result) {
                    Dbug.i("AlbumListActivity", "progressDialog start");
                    sendMessage(PLAY_PROGRESS);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isDel = false;
                            if (statePhoto == 0) {  //图片
                                // Nothing here is selected; without a message the progress
                                // dialog shown by PLAY_PROGRESS stays open.
                                if (selectedPicsNull) {
                                    AlbumListActivity.this.sendMessage(PLAY_SUCCESS);
                                    return;
                                }
                                // Items with a Uri are removed from the list at once and deleted
                                // later as one batch. Items with only a path are deleted one by
                                // one, and each is removed from the list only if its file delete
                                // succeeded.
                                Iterator<FileInfo> it = MainApplication.getApplication().snapshot_list.iterator();
                                ArrayList<Uri> urlist = new ArrayList<>();

                                while (it.hasNext()) {
                                    FileInfo fi = it.next();
                                    if (fi.isSelected) {
                                        if (fi.getUri() != null) {
                                            urlist.add(fi.getUri());
                                            it.remove();
                                        } else {
                                            // The result of the file delete alone decides success;
                                            // the album entry is removed by path whatever that
                                            // result is.
                                            isDel = FileUtil.deleteFileWithPath(fi.getPath());
                                            FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fi.getPath(), false);
                                            if (isDel) {
                                                it.remove();
                                                // For path items, the dialog is closed and a rescan
                                                // requested only when the flagged last selected item
                                                // is reached. A failure on any earlier item sends
                                                // PLAY_ERR instead.
                                                if (fi.isLastSelected) {   // 最后一个选中的文件
                                                    AlbumListActivity.this.sendMessage(PLAY_SUCCESS);
                                                    //需要更新目录
                                                    MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                                }
                                            } else {
                                                AlbumListActivity.this.sendMessage(PLAY_ERR);
                                            }
                                        }
                                    }
                                }
                                if (!urlist.isEmpty()) {
                                    // When the batch count is above zero, one success and one
                                    // rescan are sent. If path items were also deleted, a second
                                    // PLAY_SUCCESS may follow, which only dismisses the same
                                    // dialog again.
                                    int del = FileUtil.deleteVideoInAlbumUri(AlbumListActivity.this, urlist, false);
                                    if (del > 0) {
                                        AlbumListActivity.this.sendMessage(PLAY_SUCCESS);
                                        MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                    } else {
                                        AlbumListActivity.this.sendMessage(PLAY_ERR);
                                    }
                                }
                            } else { //视频
                                // Same flow as the photo branch, but on record_list, with true
                                // instead of false passed to both album delete helpers.
                                if (selectedVideosNull) {
                                    AlbumListActivity.this.sendMessage(PLAY_SUCCESS);
                                    return;
                                }
                                Iterator<FileInfo> it = MainApplication.getApplication().record_list.iterator();
                                ArrayList<Uri> urlist = new ArrayList<>();
                                while (it.hasNext()) {
                                    FileInfo fi = it.next();
                                    if (fi.isSelected) {
                                        if (fi.getUri() != null) {
                                            urlist.add(fi.getUri());
                                            it.remove();
                                        } else {
                                            isDel = FileUtil.deleteFileWithPath(fi.getPath());
                                            FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fi.getPath(), true);
                                            if (isDel) {
                                                it.remove();
                                                if (fi.isLastSelected) {   // 最后一个选中的文件
                                                    AlbumListActivity.this.sendMessage(PLAY_SUCCESS);

                                                    //需要更新目录
                                                    MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                                }
                                            } else {
                                                AlbumListActivity.this.sendMessage(PLAY_ERR);
                                            }
                                        }
                                    }
                                }
                                if (!urlist.isEmpty()) {
                                    int del = FileUtil.deleteVideoInAlbumUri(AlbumListActivity.this, urlist, true);
                                    if (del > 0) {
                                        AlbumListActivity.this.sendMessage(PLAY_SUCCESS);
                                        MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);
                                    } else {
                                        AlbumListActivity.this.sendMessage(PLAY_ERR);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        }, 0, false);
        deleteDialog.show();
    }

    private void initService() {
        // Asks ScanLocationService for the data command and then sends PLAY_SUCCESS, which
        // dismisses any progress dialog still on screen. Because onResume calls this, that happens
        // every time the screen returns to the front.
        Intent intent = new Intent("com.daldanex.service.scanlocation");
        intent.setClass(this, ScanLocationService.class);
        intent.putExtra(ScanLocationService.EXTRA_CMD, ScanLocationService.APP_GETDATA);
        startService(intent);

        sendMessage(PLAY_SUCCESS);
    }


    /**
     * Unlike start, this sets no isShowAddMusic extra, so initAdapter falls back to true.
     */
    public static void startForResult(Activity activity, int request) {
        Intent intent = new Intent(activity, AlbumListActivity.class);
        activity.startActivityForResult(intent, request);
    }

    public static void start(Activity activity, boolean isShowAddMusic) {
        Intent intent = new Intent(activity, AlbumListActivity.class);
        intent.putExtra("isShowAddMusic", isShowAddMusic);
        activity.startActivity(intent);
    }


    /**
     * Only the open case changes the icon, to the cancel-all image. The state is still broadcast
     * when the argument is false, and the icon then stays as it was.
     */
    public void setSelectSwitchStatus(boolean isOpen) {
        this.isOpen = isOpen;
        if (isOpen) {
            cancel_select.setImageResource(R.mipmap.cancel_all);
        }
        MusicControlUtils.getInstance().sedSelectSwitchStatusMsg(this, isOpen);
    }

    /**
     * Only the closed case restores the select icon, and the message sent always carries false
     * whatever the argument was.
     */
    public void cancelSelectSwitchStatus(boolean isOpen) {
        this.isOpen = isOpen;
        if (!isOpen) {
            cancel_select.setImageResource(R.mipmap.select);
        }
        MusicControlUtils.getInstance().cancelSelectSwitchStatusMsg(this, false);
    }

    public boolean getSelectSwitchStatus() {
        return isOpen;
    }

    public void changeNotify() {
        MusicControlUtils.getInstance().changeNotify(this);
    }

    String share_pic = "", share_rec = "";

    private void showShare() {
        // Gathers the selected items of both lists, splitting each list into Uris and existing
        // files, then shares only the current tab's items. A selection made only in the other tab
        // produces a count of zero here, so nothing is shared and no toast appears.
        if (ListUtils.isEmpty(MainApplication.getApplication().snapshot_list) && ListUtils.isEmpty(MainApplication.getApplication().record_list)) {
            ToastUtils.show(R.string.no_file);
            return;
        }

        int selectNumPic = 0, selectNumVideo = 0;
        ArrayList<File> filesPic = new ArrayList<>();
        ArrayList<File> filesVideo = new ArrayList<>();
        ArrayList<Uri> filePicUris = new ArrayList<>();
        ArrayList<Uri> fileVideoUris = new ArrayList<>();
        // select becomes 1 if any selected item in either list has a Uri. After that the Uri lists
        // are used; each tab resets it from its own Uri list, as otherwise one photo chosen by
        // path plus a video with a Uri reads filePicUris.get(0) from an empty list.
        int select = 0;
        boolean selectedPicsNull = true, selectedVideosNull = true;

        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            if (MainApplication.getApplication().snapshot_list.get(i).isSelected) {
                selectNumPic++;
                selectedPicsNull = false;//证明选中了 图片
                FileInfo snapshot = MainApplication.getApplication().snapshot_list.get(i);
                if (snapshot.getUri() != null) {
                    select = 1;
                    if (snapshot.isSelected) {
                        filePicUris.add(snapshot.getUri());
                    }
                } else {

                    // Selected path items whose file is gone are skipped, yet they are still
                    // counted in selectNumPic here; the share counts only the files gathered.
                    File p = new File(snapshot.getPath());
                    if (snapshot.isSelected && p.exists()) {
                        filesPic.add(p);
                    }

                }
            }
        }

        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            if (MainApplication.getApplication().record_list.get(i).isSelected) {
                selectNumVideo++;
                selectedVideosNull = false;
                FileInfo snapshot = MainApplication.getApplication().record_list.get(i);
                if (snapshot.getUri() != null) {
                    select = 1;
                    if (snapshot.isSelected) {
                        fileVideoUris.add(snapshot.getUri());
                    }
                } else {
                    File p = new File(snapshot.getPath());
                    if (snapshot.isSelected && p.exists()) {
                        filesVideo.add(p);
                    }
                }
            }
        }

        if (selectedPicsNull && selectedVideosNull) {
            ToastUtils.show(R.string.scan_file);
            return;
        }

        if (statePhoto == 0) {    //分享图片
            select = filePicUris.isEmpty() ? 0 : 1;
            selectNumPic = filePicUris.size() + filesPic.size();
            if (selectNumPic == 1) {
                if (select == 1) {
                    shareFile(filePicUris.get(0), "image/*");
                } else {
                    shareFile(filesPic.get(0), "image/*");
                }
            } else if (selectNumPic > 1) {  //分享多个文件图片
                if (select == 1) {
                    shareMultipleImageUri(filePicUris, "image/jpeg");
                } else {
                    shareMultipleImage(filesPic, "image/jpeg");
                }
            }
        } else { //分享视频
            select = fileVideoUris.isEmpty() ? 0 : 1;
            selectNumVideo = fileVideoUris.size() + filesVideo.size();
            if (selectNumVideo == 1) {
                if (select == 1) {
                    shareFile(fileVideoUris.get(0), "video/*");
                } else {
                    File file = filesVideo.get(0);
                    shareFile(file, AppUtils.getFileType(file.getName()));
                }
            } else if (selectNumVideo > 1) {  //分享多个文件视频
                if (select == 1) {
                    shareMultipleImageUri(fileVideoUris, "*/*");
                } else {
                    shareMultipleImage(filesVideo, "*/*");
                }
            }
        }
    }


    /**
     * 分享多个文件的方法
     *
     * @param imageFileList 装有多个文件在sdcard的file集合
     */
    public void shareMultipleImage(ArrayList<File> imageFileList, String type) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read and write grant flags let the receiving app open content Uris that it would
        // otherwise have no access to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ArrayList<Uri> imageUris = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory() + File.separator;
        for (int i = 0; i < imageFileList.size(); i++) {
            Uri u;
            int SDK_INT = Build.VERSION.SDK_INT;
            if (SDK_INT >= 24) {/*7.0以上*/
                u = FileUtil.getMediaStoreUri(getApplicationContext(), FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", imageFileList.get(i)), imageFileList.get(i));
            } else {/*7.0以下*/
                u = Uri.fromFile(imageFileList.get(i));
            }
            imageUris.add(u);
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享的模式为多个文件模式
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);//把uri集合传入
        intent.setType(type);
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 分享多个文件的方法
     *
     * @param list 装有多个文件的uri集合
     */
    public void shareMultipleImageUri(ArrayList<Uri> list, String type) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享的模式为多个文件模式
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);//把uri集合传入
        intent.setType(type);
        // The Uris were collected from the list items, so they are passed on as they are and no
        // FileProvider conversion happens here.
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * 分享单个文件的方法
     *
     * @param file 要分享的file对象
     */
    private void shareFile(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri u;
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 24) {/*7.0以上*/
            u = FileUtil.getMediaStoreUri(getApplicationContext(), FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file), file);

        } else {/*7.0以下*/
            u = Uri.fromFile(file);
        }
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, u);//附加内容
        startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 分享单个文件的方法
     *
     * @param uri 数据库uri
     */
    private void shareFile(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);//附加内容
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * 分享 兼容7.0
     */
    private void initPhotoError() {
        //当包含文件uri分享时  需加前两行
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The activity installs a VM policy built from a fresh builder, replacing the process-wide
        // one. onCreate calls this before any share intent can be started.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private void sendMessage(int state) {
        // obtainMessage takes a pooled Message tied to mHandler. This works the same from the
        // delete worker thread as from the UI thread.
        Message message = mHandler.obtainMessage();
        message.what = state;
        mHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PLAY_PROGRESS:
                Dbug.i("AlbumListActivity", "progressDialog show");
                // A new dialog is created only when none is showing, so repeated progress messages
                // do not stack dialogs. Starting a delete also leaves selection mode.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = showProgressDialog();
                    progressDialog.show();
                    cancelSelectSwitchStatus(false);
                }
                break;
            case PLAY_SUCCESS:
                Dbug.i("AlbumListActivity", "progressDialog success");
                // Both the success and the error code only dismiss a dialog that already exists;
                // dismissing again when none is showing has no further effect. The error code also
                // shows a failure toast.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case PLAY_ERR:
                Dbug.i("AlbumListActivity", "progressDialog err");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.manage_failed,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false tells the Handler that the callback did not fully handle the message.
        return false;
    }

    @Override
    protected void onResume() {

        // initService runs before super.onResume, and its PLAY_SUCCESS closes any leftover
        // progress dialog. A selection still open when the user comes back is then cleared, the
        // same way the cancel button does it.
        initService();
        super.onResume();
        if (isOpen) {
            text_video.setText(R.string.select_all);
            text_photo.setText(R.string.select_all);
            selectedPhoto = false;
            selectedVideo = false;
            cancelSelectPhoto();
            cancelSelectRecord();
            cancelSelectSwitchStatus(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read from the launch intent in initAdapter and passed to AlbumPagerAdapter.
     */
    boolean isShowAddMusic;


    /**
     * Returns the dialog without showing it; handleMessage shows it. Because it cannot be
     * cancelled, only a PLAY_SUCCESS or PLAY_ERR message closes it.
     */
    public AlertDialog showProgressDialog() {
        View view = View.inflate(this, R.layout.dialog_loading, null);
        TextView textView = view.findViewById(R.id.tv_hint);
        textView.setText(R.string.deleting_tip);
        AlertDialog progressDialod = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                //不可取消
                .setCancelable(false)
                .setView(view)
                .create();
        return progressDialod;
    }

    /**
     * These four helpers set isSelected on every item of the shared application list. They do not
     * redraw the lists; callers follow up with changeNotify or a switch-status message.
     */
    public void cancelSelectPhoto() {
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            MainApplication.getApplication().snapshot_list.get(i).setSelected(false);
        }
    }

    public void cancelSelectRecord() {
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            MainApplication.getApplication().record_list.get(i).setSelected(false);
        }
    }

    public void allSelectRecord() {
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            MainApplication.getApplication().record_list.get(i).setSelected(true);
        }
    }

    public void allSelectPhoto() {
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            MainApplication.getApplication().snapshot_list.get(i).setSelected(true);
        }
    }

    /**
     * true shows the waiting text and false removes it from the layout with GONE.
     */
    public void setWaitVisible(boolean select) {
        if (select) {
            wait_text.setVisibility(View.VISIBLE);
        } else {
            wait_text.setVisibility(View.GONE);
        }
    }

}
