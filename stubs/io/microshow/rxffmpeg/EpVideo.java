// Stand-in for RxFFmpeg's EpVideo: one input file of an EpEditor job, with the filters asked for.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    private final String videoPath;
    private final List<String> filters = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public EpVideo addFilter(String filter) {
        filters.add(filter);
        return this;
    }
}
