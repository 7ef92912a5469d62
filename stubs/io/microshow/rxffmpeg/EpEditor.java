// Stand-in for RxFFmpeg's EpEditor, the ffmpeg video editor. No codec runs here: each job checks
// its inputs, writes the output file from them (joined inputs are concatenated, an edit of one
// video copies that video) and reports progress and success, or failure, to the listener.
package io.microshow.rxffmpeg;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EpEditor {
    private static EpEditor instance;

    public static synchronized EpEditor getInstance() {
        if (instance == null) {
            instance = new EpEditor();
        }
        return instance;
    }

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Joins the inputs one after the other into the output. */
    public void mergeByLc(Context context, List<EpVideo> videos, OutputOption output, OnEditorListener listener) {
        List<String> paths = new ArrayList<>();
        for (EpVideo video : videos) {
            paths.add(video.getVideoPath());
        }
        write(paths, paths, output.outPath, listener);
    }

    /** The output is the video; the music must exist but is not mixed in by this stand-in. */
    public void addBackgroundMusic(String videoPath, String audioPath, String outPath, float videoVolume,
                                   float audioVolume, OnEditorListener listener) {
        write(Arrays.asList(videoPath, audioPath), Arrays.asList(videoPath), outPath, listener);
    }

    public void videoTranscod(String videoPath, OutputOption output, OnEditorListener listener) {
        write(Arrays.asList(videoPath), Arrays.asList(videoPath), output.outPath, listener);
    }

    public void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        videoTranscod(video.getVideoPath(), output, listener);
    }

    public void execPicture(EpVideo video, EpVideo picture, OutputOption output, OnEditorListener listener) {
        write(Arrays.asList(video.getVideoPath(), picture.getVideoPath()), Arrays.asList(video.getVideoPath()),
                output.outPath, listener);
    }

    /** Saves the stream that a file Uri (or a plain path) names. */
    public void saveVideo(Uri uri, OutputOption output, OnEditorListener listener) {
        videoTranscod(uri.getPath(), output, listener);
    }

    public void resetCMDString(boolean showLog) {
    }

    /** Jobs run to their end inside the call, so none is left to stop. */
    public void stop() {
    }

    private void write(List<String> needed, List<String> joined, String outPath, OnEditorListener listener) {
        for (String path : needed) {
            if (path == null || !new File(path).isFile()) {
                listener.onFailure("No such file: " + path);
                return;
            }
        }
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = new FileOutputStream(outPath)) {
            for (int i = 0; i < joined.size(); i++) {
                try (InputStream in = new FileInputStream(joined.get(i))) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                listener.onProgress((i + 1f) / joined.size());
            }
        } catch (Exception e) {
            new File(outPath).delete();
            listener.onFailure(e.getMessage());
            return;
        }
        listener.onSuccess();
    }
}
