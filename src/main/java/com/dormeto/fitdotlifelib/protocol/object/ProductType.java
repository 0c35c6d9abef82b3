/*
 * Four-byte product identifier holding category, division, section and version, in that order.
 * Setters write straight into the backing array, which getBytes exposes directly, so SerialCode
 * can copy it into its own first four bytes. Each int is cut to its low byte.
 */
package com.dormeto.fitdotlifelib.protocol.object;

public class ProductType     {
    public static final int Length = 4;

    private byte[] data;
    public ProductType(){
        this.data = new byte[Length];
    }

    public ProductType(byte[] data){
        this.data = data;
    }

    public byte[] getBytes(){
        return this.data;
    }

    public byte getCategory(){
        return data[0];
    }
    /**
     * (byte) keeps only the low eight bits: 260 is stored as 4.
     */
    public void setCategory(int category) { this.data[0] = (byte)category; }

    public byte getDivision(){
        return data[1];
    }
    public void setDivision(int division)
    {
        this.data[1] = (byte)division;
    }

    public byte getSection(){
        return data[2];
    }
    public void setSection(int section) { this.data[2] = (byte)section; }

    public byte getVersion(){
        return data[3];
    }
    public void setVersion(int version) { this.data[3] = (byte)version; }
}
