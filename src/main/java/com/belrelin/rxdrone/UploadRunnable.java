/*
 * Picks a firmware file name from the application's device settings, uploads it through
 * FTPClientUtil, and reports the result to MainActivity.mHandler as 256 (finished) or 257
 * (failed). Later checks override earlier ones, so the product type, when it matches, decides the
 * file.
 */
package com.belrelin.rxdrone;

import com.fh.hdutil.FTPClientUtil;

class UploadRunnable implements Runnable {
    final MainActivity activity;
    String path;
    UploadRunnable(MainActivity upgradeActivity) {
        activity = upgradeActivity;
    }
    @Override
    public void run() {
        path = "JL_AC54.bfu";
        if (MainApplication.getApplication().getJPEG()) {
            path = "JL_AC5X.bfu";
        }
        if (MainApplication.getApplication().getDeviceSettingInfo().getFrontFormat() == 0) {
            path = "JL_AC5X.bfu"; //前置Mjpeg
        }
        // Checked in order 54, 52, 79: a product type like "AC79" gives JL_OTA.bfu, and one
        // containing none of these keeps the earlier choice.
        if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("54"))
            path = "JL_AC54.bfu";
        else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("52"))
            path = "JL_AC5X.bfu";
        else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("79"))
            path = "JL_OTA.bfu";
        // The activity's handler and the activity are passed to uploadFile as well.
        if (FTPClientUtil.getInstance().uploadFile(path, "",activity.mHandler,activity)) {
            activity.mHandler.sendEmptyMessage(256); //上传完成
        } else {
            activity.mHandler.sendEmptyMessage(257); //上传失败
        }
    }
}
