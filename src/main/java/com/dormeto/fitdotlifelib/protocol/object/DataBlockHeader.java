/*
 * Read-only view over an eight-byte block header: two leading bytes, a four-character ASCII tag in
 * bytes 2 to 5, and major and minor version bytes at 6 and 7.
 */
package com.dormeto.fitdotlifelib.protocol.object;

import java.nio.charset.Charset;

public class DataBlockHeader {

    public static final int Length = 8;

    private byte[] data;

    public DataBlockHeader(byte[] data){
        this.data = data;
    }

    public byte[] getBytes(){
        return data;
    }

    public byte getSTX1(){
        return this.data[0];
    }

    public byte getSTX2(){
        return this.data[1];
    }

    public String getFLDF(){
        byte fLDF[] = {this.data[2], this.data[3], this.data[4], this.data[5]};
        return new String(fLDF, Charset.forName("US-ASCII"));
    }

    /**
     * Versions come from signed bytes, so values above 127 read as negative.
     */
    public int getMajorVersion(){
        return this.data[6];
    }

    public int getMinorVersion(){
        return this.data[7];
    }

}
