/*
 * Parses a tag-count-bytes block, keeping the entries tagged for user info and for correction
 * values. After a known tag, the next byte is a count, and that many bytes, starting with the
 * count byte itself, are stored before parsing resumes. Bytes with other tags are skipped one at a
 * time, a later entry with the same tag replaces an earlier one, and a count that runs past the
 * end stops parsing.
 */
package com.dormeto.fitdotlifelib.protocol.object;

public class ExtendHeader {

    private byte[] userInfoBytes;
    private byte[] correctionBytes;

    private final byte correctionTag = (byte)0xF3;
    private final byte userInfoTag = (byte)0xF2;

    public ExtendHeader(byte[] data){

        int dataIndex = 0;
        int dataLength = 0;

        while(dataIndex < data.length){

            byte tag = data[dataIndex++];

            switch (tag)
            {
                case userInfoTag:
                    // Example: {0xF2, 0x03, 0x0A, 0x0B} stores {0x03, 0x0A, 0x0B} as the user info
                    // and leaves dataIndex at 4, the end.
                    dataLength = fieldLength(data, dataIndex);
                    // A missing or overlong count ends the loop by jumping to the end; entries
                    // already found are kept.
                    if (dataLength < 0) {
                        dataIndex = data.length;
                        break;
                    }
                    userInfoBytes = new byte[dataLength];
                    System.arraycopy(data,dataIndex,userInfoBytes,0,dataLength);
                    dataIndex += dataLength;
                    break;
                case correctionTag:
                    dataLength = fieldLength(data, dataIndex);
                    if (dataLength < 0) {
                        dataIndex = data.length;
                        break;
                    }
                    correctionBytes = new byte[dataLength];
                    System.arraycopy(data,dataIndex,correctionBytes,0,dataLength);
                    dataIndex += dataLength;
                    break;
            }
        }
    }

    /**
     * Returns -1 when index is past the end or when the count exceeds the bytes left from index
     * onward.
     */
    private static int fieldLength(byte[] data, int index){
        if (index >= data.length) {
            return -1;
        }
        int length = data[index] & 0xFF;
        return length <= data.length - index ? length : -1;
    }

    /**
     * Null when no correction entry was parsed; otherwise the stored array itself.
     */
    public byte[] CorrectionValues(){
        return correctionBytes;
    }

    public UserInfo getUserInfo(){
        // Builds a new UserInfo on each call, passing null when no user-info entry was found.
        return new UserInfo(userInfoBytes);
    }
}
