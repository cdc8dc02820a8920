/*
 * Holds the state of one recording session as a Serializable bean: several boxed Long time values
 * plus three linked lists, each reached only through a plain getter and setter pair with no checks
 * or derived values.
 */
package net.pellato.android.duxue.module.mine.upgrabclass.entity;

import java.io.Serializable;
import java.util.LinkedList;

public class RecordData implements Serializable{

    /**
     * The Long fields are boxed, so each stays null until its setter is called, and unboxing an
     * unset one into a long throws NullPointerException.
     */
    private Long firstTime ;
    private Long deleteTime ;
    private Long pausedTime ;
    private Long totalTime ;
    private Long startPauseTime ;
    /**
     * The getters return the stored list itself, so adding to or removing from a returned list
     * changes this object's state directly.
     */
    private LinkedList<Integer> list ;
    private LinkedList<String> videoStrs;
    private LinkedList<String> deletePaths;



    public Long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(Long firstTime) {
        this.firstTime = firstTime;
    }

    public Long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public Long getPausedTime() {
        return pausedTime;
    }

    public void setPausedTime(Long pausedTime) {
        this.pausedTime = pausedTime;
    }

    public Long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Long totalTime) {
        this.totalTime = totalTime;
    }

    public LinkedList<Integer> getList() {
        return list;
    }

    public void setList(LinkedList<Integer> list) {
        this.list = list;
    }

    public Long getStartPauseTime() {
        return startPauseTime;
    }

    public void setStartPauseTime(Long startPauseTime) {
        this.startPauseTime = startPauseTime;
    }

    public LinkedList<String> getVideoStrs() {
        return videoStrs;
    }

    public void setVideoStrs(LinkedList<String> videoStrs) {
        this.videoStrs = videoStrs;
    }

    public LinkedList<String> getDeletePaths() {
        return deletePaths;
    }

    public void setDeletePaths(LinkedList<String> deletePaths) {
        this.deletePaths = deletePaths;
    }

}
