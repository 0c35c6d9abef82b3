/*
 * Mutable holder for one activity record: lists of SVM and zero-crossing values, a save interval,
 * a start time, system info, a raw file index and raw bytes. Setters store the references they are
 * given, and the list getters return the live lists, so a caller's changes show through.
 */
package com.dormeto.fitdotlifelib.protocol.object;

import java.util.ArrayList;
import java.util.List;

public class ActivityData {

    /**
     * Starts as an empty list rather than null, so setSVM can append before any setSVMList call.
     */
    private List<Integer> svmList = new ArrayList<Integer>();
    private List<Integer> zeroCrossingList = new ArrayList<Integer>();
    private double saveInterval = 0.0;
    private TimeInfo startTime = null;
    private SystemInfo_Response systemInfoResponse = null;
    private int rawFileIndex = 0;
    private byte[] rawData = null;

    public List<Integer> getSVMList(){
        return svmList;
    }

    /**
     * Replaces the list object; later setSVM calls append to the list passed in here.
     */
    public void setSVMList(List<Integer> svmList){
        this.svmList = svmList;
    }

    /**
     * Appends one value instead of replacing the list.
     */
    public void setSVM(int svm){
        svmList.add(svm);
    }

    public List<Integer> getZeroCrossingList(){
        return zeroCrossingList;
    }

    public void setZeroCrossingList(List<Integer> zeroCrossingList){
        this.zeroCrossingList = zeroCrossingList;
    }

    public double getSaveInterval(){
        return saveInterval;
    }

    public void setSaveInterval(double saveInterval){
        this.saveInterval = saveInterval;
    }

    public TimeInfo getStartTime(){
        return startTime;
    }

    public void setStartTime(TimeInfo startTime){
        this.startTime = startTime;
    }
    public int getRawFileIndex(){
        return rawFileIndex;
    }

    public void setRawFileIndex(int rawFileIndex){
        this.rawFileIndex = rawFileIndex;
    }

    public byte[] getRawData(){
        return rawData;
    }

    public void setRawData(byte[] rawData){
        this.rawData = rawData;
    }
    public SystemInfo_Response getSystemInfoResponse(){ return systemInfoResponse; }

    public void setSystemInfoResponse(SystemInfo_Response infoResponse){ this.systemInfoResponse = infoResponse; }
}
