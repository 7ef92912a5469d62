package com.Util.json;

import com.belrelin.bean.FileInfo;
import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's JSON descriptions of its files.
 */
public class JSonManager {

    /**
     * A file description: "name", "path" on the device, "video", "size" in bytes, "createTime"
     * (ms since 1970) and, for a video, "duration" in seconds; null when it is not such JSON.
     */
    public static FileInfo parseFileInfo(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // "path" is required. Without it the JSONException gives null.
            String path = o.getString("path");
            // "name" defaults to the text after the last '/': "/DCIM/a.mp4" gives "a.mp4", and a
            // path with no slash is used whole.
            FileInfo info = new FileInfo(o.optString("name", path.substring(path.lastIndexOf('/') + 1)), path,
                    o.optBoolean("video"), o.optLong("size"), o.optString("createTime"), 1, false,
                    AppUtils.getCameraType(path));
            // A missing "duration" reads as 0, as for a picture.
            info.setDuration(o.optInt("duration"));
            return info;
        } catch (JSONException e) {
            Dbug.e("JSonManager", "not a file description: " + json);
            return null;
        }
    }
}
