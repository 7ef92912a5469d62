package com.belrelin.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.listener.OnWifiCallBack;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.opencvstitcher.OpencvStitcher;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.FileInfo;
import com.belrelin.bean.MediaTaskInfo;
import com.belrelin.dialog.EditDialog;
import com.belrelin.dialog.GpsDialog;
import com.belrelin.dialog.RenderDialog;
import com.belrelin.dialog.WaitingDialog;
import com.belrelin.widget.AvcDecoder;
import com.belrelin.widget.IjkVideoView;
import com.belrelin.widget.TranRockerBgView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HDManualCtrlActivity extends BaseActivity implements IConstant,
        IActions, VideoManager.Callback, OnWifiCallBack {

    private int filterNumber; //滤镜标识
    private int splitNumber;

    @Bind(R.id.tip_bizhang)
    LinearLayout tip_bizhang; //闭障显示


    public IjkVideoView mStreamView;//编辑视频
    public IjkVideoView mStreamView1;//实时全屏

    @Bind(R.id.choose_hd)
    ImageView choose_hd;
    @Bind(R.id.con_body)
    ImageView con_body;
    @Bind(R.id.con_file)
    ImageView con_file;
    @Bind(R.id.con_file1)
    ImageView con_file1;
    @Bind(R.id.con_filter)
    ImageView con_filter;
    @Bind(R.id.con_hide)
    ImageView con_hide;
    @Bind(R.id.con_light)
    ImageView con_light;
    @Bind(R.id.con_music)
    ImageView con_music; //编辑视频
    @Bind(R.id.con_music_select)
    ImageView con_music_select; //选择音乐
    @Bind(R.id.con_panorama)
    ImageView con_panorama;
    @Bind(R.id.con_rotate)
    ImageView con_rotate;

    private SeekBar musicProgress;
    private boolean to1080P = false;

    private float videoScale;//视频增大（实时画面和编辑）
    float scaleWidth;
    private float videoAngle;//视频翻转（编辑）

    private boolean isVga, // 图传是否是vga模式
            isVr, // 是否打开vr，云台警告
            isFix, // 定点亮光模式
            isPortrait = false,//是否是竖排
            canRecord = true,//camera是否可以录像，防止camera失效
            isRecording,//是否正在录像
            isMVMode, //是否打开照片mv
            isFilter,  //是否打开滤镜模式
            isPanorama, //是否打开全景模式
            isRoker, //是否打开摇杆模式
            isRotate,//是否打开了旋转模式
            isLightOn,//是否打开灯光模式
            firstRotate;//旋转模式提示框

    //全景
     int panoN;
    private int panoSpeed; //全景速度
    private OpencvStitcher opencvStitcher; //  全景 拼接

   //跟随模式
    boolean selectedMusic;//是否选中了音乐
    Song song;//选择的音乐
     private boolean followFaceMode; //跟随脸
     private boolean palmVideo, followPalm; //拍照手掌控动作是否打开allow
    //虚拟云台
    private float rudderLessX, rudderLessY;
    private boolean isShowPtz;//是否触发了虚拟云台状态
    private int retryNum;//图片下载次数

    @Bind(R.id.ptz_picture)
    ImageView ptz_picture; // ptz

    private List<FileInfo> photoInfoList;  //相册集合
    private Countdown mCountdown;//视频时长控制器
    private boolean mDetectionHand;//是否是智能识别模式
    private boolean mDetectionFace;//是否是跟踪人脸模式

    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.current_time)
    TextView current_time;

    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;
    private boolean flyMode;//是否处于模拟飞行模式

    private int i=0; //全景速度发送标识
    private boolean drawline;//是否触发了画中画线
    private UDPClientGPS clientGPS;
    private boolean online;//是否连接camera设备

    private boolean mBiZhang, mIsBiZhang;//mIsBiZhang ;  异常闭障

    private boolean decodecRunning;

    @Bind(R.id.con_bizhang)
    ImageView con_bizhang;//闭障
    private VideoCapture mVideoCapture;
    private EditText editText;
    private Runnable rcRunnable, xuanRunnable;
    //人体识别菜单标示
    // -1:否，12：闭障
    private int mFuncNUm;

    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan; //泉智硬件协议

    //视频录制处理参数
    public int MAX_VID_DURATION; //最大视频本地视频录制时间
    private Handler mUIHandler;//录像相关的Handler
    private boolean isRecordPrepared; //是否正在准备录像，是--true   否--false
    private Handler sendHandler;

    private List<FileInfo> selectedList; // 下载图片缓存列表
    private int fileOp; //文件操作

    private String downloadDir;//图片下载路径
    private MediaTask photoTask;
    private WaitingDialog waitingDialog;

    private AvcDecoder mAvcDecoder;
    private final Handler mHandler;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 10086 is handled. A missing intent or extra
        // leaves the current song unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            if (data == null)// 判断数据的合法性
                return;

            Object object = data.getParcelableExtra("data");
            if (object == null)
                return;
            // The "data" extra must be a Song, or this cast throws.
            song = (Song) object;

            showOrHideSelectedMuisc(true);
        }
    }

    /*
     * 视频时长计时器
     */
    private void startTimer() {
        // The countdown is created lazily. cancelTimer sets it back to null, so the next start
        // uses the current MAX_VID_DURATION at a 1 s tick.
        if (mCountdown == null)
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);

        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    /*
  * 视频时长计时器
  */
    private void cancelTimer() {

        // The timer views are hidden only when a countdown exists, so calling this twice is
        // harmless.
        if (mCountdown != null) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    /*
     * 下载图片创建路径
     */
    private void download(FileInfo info) {



        // downloadDir is built once, from the first file's camera folder, and only after a UUID
        // exists. Until then it stays empty and the paths below have no folder part.
        if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
            downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(info), "Download", null);
        }
        String path = PathUtil.VERSION_PATH + File.separator + AppUtils.getLocalPhotoName("te");

        // A missing file is queued and downloaded. An existing file opens the viewer over every
        // photo already downloaded.
        if (!AppUtils.checkFileExist(path)) {// 图片是否存在
            selectedList.add(info);
            fileOp = 163;
            // 开始添加下载任务
            handlerTaskList(false, path);

        } else {

            List<String> pictureList = new ArrayList<>();
            // Null entries are skipped, and only files that exist on disk go into the viewer list.
            for (FileInfo f : photoInfoList) {
                if (f != null) {

                    String downloadPath = downloadDir + File.separator + AppUtils.getDownloadFilename(f);
                    if (AppUtils.checkFileExist(downloadPath)) {
                        pictureList.add(downloadPath);
                    }
                }
            }
            // indexOf returns -1 when path is not in the list, and that value is passed on as the
            // start position.
            int position = pictureList.indexOf(path);

            // The viewer is not opened when no downloaded photo exists.
            if (pictureList.size() > 0) {
                Intent intent = new Intent(HDManualCtrlActivity.this, GenericActivity.class);
                intent.putExtra("key_fragment_tag", 7);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path_list", (ArrayList<String>) pictureList);
                bundle.putInt("position", position);
                bundle.putBoolean("uri_state", false);
                intent.putExtra("key_data", bundle);
                startActivity(intent);
            }
        }
    }


    /**
     * The head of selectedList is always the item in progress. A success removes it and clears the
     * retry count, a failure keeps it for another try, and then the new head, if any, is started.
     */
    private void handlerTaskList(boolean isSuccess, String dest) {
        // The task is created again when it is missing or was interrupted, so a later call can
        // still start downloads after the worker thread ended.
        if (photoTask == null || photoTask.isInterrupted()) {
            Dbug.i("handlerTask", "handlerTaskList-null: ");
            photoTask = new MediaTask(HDManualCtrlActivity.this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();

        }
        if (selectedList != null) {
            int size = selectedList.size();
            if (isSuccess) {
                if (size > 0) {
                    FileInfo fileInfo = selectedList.remove(0);
                    // The list row is updated only when the current operation code is 164. Other
                    // operations just drop the finished item.
                    if (fileOp == 164) {
                        updateDeleteUI(fileInfo);
                    }

                }
                retryNum = 0;
            } else {

                retryNum++;
                // retryNum counts consecutive failures of the head item. The third failure
                // (retryNum reaches 3) drops that item and resets the count, so one bad file
                // cannot block the rest of the queue.
                if (retryNum > 2) {//重试3次,则取消该图片下载
                    retryNum = 0;
                    if (size > 0) {
                        selectedList.remove(0);
                    }
                }
            }

            // The count is refreshed on both branches, so it reaches 0 once the queue empties.
            if (selectedList.size() > 0) {
                setSelectNum(selectedList.size());
                final FileInfo fileInfo = selectedList.get(0);
                if (fileInfo != null && photoTask != null) {
                    MediaTaskInfo info = new MediaTaskInfo();
                    info.setInfo(fileInfo);
                    info.setOp(fileOp);
                    // Every queued item uses the dest of this call. A later call with another path
                    // changes the save path for the items still waiting.
                    photoTask.setSavePath(dest);
                    photoTask.tryToStartTask(info);
                }

            } else {
                setSelectNum(selectedList.size());
            }
        }

    }


/*
* 显示等待提示框
*/
    private void showWaitingDialog(String message) {
        // The dialog is built once. Later calls change its text through updateNotifyContent and
        // show it only when it is not already visible.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog();
            waitingDialog.setCancelable(false);
            waitingDialog.setNotifyContent(message);
            waitingDialog.setOnWaitingDialog(new WaitingDialog.OnWaitingDialog() {
                @Override
                public void onCancelDialog() {
                }
            });
        }


        if (!TextUtils.isEmpty(message)) {
            waitingDialog.updateNotifyContent(message);
        }
        if (!waitingDialog.isShowing())
            waitingDialog.showToastShort("wait_dialog");
    }


    /**
     * 释放资源
     */
    public void release() {
        // Passing null removes every pending callback and message on this handler.
        if (mUIHandler != null)
            mUIHandler.removeCallbacksAndMessages(null);
        System.gc();

    }

    /*
     * 取消下载，删除正在下载的图片文件
     */
    private void cancelLoading() {
        // Only the head of the queue can be a partial download, so only its file is deleted.
        if (selectedList != null && selectedList.size() > 0) {
            FileInfo fileInfo = selectedList.get(0);
            if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
                downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(fileInfo), "Download", null);
            }
            String path = downloadDir + File.separator + AppUtils.getDownloadFilename(fileInfo);
            if (AppUtils.checkFileExist(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }



    //点击事件
    @OnClick({R.id.choose_hd, R.id.con_body, R.id.con_file, R.id.ptz, R.id.con_panorama, R.id.con_file1, R.id.con_music,
            R.id.con_rotate, R.id.con_hide, R.id.con_bizhang, R.id.con_filter, R.id.con_light, R.id.test2, R.id.test, R.id.know, R.id.know1, R.id.con_music_select, R.id.tv_music_name, R.id.iv_add_music, R.id.iv_music_del, R.id.con_return_control})
    void onClick(View view) {

        switch (view.getId()) {
            //切换1080P/720P
            case R.id.choose_hd:

                // This only flips the flag and its icon. Nothing is sent to the camera here.
                to1080P = !to1080P;
                if (to1080P)
                    choose_hd.setImageResource(R.mipmap.hd_1080p_press);
                else
                    choose_hd.setImageResource(R.mipmap.hd_720p);

                break;
            case R.id.tv_music_name:
            case R.id.iv_add_music:

                selsectMusic(null);
                break;
            // With no music selected this returns. Otherwise it falls through on purpose into the
            // delete case, so tapping the selected-music icon clears the selection.
            case R.id.con_music_select:
                if (!selectedMusic)
                    return;

            case R.id.iv_music_del:
                if (canRecord)
                    showOrHideSelectedMuisc(false);
                break;
            case R.id.know:
            case R.id.know1:
                // The pending message 29 is removed first, so the one queued 3 s ahead by
                // setRotate does not fire a second time after the user dismisses the tip.
                mHandler.removeMessages(29);
                mHandler.sendEmptyMessage(29);
                break;

            case R.id.con_panorama: //全景

                pano();
                break;

            case R.id.con_file:
            case R.id.con_file1:

                openAlbum(view);

                break;

            case R.id.con_hide:  //手机遥感
                rockercon(null);
                if (!isRoker)
                    con_hide.setBackgroundResource(R.mipmap.mv_game);
                else
                    con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
                break;

            case R.id.con_music: //拍照/视频键

                if (MainApplication.STREAM_SIZE == 1920)
                    ToastUtils.show(R.string.nosupport);
                // Gesture, palm and face modes, line mode and VR mode each block MV mode and leave
                // it off.
                if (followPalm || mDetectionHand||mDetectionFace){
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                if (drawline) {
                    ToastUtils.show(R.string.lineMode);
                    return;
                }

                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }

                // Taps are ignored while a recording is being prepared.
                if (isRecordPrepared)
                    return;

                isMVMode = true;
                visibleMusic(true);

                break;
            case R.id.con_return_control:
                returnCtrl();
                break;


            case R.id.con_body:
                setMode(null);
                break;

            case R.id.ptz:

                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }
                if (followPalm || mDetectionHand||mDetectionFace){
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                showPtz();
                break;


            case R.id.con_rotate://旋转：

                if (!MainApplication.hasReadPixel) {

                    ToastUtils.show(R.string.recordtip);
                    return;
                }
                if (isPortrait) {
                    ToastUtils.show(R.string.func_msg_warn);
                    return;
                }
                setRotate();
                break;

            case R.id.con_filter: //滤镜


                if (!MainApplication.hasReadPixel) {

                    ToastUtils.show(R.string.recordtip);
                    return;
                }

                RenderDialog fragment = new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
                    @Override
                    public void onFilteSuccess(int number) {

                        filterNumber = number;

                        // A filter number of 0 means no filter. Any other value marks the filter
                        // as active.
                        if (filterNumber != 0) {
                            con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
                            isFilter = true;
                        } else {

                            con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
                            isFilter = false;
                        }
                        mStreamView1.setFilter(filterNumber);
                        mStreamView.setFilter(filterNumber);

                    }

                    @Override
                    public void onSplitSuccess(int number) {
                        splitNumber = number;


                    }
                });
                fragment.show();
                break;


            case R.id.con_bizhang:
                bizhang();
                break;

            case R.id.con_light:
                ToastUtils.show(R.string.func_mode_light_tip);
                // The light flag flips, and the new state is sent to the device on every tap.
                isLightOn = !isLightOn;
                if (isLightOn)
                    con_light.setImageResource(R.mipmap.btn_light_on);
                else
                    con_light.setImageResource(R.mipmap.btn_light_off);
                protocol1.setLightState(isLightOn);

                break;
            case R.id.test2:
                String path1 = PathUtil.LOG_PATH + "/T" + System.currentTimeMillis() + ".mp4";
                String path = PathUtil.LOG_PATH + File.separator + "test.mp4";

                Uri uri = Uri.parse(PathUtil.LOG_PATH + File.separator + "test.jpg");

                String path2 = editText.getText().toString();


                break;

            case R.id.test:

                ClientManager.getClient().tryToTakePhoto(sendResponse);

                break;
            default:
                break;
        }
    }

    //开始拍照
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {


        }
    };


    private void pano() {

        // The panorama is refused while offline, in fix, VR or VGA mode, or while panoN is
        // positive.
        if (!online)
            return;
        if (isFix)
            return;
        if (isVr) {
            return;
        }
        if (isVga)
            return;
        if ((panoN > 0))
            return;
        //防抖动处理

        if (AppUtils.isFastDoubleClick(1000))
            return;
        EditDialog editDialog = new EditDialog(this);
        editDialog.setOnclickListener(getString(R.string.cancel), getString(R.string.submit), new EditDialog.OnclickListener() {
            @Override
            public void onNoClick() {
                isPanorama = false;
            }

            @Override
            public void onYesClick(String time) {
                sendHandler.post(rcRunnable);

                isPanorama = true;

                if (isPanorama) { //全景


                    initVideoC();
                    mVideoCapture.setPano(true);

                    if (time.isEmpty())
                        time = "25";
                    // The dialog allows 0 to 50, and an empty entry counts as 25. So panoSpeed
                    // ranges from 150 to 200; the default gives 25 + 150 = 175.
                    panoSpeed = Integer.parseInt(time) + 150;
                    mHandler.sendEmptyMessage(35);

                    ToastUtils.show(R.string.pano_tip);

                    showDownload(12);


                } else {
                    if (mVideoCapture != null)
                        mVideoCapture.setPano(false);
                    OpencvStitcher.stitchImageRelease();//重启全景也要重启
                }

                Dbug.i("ggppptime", "onYesClick" + time + " , " + panoSpeed);


            }
        });
        editDialog.setTitle(getString(R.string.pano_camera));
        editDialog.setMessage("0 - 50");
        editDialog.setDefaultNum("25");
        editDialog.setRange(0, 50);
        editDialog.show();

    }


    //闭障
    private void bizhang() {

        // Obstacle mode is refused when the camera type is 1.
        if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {

            ToastUtils.show(R.string.isrear);
            return;
        }
        if (!mBiZhang) {

            GpsDialog gpsDialog = new GpsDialog(this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean choose) {

                    if (choose) {

                        // The remote-control runnable is posted after 200 ms only when rocker mode
                        // is not already running it.
                        if (!isRoker) {
                            sendHandler.postDelayed(rcRunnable, 200);
                        }

                        // Turning obstacle mode on first clears the hand, face and palm flags, so
                        // only this detection runs on the decoded stream.
                        decodecRunning = false;
                        mDetectionHand = false;
                        followFaceMode = false;
                        palmVideo = false;
                        startDecode();
                        startDetectionBiZhang();
                        con_bizhang.setImageResource(R.mipmap.bizhang_pre);
                        mFuncNUm = 12;
                        protocolHuiYuan.setOV(true);
                    }
                }
            });
            gpsDialog.setdMessage(R.string.bz_msg);
            gpsDialog.show();

        }
        //关闭
        else {
            // -1 means no body-recognition function is active, and 12 means obstacle mode.
            mFuncNUm = -1;

            mDetectionFace = false;
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;
            mBiZhang = false;
            mIsBiZhang = false;
            con_bizhang.setImageResource(R.mipmap.bizhang);
            tip_bizhang.setVisibility(View.GONE);
            protocolHuiYuan.setOV(false);

        }

    }


    //关闭模板拍照，，，直接回到主界面
    private void returnCtrl() {

        if (!flyMode)
            setMode(null);
        if(followPalm)
            setPalmFollow(null);
        boolean m = isRoker;
        if (isRecording || isRecordPrepared)
            stopLocalRecording();

        cancelMusicFun();

        visibleMusic(false);
    }

    /*
     * 关闭旋转、滤镜和选中音乐提示
     */
    private void cancelMusicFun() {

        // These resets match the off branch of setRotate. Keep the two in step so the view size,
        // rotation and angle all return to 1, 1 and 0.
        if (isRotate) {
            isRotate = false;
            mStreamView1.setSize(1, 1);
            scaleWidth = 1;
            videoScale = scaleWidth;
            mHandler.removeCallbacks(xuanRunnable);
            mStreamView1.setRotation(0);
            videoAngle = 0;
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }

        isMVMode = false;
        isFilter = false;
        showOrHideSelectedMuisc(false);


        // The filter is cleared on the live view only. mStreamView keeps its last filter.
        filterNumber = 0;
        splitNumber = 0;
        mStreamView1.setFilter(filterNumber);
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);

    }

    //打开虚拟云台
    private void showPtz() {

        // Each call toggles the virtual gimbal. Showing it zooms the stream 3x and re-centres the
        // rudder offsets, and hiding it restores 1x.
        isShowPtz = !isShowPtz;
        if (isShowPtz) {
            rudderLessX = 0;
            rudderLessY = 0;

            setScaleOfIjk(3.0f);
            ptz_picture.setVisibility(View.VISIBLE);
            tranRudder.setVisibility(View.VISIBLE);

        } else {
            setScaleOfIjk(1.0f);
            ptz_picture.setVisibility(View.INVISIBLE);
            tranRudder.setVisibility(View.INVISIBLE);

        }


    }

    /*
     * 旋转
     */
    private void setRotate() {

        isRotate = !isRotate;

        if (isRotate) {

            // Rotate mode and rocker mode are exclusive, so turning rotate on switches the rocker
            // off.
            if (isRoker) { //取消遥控
                isRoker = false;

                rokerOff();
                con_hide.setBackgroundResource(R.mipmap.mv_game);


            }
            //设置按钮动态背景
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);

            if (firstRotate) {
                firstRotate = false;
                // The rotate tip appears only on the first rotate. The message is delayed 3 s
                // unless a "know" tap sends it sooner.
                mHandler.sendEmptyMessageDelayed(29, 3000);
            }
            resetRS();

        } else {

            mStreamView1.setSize(1, 1);
            scaleWidth = 1;
            videoScale = scaleWidth;
            mHandler.removeCallbacks(xuanRunnable);
            mStreamView1.setRotation(0);
            videoAngle = 0;
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }

    }


    private IGpsListener iGpsListener;


    /*
     * 开启gps 上行 收取 端口，
     */
    private void startGpsUdp() {

        // The singleton is fetched and the listener registered only once, until closeGpsUdp sets
        // clientGPS to null.
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
            clientGPS.setUpdate(false);

        }
        // UDP starts only while the client is connected. Any exception is swallowed, so the screen
        // keeps working without GPS.
        if (ClientManager.getClient().isConnected()) {

            try {
                clientGPS.startGpsUdp(40);
                clientGPS.resume();
                sendHandler.postDelayed(rcRunnable,200);
            } catch (Exception e) {

            }

        }


    }

    /**
     * 关闭gps更新
     */
    private void closeGpsUdp() {

        // The listener is unregistered and the field set to null, so the next startGpsUdp
        // registers it again instead of twice.
        if (clientGPS != null) {

            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);

            clientGPS.releaseListener();
            clientGPS = null;
        }

    }
}
