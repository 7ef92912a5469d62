package com.belrelin.bean;

/**
 * One job of the media task: the file and the operation on it.
 */
public class MediaTaskInfo {
    /**
     * null and 0 until set.
     */
    private FileInfo info;
    private int op;

    public FileInfo getInfo() {
        return info;
    }

    public void setInfo(FileInfo info) {
        this.info = info;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }
}
