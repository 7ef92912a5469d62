package com.fh.hdutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrelin.rxdrone.R;
import com.fh.util.Dbug;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a firmware file to the camera's FTP server for an upgrade; the result also goes to the
 * caller's handler as message 260 with the upload_file_success / upload_file_failed text.
 */
public class FTPClientUtil {
    private static FTPClientUtil instance;
    private int chooseType;

    public static synchronized FTPClientUtil getInstance() {
        if (instance == null) {
            instance = new FTPClientUtil();
        }
        return instance;
    }

    /**
     * 0 uploads to the classic camera (192.168.8.1), 1 to the HD camera (192.168.80.1).
     */
    public void setChooseType(int type) {
        chooseType = type;
    }

    /**
     * Sends fileName, read from dir or, when dir is empty, from the app's RxDrone folder, to the
     * camera's FTP root. True when the camera stored it.
     */
    public boolean uploadFile(String fileName, String dir, Handler handler, Context context) {
        File file = new File(TextUtils.isEmpty(dir) ? PathUtil.VERSION_PATH : dir, fileName);
        FTPClient ftp = new FTPClient();
        boolean ok = false;
        try (InputStream in = new FileInputStream(file)) {
            ftp.setConnectTimeout(5000);
            ftp.connect(AppUtils.getDeviceHost(chooseType == 1 ? "192.168.80.1" : "192.168.8.1"), 21);
            if (ftp.login("anonymous", "")) {
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                ok = ftp.storeFile(fileName, in);
                ftp.logout();
            }
        } catch (IOException e) {
            Dbug.e("FTPClientUtil", "upload " + file + ": " + e);
        } finally {
            try {
                if (ftp.isConnected()) {
                    ftp.disconnect();
                }
            } catch (IOException ignored) {
            }
        }
        if (handler != null) {
            Message.obtain(handler, 260, context.getString(ok ? R.string.upload_file_success : R.string.upload_file_failed)).sendToTarget();
        }
        return ok;
    }
}
