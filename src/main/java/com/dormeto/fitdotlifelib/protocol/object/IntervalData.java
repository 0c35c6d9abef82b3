/*
 * Pairs a data-type byte, fixed at construction, with a frequency that can be changed later.
 */
package com.dormeto.fitdotlifelib.protocol.object;

public class IntervalData {

    private byte dataType;
    private double frequency;

    public IntervalData(byte dataType, double frequency){
        this.dataType = dataType;
        this.frequency = frequency;
    }

    public byte getDataType(){
        return dataType;
    }

    public double getFrequency(){
        return frequency;
    }

    public void setFrequency(double frequency){
        this.frequency = frequency;
    }
}
