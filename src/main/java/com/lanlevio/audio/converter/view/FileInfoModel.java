/*
 * Holds one output file's display text (name, size, formatted duration) together with its
 * conversion state: complete, progress against max, and pid, the execution id as text. Fields
 * start empty or zero and are filled only through setters, so readers must allow for null text.
 */
package com.lanlevio.audio.converter.view;

import com.lanlevio.audio.converter.CommonUtils;

/** One output file as the processing and My Audio lists show it. */
public class FileInfoModel {

    private String filePath;
    private String fileName;
    private String fileSize;
    private String duration;
    private String type;
    private String id;
    private long data;
    private boolean complete;
    /**
     * max and progress share one unit, so their ratio is the share done, e.g. 250 of 500 is half.
     */
    private long max;
    private long progress;
    /**
     * Kept as text, the form the progress broadcasts carry it in.
     */
    private String pid;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /** Duration in ms, kept formatted. */
    public void setDuration(long duration) {
        // Formatted at once through CommonUtils, e.g. 65000 gives "01:05"; the String overload
        // stores text already formatted.
        this.duration = CommonUtils.getFormatDuration(duration);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Last-modified time of the file. */
    public void setData(long data) {
        this.data = data;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
