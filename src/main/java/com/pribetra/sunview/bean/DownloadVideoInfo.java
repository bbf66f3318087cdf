/*
 * One entry of the download list that DownloadAcivity stores as JSON; each row of that list shows
 * the entry's name and downloadPercen.
 */
package com.pribetra.sunview.bean;

public class DownloadVideoInfo {

    private String downloadId;
    private int downloadPercen;
    /* 1 下载中, 2 下载完成 */
    private int downloadState;
    private String videoPath;
    private String name;

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadPercen() {
        return downloadPercen;
    }

    /**
     * Only the percent and the state have setters, so an entry's progress can change in place,
     * while its id, path and name stay as parsed.
     */
    public void setDownloadPercen(int downloadPercen) {
        this.downloadPercen = downloadPercen;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getName() {
        return name;
    }
}
