/*
 * Holds one activity value and its timestamp, plus a flag marking the end of a file that is false
 * until set.
 */
package com.dormeto.fitdotlifelib.protocol.object;

import java.util.Date;

public class SVMData {

    private double activity;
    private Date currentTime;
    private boolean endOfFile = false;

    public boolean isEndOfFile() {
        return endOfFile;
    }

    public void setEndOfFile(boolean endOfFile) {
        this.endOfFile = endOfFile;
    }

    public void setActivity(double activity){
        this.activity = activity;
    }

    public double getActivity(){
        return activity;
    }

    /**
     * The Date is stored as given, so later changes to that object show here.
     */
    public void setCurrentTime(Date currentTime){
        this.currentTime = currentTime;
    }

    public Date getCurrentTime(){
        return currentTime;
    }
}
