package com.belrelin.rxdrone;

import android.content.Intent;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Util.FileUtil;
import com.fh.hdutil.IActions;
import com.fh.listener.RudderListener;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IConstants;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.VideoManager;
import com.belrelin.bean.FileInfo;
import com.belrelin.dialog.RenderDialog;
import com.belrelin.widget.MjpegView;
import com.belrelin.widget.TranRockerBgView;

import io.microshow.rxffmpeg.VideoUitls;

import java.io.File;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand,OnRecordListener, VideoManager.Callback {

    @ViewInject(R.id.con_music_select)
    private ImageView con_music_select;
    @ViewInject(R.id.con_file1)
    private ImageView con_file1;
    @ViewInject(R.id.con_rotate)
    private ImageView con_rotate;
    @ViewInject(R.id.con_filter)
    private ImageView con_filter;
    @ViewInject(R.id.tranRudder)
    private TranRockerBgView tranRudder;//虚拟摇杆
    @ViewInject(R.id.ptz_picture)
    private ImageView ptz_picture;//虚拟摇杆背景
    @ViewInject(R.id.ptz_layout)
    private RelativeLayout ptz_layout;
    @ViewInject(R.id.mode_layout)
    private ImageView mode_layout;
    @ViewInject(R.id.text_file)
    private TextView fileText;
    @ViewInject(R.id.text_fly)
    private TextView flyText;
    @ViewInject(R.id.text_mode)
    private TextView modeText;
    @ViewInject(R.id.text_on)
    private TextView onText;
    @ViewInject(R.id.con_menu)
    private ImageView con_menu;
    @ViewInject(R.id.con_music)
    private ImageView con_music;
    @ViewInject(R.id.con_hide)
    private ImageView con_hide;
    @ViewInject(R.id.con_file_ma)
    private ImageView con_file;
    @ViewInject(R.id.con_vga2)
    private ImageView switchCamera2;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.con_speed)
    private ImageView btn_speed;
    @ViewInject(R.id.con_rockercon)
    private ImageView con_rockercon;
    @ViewInject(R.id.con_calibration)
    private ImageView calibration;
    @ViewInject(R.id.con_takeoff)
    private ImageView con_takeoff;
    @ViewInject(R.id.con_land)
    private ImageView con_land;
    @ViewInject(R.id.con_back)
    private ImageView con_back;
    //歌曲进度条
    private SeekBar musicProgress;
    @ViewInject(R.id.tvRecTime)
    private TextView tvRecTime;
    @ViewInject(R.id.con_return_control)
    private ImageView return_control;
    //选择的音乐
    @ViewInject(R.id.tv_music_name)
    private TextView tvMusicName;
    //音乐删除
    @ViewInject(R.id.iv_music_del)
    private ImageView ivMusicDel;
    private View view;
    //当前时间
    @ViewInject(R.id.current_time)
    TextView current_time;
    //总时间
    @ViewInject(R.id.total_time)
    TextView total_time;
    //摇杆状态
    private boolean isRoker;
    //倒计时
    private Countdown mCountdown;
    private boolean isRecording;
    private boolean noCardRecording = false;
    public MainApplication mApplication;
    private boolean canRecord;
    @ViewInject(R.id.con_tips1)
    RelativeLayout con_tips1;
    public int MAX_VID_DURATION;
    //记录生成前的路径名
    String oldVideoUrl;
    private Handler mHandler;
    private boolean isVr;
    private boolean drawline;
    //是否允许降落
    boolean canLand;
    boolean selectedMusic;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean resetRotaton;
    private int dataWidth = 1280;
    private int dataHeight = 720;
    float maxW, maxH;
    private boolean isMVMode;
    private int filterNumber;
    private int splitNumber;
    private boolean isRotate;
    //第一次旋转的监听
    boolean firstRotate;
    private boolean isFilter;
    private boolean followPalm;
    private boolean flyMode;
    float scaleWidth, oldScaleWidth;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从音乐库返回
        if (resultCode == RESULT_OK && requestCode == 10086) {
            if (null != data) {
                if (data.getParcelableExtra("data") != null) {
                    song = data.getParcelableExtra("data");
                    showOrHideSelectedMuisc(true);
                } else {
                    return;
                }

            }

        }
    }

    Song song;

    //倒计时开始
    private class Countdown extends CountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Dbug.v("rxffmpeg", "onFinish：");
            // The progress bar and both time labels are hidden before the timer label is reset, so
            // no stale progress stays on screen once recording ends.
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);

            tvRecTime.setText("00:00");
            // When the timer ends, takeVideo(null) is called so recording stops on its own once
            // the selected song's length has run out.
            takeVideo(null);
            if (isRotate) {
            }


        }

        @Override

        public void onTick(long millisUntilFinished) {
            Dbug.i("rxffmpeg", "onTick：" + millisUntilFinished);
            tvRecTime.setText(DateUtil.getTime((int) millisUntilFinished));
            // Elapsed time is the full duration minus what is left, in milliseconds, then rounded
            // to whole seconds for the bar and label, e.g. 30000 total with 12400 left gives 17600
            // ms, shown as 18.
            int mSeconds = (int) (MAX_VID_DURATION - millisUntilFinished);
            float progress1 = (float) mSeconds / 1000.0f;
            musicProgress.setProgress(Math.round(progress1));
            String progress_value = Common.intToTime2(Math.round(progress1));
            current_time.setText(progress_value + "");
        }
    }

    //取消倒计时
    private void cancelTimer() {
        // Only acts if a timer exists, so calling this twice is harmless; the field is cleared so
        // a new timer is made for the next recording.
        if (null != mCountdown) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }


    //把文件加入列表并通知媒体库
    private void pushData(boolean isRecord, String oldVideoUrl) {
        // A null path or a path that is not an existing file adds nothing to the lists and
        // triggers no media scan.
        if (oldVideoUrl == null) {
            return;
        }
        File file = new File(oldVideoUrl);
        if (!file.isFile()) {
            return;
        }
        String date = TimeFormate.formatYMD_HMS(file.lastModified());
        FileInfo fileInfo = new FileInfo(file.getName(), oldVideoUrl, isRecord, file.length(), date, 1, false, 1);
        if (isRecord) {
            // The duration is taken from the file in milliseconds and stored in seconds; the cast
            // to int happens before the division by 1000.
            fileInfo.setDuration((int) VideoUitls.getDuration(fileInfo.getPath()) / 1000);
            MainApplication.getApplication().record_list.add(fileInfo);
        } else {
            MainApplication.getApplication().snapshot_list.add(fileInfo);
        }
        FileUtil.notifyUpdate(this, new File(oldVideoUrl), "video/*");
    }

    @Override
    public void onSuccess(String videoUrl, String oldVideoUrl) {
        // Message 17 goes to the handler first, then canRecord is set back to true so recording
        // and the album are usable again.
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        if (videoUrl != null) {
            Dbug.i("rxffmpeg", "视频删除");
            // Only when the processed video exists is the file recorded before processing deleted
            // and the new one listed; the call after this block still lists oldVideoUrl whatever
            // happens here.
            if (new File(videoUrl).isFile()) {
                FileUtil.deleteFileWithPath(this.oldVideoUrl);
                Dbug.i("rxffmpeg", "视频删除:" + this.oldVideoUrl);
                pushData(true, videoUrl);
            }

        }
        pushData(true, oldVideoUrl);
    }
    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
      // On failure the unprocessed recording is still listed, so the clip is kept even when
      // processing fails.
      pushData(true, oldVideoUrl);
    }
    @Override
    public void onProgress() {
        Dbug.i("rxffmpeg", "onProgress");
    }

    /**
     * true switches the screen to the MV controls and hides the flight controls; false reverses
     * it, showing either land or take-off depending on canLand.
     */
    private void visibleMusic(boolean isVisibleMusic) {
        if (isVisibleMusic) {//显示
            hideMenu();
            con_menu.setVisibility(View.INVISIBLE);
            calibration.setVisibility(View.GONE);
            con_hide.setVisibility(View.VISIBLE);
            con_file.setVisibility(View.GONE);
            fileText.setVisibility(View.GONE);
            switchCamera2.setVisibility(View.GONE);
            //起飞降落控制
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.GONE);
            flyText.setVisibility(View.GONE);
            //模式控制
            mode_layout.setVisibility(View.GONE);
            modeText.setVisibility(View.GONE);
            onText.setVisibility(View.GONE);
            //摇杆模式控制
            con_rockercon.setVisibility(View.GONE);
            //降落
            con_land.setVisibility(View.GONE);
            // 速度
            btn_speed.setVisibility(View.INVISIBLE);
            con_music.setVisibility(View.INVISIBLE);
            // 返回键
            con_back.setVisibility(View.INVISIBLE);
            return_control.setVisibility(View.VISIBLE);
            con_filter.setVisibility(View.VISIBLE);
            con_file1.setVisibility(View.VISIBLE);
            con_music_select.setVisibility(View.VISIBLE);
            tvMusicName.setVisibility(View.VISIBLE);
            con_rotate.setVisibility(View.VISIBLE);
            ptz_layout.setVisibility(View.INVISIBLE);
            //如果有虚拟摇杆
            if (isShowPtz) {
                showPtz();
            }


        } else {//隐藏


            con_menu.setVisibility(View.VISIBLE);
            calibration.setVisibility(View.VISIBLE);
            con_hide.setVisibility(View.GONE);
            con_file.setVisibility(View.VISIBLE);
            fileText.setVisibility(View.VISIBLE);
            //起飞降落控制
            if (canLand) {
                con_land.setVisibility(View.VISIBLE);
            } else {
                con_takeoff.setVisibility(View.VISIBLE);
            }
            flyText.setVisibility(View.VISIBLE);
            //模式控制
            onText.setVisibility(View.VISIBLE);
            //摇杆模式控制
            con_rockercon.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
            // 返回键
            con_back.setVisibility(View.VISIBLE);
            // 速度
            btn_speed.setVisibility(View.VISIBLE);
            return_control.setVisibility(View.GONE);
            con_filter.setVisibility(View.GONE);
            con_file1.setVisibility(View.GONE);
            con_music_select.setVisibility(View.GONE);
            tvMusicName.setVisibility(View.GONE);
            con_rotate.setVisibility(View.GONE);




        }
    }

    private void selsectMusic(View v) {
        MusicLibraryActivity.startForResult(this, 10086);
    }

    /**
     * 显示或者隐藏所选音乐
     *
     * @param flag true 显示 false 隐藏
     */
    private void showOrHideSelectedMuisc(boolean flag) {
        // Music cannot be changed while noCardRecording is set.
        if (noCardRecording)
            return;
        if (flag) {
            if (null != song) {
                selectedMusic = true;
                // The song length becomes the maximum recording time; clearing the song sets it
                // back to 0.
                MAX_VID_DURATION = song.duration;
                tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
                tvMusicName.setSelected(true);
                con_music_select.setVisibility(View.GONE);
                ivMusicDel.setVisibility(View.VISIBLE);
            } else {
                // A null song leaves the current choice and its duration as they were.
                return;
            }
        } else {
            selectedMusic = false;
            tvMusicName.setText(R.string.select_music);
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);
        }
    }

    //进入MV模式
    @OnClick(R.id.con_play)
    private void toMVmode(View view) {
        // MV mode is only offered when the video size is 1280; it is also refused while recording
        // or processing, and in detection, line or VR modes.
        if (MainApplication.VIDEO_SIZE != 1280) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isRecording || !canRecord) {
            ToastUtils.show(mApplication.getString(R.string.wait_process));
            return;
        }
        if (followPalm || mDetectionHand || mDetectionFace) {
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

        if (isRoker) {
        }

        isMVMode = true;
        ToastUtils.show("Mobile phone performance affects video fluency and video recording");
        visibleMusic(true);

    }

    @OnClick(R.id.con_return_control)
    private void returnControl(View view) {
        // Mode is switched back through setMode only when flyMode is not set.
        if (!flyMode){
            setMode(null);
        }

        if (followPalm) {
        } else {
        }
        if (isRoker) {
        } else {

        }

        //去除MV模式
        if (isRecording) {
            takeVideo(null);
        }
        // Rotation is turned off and the picture restored to scale 1 and angle 0; xuanRunnable is
        // removed so it cannot turn the picture again after the reset.
        if (isRotate) {
            isRotate = false;
            mHandler.removeCallbacks(xuanRunnable);
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
            resetRotaton = true;
            mjpegView.setSize(1.0F,1.0F);
            mjpegView.setRotation(0.0F);
            mHandler.removeCallbacks(xuanRunnable);
        }

        mjpegView.setRotateMode(false);
        mjpegView.setFilterMode(false);
        isMVMode = false;
        showOrHideSelectedMuisc(false);
        visibleMusic(false);
        // The filter and split choices go back to 0, so the next filter dialog opens at the
        // default.
        filterNumber = 0;
        splitNumber = 0;
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);

    }

    @OnClick(R.id.con_rotate)
    private void selectRotate(View view) {
        // XOR with true flips the flag; the local copy is used for the rest of the method.
        boolean isRotate = this.isRotate ^ true;
        this.isRotate = isRotate;
        if (isRotate) {
            this.con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);
            this.mjpegView.setRotateMode(true);
            // The tip is shown only on the first rotation, and message 29 is sent after 3000 ms.
            if (this.firstRotate) {
                this.firstRotate = false;
                this.con_tips1.setVisibility(View.VISIBLE);
                this.mHandler.sendEmptyMessageDelayed(29, 3000);
            }
        } else {
            this.mjpegView.setSize(1.0F, 1.0F);
            // scaleWidth is reset along with the view size so later zoom maths starts from 1.0.
            this.scaleWidth = 1.0F;
            this.mHandler.removeCallbacks(this.xuanRunnable);
            this.mjpegView.setRotation(0.0F);
            this.mjpegView.setRotateMode(false);

            this.con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }
    }
    /**
     * 滤镜设置
     *
     * @param view
     */
    @OnClick(R.id.con_filter)
    private void selectFilter(View view) {
        isFilter = isFilter ^ true;
        // The dialog opens with the current filter and split indexes so it shows what is already
        // set.
        RenderDialog renderDialog = new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {

            @Override
            public void onSplitSuccess(int index) {
                splitNumber = index;
            }

            @Override
            public void onFilteSuccess(int index) {
                filterNumber = index;
                // Index 0 is treated as no filter: filter mode is turned off and the normal icon
                // is shown.
                if (filterNumber != 0) {
                    con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
                    mjpegView.setFilterMode(true);
                } else {
                    con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
                    mjpegView.setFilterMode(false);
                }
                Dbug.i("RenderGL", "onFilteSuccess: " + filterNumber);
                mjpegView.setFilter(index);
            }
        });

        renderDialog.show();
    }
    /**
     * 打开相册
     *
     * @param v
     */
    @OnClick(R.id.con_file1)
    private void openFile(View v) {
        // The album cannot be opened while a recording is still being processed.
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
            return;
        }
        openAlbum(v);
    }
    @OnClick(R.id.con_body)
    private void conbody(View v) {
        setMode(null);
    }
    //切换摇杆并更新按钮图标
    @OnClick(R.id.con_hide)
    private void conHide(View v) {
        // The icon is picked after rockercon runs, so it matches the new isRoker state.
        rockercon(null);
        if (isRoker) {
            con_hide.setBackgroundResource(R.mipmap.mv_game_pre);
        } else {
            con_hide.setBackgroundResource(R.mipmap.mv_game);
        }


    }
    //进去音乐库
    @OnClick(R.id.con_music_)
    private void toMusicAc(View v) {
        // Music cannot be picked during recording, because the song length sets the recording
        // time.
        if (isRecording) {
            return;
        }
        selsectMusic(null);
    }

    @OnClick(R.id.con_music_select)
    private void selectMusic(View v) {
        if (isRecording) {
            return;
        }
        selsectMusic(null);
    }
    //删除音乐
    @OnClick(R.id.iv_music_del)
    private void deleteMusic(View v) {
        if (isRecording) {
            return;
        }
        // Music cannot be removed while processing is still running, since that would clear
        // MAX_VID_DURATION.
        if (!canRecord) {
            return;
        }
        showOrHideSelectedMuisc(false);
    }

    private float rudderLessX, rudderLessY;
    private float pivotX, pivotY, pivotoldX, pivotoldY;
    private boolean isShowPtz;
    @OnClick(R.id.ptz)
    private void showPtz(View v){
        // The rocker cannot be opened in VR or detection modes.
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        if (followPalm || mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        showPtz();
    }
    private void showPtz() {
        boolean z = this.isShowPtz ^ true;
        this.isShowPtz = z;
        // Opening the rocker zooms the picture to 2x and sets the pan offset to 0; closing it goes
        // back to 1x and moves the translation to the centre.
        if (z) {
            this.rudderLessX = 0.0F;
            this.rudderLessY = 0.0F;
            setScaleOfIjk(2.0F);
            this.ptz_picture.setVisibility(View.VISIBLE);
            this.tranRudder.setVisibility(View.VISIBLE);
        } else {
            setScaleOfIjk(1.0F);
            setSelfPivot(0.0F, 0.0F);
            this.ptz_picture.setVisibility(View.INVISIBLE);
            this.tranRudder.setVisibility(View.INVISIBLE);
        }
    }

    private void tranRudderInit() {
        this.tranRudder.setRudderListener(new RudderListener() {
            public void onTouch(boolean touchFlag) {
            }

            public void onSteeringWheelChanged(int action, Point point) {
                // Rocker events count only while the rocker is visible, so input while it is
                // hidden does not move the picture.
                if (ManualCtrlActivity.this.tranRudder.getVisibility() == View.VISIBLE) {
                    com.fh.util.Dbug.i("ttta", "onSteeringWheelChanged:x- " + point.x + "-y-" + point.y);
                    // Rocker points are centred on 128, so (point.x - 128) / 4 is a signed step
                    // per event; the division is integer before the cast, e.g. x = 200 gives 72 /
                    // 4 = 18, and x = 131 gives 0, so movements under 4 units are dropped.
                    float addedX = (float) ((point.x - 128) / 4);
                    float addedY = (float) ((point.y - 128) / 4);
                    // The X step is subtracted and the Y step added, so the picture pans against
                    // the stick horizontally and with it vertically; the offset keeps growing
                    // while the stick is held away from the centre.
                    rudderLessX = ManualCtrlActivity.this.rudderLessX - addedX;
                    rudderLessY = ManualCtrlActivity.this.rudderLessY + addedY;
                    com.fh.util.Dbug.i("lawwingLog", "viewTouch-lessX: " + rudderLessX + " y:" + rudderLessY);
                    // The pan limit is half the extra size the zoom adds, e.g. 1280 wide at scale
                    // 2.0 gives (2560 - 1280) / 2 = 640 each way, and 720 high gives 360; at scale
                    // 1.0 both limits are 0 and no panning is possible.
                    maxW = (((float) dataWidth) * oldScaleWidth - ((float) dataWidth)) / 2.0F;
                    maxH = (((float) dataHeight) * oldScaleWidth - ((float) dataHeight)) / 2.0F;
                    // Clamping the stored offset itself, not only the result, stops it winding up
                    // past the edge, so reversing the stick moves the picture at once.
                    if (rudderLessX > maxW) {
                        rudderLessX = maxW;
                    } else if (rudderLessX < -maxW) {
                        rudderLessX = -maxW;
                    } else {
                        rudderLessX = rudderLessX;
                    }
                    if (rudderLessY > maxH) {
                        rudderLessY = maxH;
                    } else if (rudderLessY < -maxH) {
                        rudderLessY = -maxH;
                    } else {
                        rudderLessY = rudderLessY;
                    }
                    setSelfPivot(ManualCtrlActivity.this.rudderLessX, ManualCtrlActivity.this.rudderLessY);
                }
            }
        });
    }

    private void setSelfPivot(float addedX, float addedY) {
        // The final translation is clamped again to the same limits, because pivotX and pivotY are
        // added to the offset and could push it past the edge of the zoomed picture.
        float newX = pivotX + addedX;
        float newY = pivotY + addedY;
        if (newX <= -maxW) {
            pivotoldX = -maxW;
        } else if (newX > maxW) {
            pivotoldX = maxW;
        } else {
            pivotoldX = newX;
        }
        if (newY <= -maxH) {
            pivotoldY = -maxH;
        } else if (newY > maxH) {
            pivotoldY = maxH;
        } else {
            pivotoldY = newY;
        }
        Dbug.i("lawwingLog", "setSelfPivot00: " + pivotoldX + "++" + pivotoldY);
        this.mjpegView.setTranslate(pivotoldX, pivotoldY);

    }
    @Override
    public void onStart(String file) {
    }

    @Override
    public void onError(int errorCode, String msg) {
    }
    @Override
    public void onCompletion(String file, boolean isImage, boolean isaudio) {

    }

}
