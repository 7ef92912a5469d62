/*
 * Wraps the rxffmpeg EpEditor to lay a song under a video, to transcode AVI recordings to MP4 and
 * to run a few other edits, reporting results to a Callback. A merge passes through
 * checkVideoType, which turns an AVI into an MP4 and restarts the merge on it. After a five-second
 * delay the song is repeated until it covers the video, and addBackgroundMusic then mixes it in.
 * Editor listeners only post PLAY_PROGRESS, PLAY_SUCCESS or PLAY_ERR through sendMessage, and
 * handleMessage shows the toast and calls the callback. The one shared instance keeps each
 * operation's paths and flags in fields, so an operation started before the last one reports
 * overwrites them.
 */
package com.daldanex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.Util.FileUtil;
import com.fh.hdutil.PathUtil;
import com.daldanex.bean.Song;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.R;

import io.microshow.rxffmpeg.EpEditor;
import io.microshow.rxffmpeg.EpVideo;
import io.microshow.rxffmpeg.OnEditorListener;
import io.microshow.rxffmpeg.VideoUitls;

import java.io.File;
import java.util.ArrayList;

public class VideoManager implements Handler.Callback{

    String mp3Path;
    String outputVideoUrl;
    String inputVideoUrl = "";
    String composeVideoUrl;
    private String recordDir;
    /**
     * Message codes posted by sendMessage and switched on in handleMessage.
     */
    public final int PLAY_PROGRESS = 0;
    public final int PLAY_SUCCESS = 1;
    public final int PLAY_ERR = 2;
    private AlertDialog progressDialog;
    Context activity;
    /**
     * When false, a successful merge also deletes the file at inputVideoUrl.
     */
    private boolean openDialog = false;

    /**
     * Private so that instances come only from getInstance; the target directory is created here,
     * once per instance.
     */
    private VideoManager(Context context, Callback callback) {
        activity = context;
        this.callback = callback;
        initFile();
    }

    private void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void initFile() {
        Environment.getExternalStorageDirectory();
        recordDir = PathUtil.DCIM_PATH;
        File file2 = new File(recordDir);
        if (!file2.exists()) {
            file2.mkdirs();
        }
    }

    static VideoManager mInstance;

    /**
     * The first call fixes the Context for the life of the instance; later calls only swap the
     * callback, so the newest caller gets every later result.
     */
    public static synchronized VideoManager getInstance(Context context, Callback callback) {
        if (mInstance == null)
            mInstance = new VideoManager(context, callback);
        else
            mInstance.setCallback(callback);
        return mInstance;
    }

    /**
     * Stores outputVideoUrl and openDialog before the type check, because an AVI transcode
     * re-enters this method later and relies on those fields.
     */
    public void mergeLocationVideo(final Song song, final String oldVideoUrl, String outputVideoUrl, boolean openDialog) {
        this.outputVideoUrl = outputVideoUrl;
        this.openDialog = openDialog;

        // For an AVI this starts an asynchronous transcode and returns false, so this call stops
        // and the transcode's success handler makes the real merge call.
        if (!checkVideoType(song, oldVideoUrl)) {
            return;
        }

        if (oldVideoUrl == null || song.path == null) {
            return;
        }
        sendMessage(PLAY_PROGRESS, null);
        // The merge itself runs five seconds later, posted to the handler rather than run at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mp3Path = song.path;
                // Song duration is in milliseconds already, as the video's.
                int mp3MillTime = song.duration;
                final int videoMillTime = VideoUitls.getDuration(oldVideoUrl);
                // A song whose length is unknown (0) is used as is: the loop below would not end.
                if (mp3MillTime <= 0) mp3MillTime = videoMillTime;
                // A song at least as long as the video is mixed in directly, without building a
                // longer audio track.
                if (mp3MillTime >= videoMillTime) {
                    addBackgroundMusic(oldVideoUrl);
                } else {
                    //拼接mp3视频
                    final ArrayList<EpVideo> inputMp3 = new ArrayList<>();
                    EpVideo epVideo = new EpVideo(mp3Path);
                    int _time = mp3MillTime;
                    inputMp3.add(epVideo);
                    // Adds copies until their total passes the video length. For example, a 30000
                    // ms song and a 70000 ms video give copies at totals 30000, 60000 and 90000,
                    // so three copies in all.
                    while (true) {
                        epVideo = new EpVideo(mp3Path);
                        if (videoMillTime >= _time) {
                            inputMp3.add(epVideo);
                            _time += mp3MillTime;
                        } else {
                            break;
                        }
                    }
                    //拼接后的音频输出到音乐目录
                    final String audioOutPath = PathUtil.SD_MUSIC_PATH + File.separator + "MP3_" + System.currentTimeMillis();
                    // The joined track is written under the music directory with a timestamped
                    // name; only when that succeeds does mp3Path point to it and the mix start.
                    EpEditor.getInstance().mergeByLc(MainApplication.getApplication().getApplicationContext(), inputMp3, new EpEditor.OutputOption(audioOutPath + ".mp3"), new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            mp3Path = audioOutPath + ".mp3";
                            addBackgroundMusic(oldVideoUrl);
                        }

                        @Override
                        public void onFailure(String message) {
                            sendMessage(PLAY_ERR, message);
                        }

                        @Override
                        public void onProgress(float progress) {
                        }

                    });
                }
            }
        }, 5 * 1000);
    }

    Callback callback;

    /**
     * Uses the current mp3Path, either the song or the joined track, and writes to the stored
     * outputVideoUrl. composeVideoUrl becomes the source video, so the callback receives the
     * source path and the output path.
     */
    private void addBackgroundMusic(String videoPath) {
        String videoOutPath = videoPath;
        composeVideoUrl = videoPath;
        EpEditor.getInstance().addBackgroundMusic(videoOutPath, mp3Path, outputVideoUrl, 0.01f, 2f, new OnEditorListener() {
            @Override
            public void onSuccess() {
                sendMessage(PLAY_SUCCESS, null);
                Log.i("rxffmpeg", "addBackgroundMusic PLAY_SUCCESS");
            }

            @Override
            public void onFailure(String message) {
                Log.e("rxffmpeg", "addBackgroundMusic PLAY_ERR");

                sendMessage(PLAY_ERR, message);
            }

            @Override
            public void onProgress(float progress) {
                Log.i("rxffmpeg", "addBackgroundMusic PLAY_PROGRESS");
            }
        });

    }

    // mergeLocationVideo 调用
    public boolean checkVideoType(final Song song, final String oldVideoUrl) {
        // Returns true only when the path may be merged as it is; a null path returns false
        // without posting any message.
        if (oldVideoUrl == null)
            return false;
        if (oldVideoUrl.endsWith(".avi") || oldVideoUrl.endsWith(".AVI")) {
            sendMessage(PLAY_PROGRESS, null);
            // The MP4 gets a timestamped name in recordDir, so repeated transcodes do not collide.
            final String currentTimeMillis = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";

            EpEditor.getInstance().videoTranscod(oldVideoUrl, new EpEditor.OutputOption(currentTimeMillis), new OnEditorListener() {
                @Override
                public void onSuccess() {
                    // 转换成功 刪除傳入文件
                    composeVideoUrl = currentTimeMillis;
                    // After the transcode the AVI is deleted, and the merge runs again on the MP4,
                    // which passes this check.
                    FileUtil.deleteFileWithPath(oldVideoUrl);
                    mergeLocationVideo(song, composeVideoUrl, outputVideoUrl, openDialog);
                }

                @Override
                public void onFailure(String message) {
                    Log.e("rxffmpeg", "PLAY_ERR 视频转码：" + message);
                    sendMessage(PLAY_ERR, message);
                }

                @Override
                public void onProgress(float progress) {
                    Log.e("rxffmpeg", "PLAY_PROGRESS  视频转码：");
                }

            });

            return false;
        }
        return true;
    }


    private SafeHandler mHandler = new SafeHandler(this);
    private boolean save1080P = false;

    /**
     * obj is set only for a non-empty text, so a failure without a message arrives with a null
     * obj.
     */
    private void sendMessage(int what, String msg) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        if (!TextUtils.isEmpty(msg))
            message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PLAY_SUCCESS:
                Log.i("rxffmpeg", "handleMessage PLAY_SUCCESS");
                Toast.makeText(activity.getApplicationContext(), R.string.savesuccess, Toast.LENGTH_SHORT).show();
                callback.onSuccess(composeVideoUrl, outputVideoUrl);
                // Set by exec, this ends the success path early, so the dialog stays open and no
                // source file is deleted for that operation.
                if (save1080P) {
                    save1080P = false;
                    return false;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // 删除源文件剩余两个
                if (!openDialog && inputVideoUrl != null)
                    if (new File(inputVideoUrl).exists())
                        FileUtil.deleteFileWithPath(inputVideoUrl);

                break;
            case PLAY_ERR:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Builds the toast text as "Failed:" followed by the message object, which shows
                // as "null" when no message was sent.
                StringBuilder error = new StringBuilder();
                error.append("Failed");
                if (!TextUtils.isEmpty(error))
                    error.append(":" + msg.obj);
                Toast.makeText(activity.getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                callback.onFailure();
                error.deleteCharAt(error.length() - 1);
                // Cleared on failure too, so a failed exec does not affect the next success.
                save1080P = false;

                break;
            case PLAY_PROGRESS:
                Log.e("rxffmpeg", "handleMessage PLAY_PROGRESS");
                callback.onProgress();
                break;
        }

        return false;
    }


    /**
     * Returns a new cancelable loading dialog without storing it in progressDialog, so the caller
     * shows and dismisses it.
     */
    public AlertDialog showProgressDialog() {
        View loadingDialog = View.inflate(activity, R.layout.dialog_loading, null);
        return new AlertDialog.Builder(activity,R.style.MyDialogStyle).setCancelable(true).setView(loadingDialog).create();
    }

    /**
     * Runs a plain EpEditor pass from videoPath to outputVideoUrl. It sets save1080P so that
     * handleMessage reports success without dismissing a dialog or deleting inputVideoUrl.
     */
    public void exec(String videoPath, final String outputVideoUrl) {
        if (videoPath == null)
            return;
        save1080P = true;

        this.outputVideoUrl = outputVideoUrl;
        sendMessage(PLAY_PROGRESS, null);
        String currentTimeMillis = recordDir + "/" + System.currentTimeMillis();

        EpEditor.getInstance().exec(new EpVideo(videoPath), new EpEditor.OutputOption(outputVideoUrl), new OnEditorListener() {
            @Override
            public void onSuccess() {
                // composeVideoUrl is set before the success message so that the callback receives
                // the output path in both arguments.
                composeVideoUrl = outputVideoUrl;
                sendMessage(PLAY_SUCCESS, null);
            }

            @Override
            public void onFailure(String message) {
                sendMessage(PLAY_ERR, message);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }


    /**
     * Its listener is empty and it posts no message, so the Callback hears nothing about this
     * save.
     */
    public void saveVideo(Uri uri, String outputVideoUrl) {
        if (uri == null)
            return;

        EpEditor.getInstance().saveVideo(uri, new EpEditor.OutputOption(outputVideoUrl), new OnEditorListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * Adds a vintage curves filter to the input and hands it with epVideo to execPicture. Success
     * only records composeVideoUrl; no message is posted.
     */
    public void testCmd(String videoPath, final String outputVideoUrl, EpVideo epVideo) {
        EpVideo inputVideo = new EpVideo(videoPath);
        //复古滤镜
        inputVideo.addFilter("curves=vintage ");
        EpEditor.getInstance().execPicture(inputVideo, epVideo, new EpEditor.OutputOption(outputVideoUrl), new OnEditorListener() {
            @Override
            public void onSuccess() {
                composeVideoUrl = outputVideoUrl;
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * Forwards to EpEditor, passing on its log flag.
     */
    public void resetCMDString(boolean showLog) {
        EpEditor.getInstance().resetCMDString(showLog);
    }

    /**
     * Forwards to EpEditor's stop.
     */
    public void stop() {
        EpEditor.getInstance().stop();
    }

    /**
     * Called only from handleMessage: onProgress for each PLAY_PROGRESS, onSuccess with the source
     * and output paths, and onFailure after the error toast.
     */
    public interface Callback {
        void onSuccess(String composeVideoUrl, String outputVideoUrl);

        void onProgress();

        void onFailure();
    }
}
