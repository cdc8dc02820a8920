/*
 * Describes one saved video draft as a Serializable object carrying duration, creation time, file
 * paths, text and class details. Callers fill it through one of the two field-setting
 * constructors, or through the no-argument constructor followed by setters. No method checks or
 * derives any value.
 */
package net.pellato.android.duxue.module.mine.upgrabclass.entity;

import java.io.Serializable;

public class VideoDraft implements Serializable {

    private long videotime;          //视频时长
    private long dateline;           //创建时间
    private String imagePath;
    private String videoPath;
    private String details;
    private String classname;
    private String  classids;
    private String currentClassName;
    /**
     * No constructor sets type, so it stays 0 until setType is called.
     */
    private int type;
    private boolean isShare;
    private int currentId;

    /**
     * Leaves every field at its Java default: 0 for the numbers, false for isShare and null for
     * the strings.
     */
    public VideoDraft(){

    }

    /**
     * Takes its arguments in a different order than the fields are declared, with four String
     * parameters in a row, so swapped arguments still compile. isShare stays false, currentId 0
     * and currentClassName null.
     */
    public VideoDraft(long videotime,  String details, String classids, String imagePath, String videoPath, long dateline,String classname) {
        this.videotime = videotime;
        this.details = details;
        this.classids = classids;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.dateline = dateline;
        this.classname = classname;
    }


    /**
     * Sets the same seven fields as the shorter constructor in the same argument order, then also
     * isShare, currentId and currentClassName.
     */
    public VideoDraft(long videotime,  String details, String classids, String imagePath, String videoPath, long dateline,String classname,  boolean isShare, int currentId,String currentClassName) {
        this.videotime = videotime;
        this.details = details;
        this.classids = classids;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.dateline = dateline;
        this.classname = classname;
        this.isShare = isShare;
        this.currentId = currentId;
        this.currentClassName = currentClassName;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public long getVideotime() {
        return videotime;
    }

    public void setVideotime(long videotime) {
        this.videotime = videotime;
    }

    public long getDateline() {
        return dateline;
    }



    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getClassids() {
        return classids;
    }

    public void setClassids(String classids) {
        this.classids = classids;
    }

   public boolean getIsShare() {
        return isShare;
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public String getCurrentClassName() {
        return currentClassName;
    }

    public void setCurrentClassName(String currentClassName) {
        this.currentClassName = currentClassName;
    }

}
