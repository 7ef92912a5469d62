package com.Util.json;

import com.belrelin.bean.FileInfo;
import com.fh.util.Dbug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's JSON descriptions of its files.
 */
public class JSonManager {

    /**
     * A file description: "f" the file's path on the device, "s" its size in bytes, "t" its time
     * (yyyyMMddHHmmss), "d" its length in seconds for a video; null when it is not such JSON.
     */
    public static FileInfo parseFileInfo(String json) {
        try {
            JSONObject o = new JSONObject(json);
            String path = o.getString("f");
            String name = path.substring(path.lastIndexOf('/') + 1);
            boolean video = !name.toUpperCase(java.util.Locale.US).endsWith(".JPG");
            FileInfo info = new FileInfo(name, path, video, o.optLong("s"), o.optString("t"), 1, false, 1);
            info.setDuration(o.optInt("d"));
            return info;
        } catch (JSONException e) {
            Dbug.e("JSonManager", "not a file description: " + json);
            return null;
        }
    }
}
