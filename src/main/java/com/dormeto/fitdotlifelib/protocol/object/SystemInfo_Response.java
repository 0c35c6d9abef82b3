/*
 * Thirty-three-byte system info reply: major version, minor version and a has-data byte at offsets
 * 0 to 2, the ten-byte serial code at 3 to 12, and the twenty-byte settings block at 13 to 32.
 * Serial code and settings are copied in and out byte by byte, so the objects the getters return
 * do not share this array.
 */
package com.dormeto.fitdotlifelib.protocol.object;

public class SystemInfo_Response {
    public static final int LENGTH = 33;

    private byte[] data;

    public SystemInfo_Response(){
        this.data = new byte[LENGTH];
    }

    public SystemInfo_Response(byte[] data){
        this.data = data;
    }

    public byte[] getBytes(){
        return this.data;
    }

    public void setMajorVersion(int majorVersion) { this.data[0] = (byte)majorVersion; }
    public int getMajorVersion(){
        return this.data[0];
    }

    public void setMinorVersion(int minorVersion) { this.data[1] = (byte)minorVersion;}
    public int getMinorVersion(){
        return this.data[1];
    }

    public void setHasData(int hasData) { this.data[2] = (byte)hasData;}
    public int getHasData(){
        return this.data[2];
    }

    /**
     * Copies as many bytes as the serial code holds; more than ten would spill into the settings
     * area from offset 13.
     */
    public void setSerialCode(SerialCode serialCode)
    {
        byte[] serialCodeBytes = serialCode.getBytes();
        for (int i = 0; i < serialCodeBytes.length; ++i){
            this.data[i + 3] = serialCodeBytes[i];
        }
    }

    public SerialCode getSerialCode(){
        // Always reads exactly SerialCode.Length bytes, offsets 3 to 12.
        byte[] serialCodeBytes = new byte[SerialCode.Length];

        for (int i = 0; i < SerialCode.Length; ++i){
            serialCodeBytes[i] = data[i + 3];
        }

        return new SerialCode(serialCodeBytes);
    }

    public void setSystemInfo(SystemInfo_Request systemInfo){

        byte[] systemInfoBytes = systemInfo.getBytes();

        for (int i = 0; i < systemInfoBytes.length; ++i) {
            this.data[i + 13] = systemInfoBytes[i];
        }
    }

    /**
     * Reads offsets 13 to 32, so the array given to the constructor must hold all 33 bytes or this
     * throws.
     */
    public SystemInfo_Request getSystemInfo(){
        byte[] systemInfoBytes = new byte[SystemInfo_Request.LENGTH];
        for (int i = 0; i < SystemInfo_Request.LENGTH; ++i){
            systemInfoBytes[i] = data[i + 13];
        }
        return new SystemInfo_Request(systemInfoBytes);
    }
}
