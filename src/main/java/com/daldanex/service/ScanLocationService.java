/*
 * Background worker that dispatches on the integer "cmd" extra. It scans local pictures, videos
 * and music through MediaScannerUtils and stores the results in MainApplication's shared lists. It
 * can also copy bundled raw songs into PathUtil.SD_MUSIC_PATH before scanning system music. Every
 * recognised command runs on its own new Thread, so onHandleIntent returns at once and commands
 * may overlap on the same lists. Most paths end by telling MusicControlUtils to refresh or report
 * the scan.
 */
package com.daldanex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.micro.util.PreferencesHelper;
import com.daldanex.bean.Song;
import com.daldanex.utils.MediaScannerUtils;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.ObjectUtils;
import com.belrelin.bean.FileInfo;
import com.belrelin.rxdrone.MainApplication;
import com.belrelin.rxdrone.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class ScanLocationService extends IntentService implements IConstant {

    private MainApplication mApplication;
    public final String TAG = ScanLocationService.class.getSimpleName();

    /**
     * Guards only APP_GETDATA, so a second such request that arrives during a scan is dropped.
     * APP_COPYDATA_AND_GETDATA calls getData without checking this flag.
     */
    private boolean getDataRunning = false;
    public static final String EXTRA_CMD = "cmd";
    public static final int APP_GETDATA = 2000;
    public static final int APP_COPYDATA = 2001;
    public static final int APP_COPYDATA_AND_GETDATA = 2002;
    public static final int APP_GETMUSICDATA = 2003;
    public static final int APP_GETLOCALMUSIC = 2004;

    /**
     * Loaded from the APPADD preference in initMp3, where unset counts as true.
     */
    boolean AppAdd = true;

    public ScanLocationService() {
        super("ScanLocationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = MainApplication.getApplication();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The value is -1 when the extra is missing, which reaches default and stops the service.
        int cmd = intent.getIntExtra(EXTRA_CMD, -1);
        switch (cmd) {
            case APP_GETDATA:
                // The work goes to a separate thread, so the IntentService's own worker does not
                // wait for it.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (!getDataRunning) {
                                getDataRunning = true;
                                getData();
                                // If getData throws, this line is skipped and the flag stays true,
                                // until the catch below clears it.
                                getDataRunning = false;
                            }
                        } catch (Exception e) {
                            getDataRunning = false;
                        }
                    }
                }).start();
                break;
            case APP_COPYDATA:
                new Thread(new Runnable() {
                    public void run() {
                        initMp3();
                    }
                }).start();
                break;
            case APP_COPYDATA_AND_GETDATA:
                new Thread(new Runnable() {
                    public void run() {
                        // Copying finishes before scanning starts, both on one thread; nothing
                        // here catches an exception.
                        initMp3();
                        getData();
                    }
                }).start();
                break;
            case APP_GETMUSICDATA:
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            getMusicData();
                        } catch (Exception e) {
                        }
                    }
                }).start();
                break;
            case APP_GETLOCALMUSIC:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Scans only while the cached list is empty, so later requests reuse
                            // it. Any exception is swallowed.
                            if (mApplication.music_LocalList.isEmpty()) {

                                getLocalMusic();
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();

                break;
            default:
                // Any unknown command, including a missing extra, stops the service.
                stopSelf();
        }
    }

    public void initMp3() {
//      boolean默认值
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(getApplicationContext());
        AppAdd = sp.getBoolean("APPADD", true);
        File deleteMp3 = new File(PathUtil.SD_MUSIC_PATH);
        // When APPADD is true and the music folder exists, the folder is handed to
        // FileUtil.deleteFile before the songs are copied again.
        if (AppAdd && deleteMp3.exists()) {
            FileUtil.deleteFile(deleteMp3);
            AppAdd = false;
        }
        // Crash-folder entries are sorted newest first; a null result is left unsorted.
        mApplication.debug_list = AppUtils.queryLocalFileMusicList(PathUtil.CRASH_PATH);
        if (null != mApplication.debug_list) {
            Collections.sort(mApplication.debug_list, new FileComparator());
        }
        // Maps each title to a raw resource, and every entry is then written as "<title>.mp3". The
        // map is cleared at the end of this method, so it is filled afresh on each call.
        mApplication.mMp3Map.put("Despacito", R.raw.s15_despacito);
        mApplication.mMp3Map.put("海草舞", R.raw.s15_haicaowu);
        mApplication.mMp3Map.put("Handclap", R.raw.s15_handclap);
        mApplication.mMp3Map.put("爱的故事上集", R.raw.s20_aidegushishangji);
        mApplication.mMp3Map.put("Faded", R.raw.s20_faded);
        mApplication.mMp3Map.put("远走高飞", R.raw.s20_yuanzougaofei);
        mApplication.mMp3Map.put("最美的期待", R.raw.s20_zuimeideqidai);
        mApplication.mMp3Map.put("带你去旅行", R.raw.s30_dainiqulvxing);
        mApplication.mMp3Map.put("Deve", R.raw.s30_deve);
        mApplication.mMp3Map.put("Friendships", R.raw.s30_friendships);
        mApplication.mMp3Map.put("空空如也", R.raw.s30_kongkongriye);
        mApplication.mMp3Map.put("Time", R.raw.s30_time);
        mApplication.mMp3Map.put("追光者", R.raw.s30_zhuiguangzhe);
        Iterator iter = mApplication.mMp3Map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            saveToSDCard(this, (Integer) entry.getValue(), (String) entry.getKey() + ".mp3");
        }
        // clear() empties the list object stored so far before the field points at the new scan,
        // so any holder of the old reference sees it empty.
        mApplication.music_list.clear();
        mApplication.music_list = MediaScannerUtils.getInstance(getApplicationContext()).getSystemMusicData();
        // System music is sorted by ascending size.
        Collections.sort(mApplication.music_list, new FileComparatorOnSize());
        mApplication.mMp3Map.clear();
    }

    /**
     * Replaces music_LocalList with a fresh scan sorted by size, then asks MusicControlUtils to
     * refresh its music list.
     */
    private void getLocalMusic() {

        mApplication.music_LocalList.clear();
        mApplication.music_LocalList = MediaScannerUtils.getInstance(getApplicationContext()).getMusicData(mApplication.getApplicationContext());
        Collections.sort(mApplication.music_LocalList, new FileComparatorOnSize());
        MusicControlUtils.getInstance().refreshMusicList(mApplication.getApplicationContext());
    }

    // 将文件从raw写到sd卡的music文件夹里
    public void saveToSDCard(Context context, int rawID, String filename) {
        try {
            // 获得封装rew资源的inputStrean对象
            InputStream inputStream = context.getResources().openRawResource(rawID);
            File file = new File(PathUtil.SD_MUSIC_PATH);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                // 如果该文件已经存在，则不在重复写
                File music = new File(PathUtil.SD_MUSIC_PATH + File.separator + filename);
                if (music.exists()) {
                    return;
                }
                PreferencesHelper.putBooleanValue(getApplicationContext(), "APPADD", false);
            }
            // 获得SD卡对应的储存路径
            String path = file.toString();
            FileOutputStream fileOutputStream = new FileOutputStream(path
                    + File.separator + filename);
            // 读取和写入信息
            int len = 0;
            // The resource is read in small chunks into memory, then written to the file in one
            // call.
            byte[] buffer = new byte[10];
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, len);
            }

            // 关闭文件流、输入流

            fileOutputStream.write(stream.toByteArray());
            stream.close();
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getMusicData() {
        mApplication.music_list.clear();
        mApplication.music_list = MediaScannerUtils.getInstance(this).getSystemMusicData();
        Collections.sort(mApplication.music_list, new FileComparatorOnSize());
        MusicControlUtils.getInstance().refreshMusicList(mApplication.getApplicationContext());
    }

    /**
     * Replaces both snapshot_list and record_list with new scans, then signals MusicControlUtils;
     * LocationVideoFragment reloads from record_list when the scan-success broadcast arrives.
     */
    public void getData() {
        mApplication.snapshot_list.clear();
        mApplication.snapshot_list = MediaScannerUtils.getInstance(getApplicationContext()).getLocalPictureList(mApplication.getApplicationContext());
        mApplication.record_list.clear();
        mApplication.record_list = MediaScannerUtils.getInstance(getApplicationContext()).getLocalVideoList(mApplication.getApplicationContext());
        MusicControlUtils.getInstance().sedScanMsg(this);
    }

    class FileComparatorOnSize implements Comparator<Song> {

        @Override
        public boolean equals(Object obj) {
            return true;
        }

        @Override
        public int compare(Song lhs, Song rhs) {

            // Sorts in ascending size by the sign of the difference: sizes 5 and 3 give 2, which
            // returns 1, so the larger song sorts later.
            long l = lhs.getSize() - rhs.getSize();
            if (l > 0)
                return 1;
            else if (l == 0)
                return 0;
            else
                return -1;
        }
    }

    /**
     * Same ordering as LocationVideoFragment.FileComparator: newest createTime first, with an int
     * result of Long.compare, so no gap wraps, then by name ignoring case.
     */
    class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            long l = ObjectUtils.convertTolong(lhs.getCreateTime(), 0);
            long r = ObjectUtils.convertTolong(rhs.getCreateTime(), 0);
            // l=5 and r=9 give Long.compare(9, 5)=1, so the entry with the later time sorts first.
            int i = Long.compare(r, l);
            if (i == 0)
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            else
                return i;
        }
    }


}
