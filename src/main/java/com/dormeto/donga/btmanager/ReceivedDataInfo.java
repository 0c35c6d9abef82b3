package com.dormeto.donga.btmanager;

/**
 * One file of the band: its index, its size as the band reports it, and its bytes once read.
 */
public class ReceivedDataInfo {

    int index;
    int size;
    /**
     * Null until the file is read; with no setter, only code in this package fills it.
     */
    byte[] bytes;

    public ReceivedDataInfo(int index){
        this.index = index;
    }

    public int getIndex(){
        return index;
    }

    public int getSize(){
        return size;
    }

    public void setSize(int size){
        this.size = size;
    }

    public byte[] getBytes(){
        return bytes;
    }
}
