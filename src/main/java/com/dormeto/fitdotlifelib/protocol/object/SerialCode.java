/*
 * Ten-byte serial code laid out as four product-type bytes, three manufacturing-date bytes and
 * three manufacturing-order bytes. Getters build new arrays or objects from copies, while setters
 * copy into the backing array, which getBytes exposes directly.
 */
package com.dormeto.fitdotlifelib.protocol.object;

import java.io.UnsupportedEncodingException;

public class SerialCode {
    public static final int Length = 10;

    private byte[] data;

    public SerialCode(){
        this.data = new byte[Length];
    }

    public SerialCode(byte[] data){
        this.data = data;
    }

    public byte[] getBytes(){
        return this.data;
    }

    /**
     * Copies exactly four bytes, so the product type must hold at least four.
     */
    public void setProductType(ProductType productType)
    {
        for (int i = 0; i < 4; ++i)
        {
            this.data[i] = productType.getBytes()[i];
        }
    }

    public ProductType getProductType(){
        byte[] _data = {this.data[0], this.data[1], this.data[2], this.data[3]};
        return new ProductType(_data);
    }

    /**
     * Copies the first three bytes into positions 4 to 6; shorter input throws, extra bytes are
     * ignored.
     */
    public void setManufacturingDate(byte[] manufacturingDate)
    {
        for (int i = 0; i < 3; ++i)
        {
            this.data[i + 4] = manufacturingDate[i];
        }
    }

    public byte[] getManufacturingDate(){
        byte[] _data = {this.data[4], this.data[5], this.data[6]};
        return _data;
    }

    /**
     * Fills positions 7 to 9, the last three of the ten bytes.
     */
    public void setManufacturingOrder(byte[] manufacturingOrder)
    {
        for (int i = 0; i < 3; ++i)
        {
            this.data[i + 7] = manufacturingOrder[i];
        }
    }

    public byte[] getManufacturingOrder(){
        byte[] _data = {this.data[7], this.data[8], this.data[9]};
        return _data;
    }

    @Override
    public String toString() {
        String serialCodeString = null;
        try {
            // Decodes the whole array as UTF-8, a charset every Java platform must support, so the
            // null branch is not reached in practice.
            serialCodeString = new String(data, "UTF-8");
        }catch(UnsupportedEncodingException uee){
            serialCodeString = null;
        }
        return serialCodeString;
    }
}
