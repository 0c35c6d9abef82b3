/*
 * Twenty-byte settings block: byte 0 acceleration range, byte 1 LED notice, byte 2 time mark, byte
 * 3 wearing position, and bytes 4 to 19 sixteen saving intervals (raw, filtered, activity,
 * calories, MET, illuminance, atm, then nine reserved). Each setter cuts its int to the low byte
 * and writes straight into the backing array, which getBytes returns as is, so SystemInfo_Response
 * can embed it at offset 13. Getters return signed bytes, so stored values above 127 read as
 * negative.
 */
package com.dormeto.fitdotlifelib.protocol.object;

public class SystemInfo_Request {

    /**
     * Fixed size; SystemInfo_Response copies exactly this many bytes at offset 13.
     */
    public static final int LENGTH = 20;

    private byte[] data;

    /**
     * A new request is all zeros until its setters fill it.
     */
    public SystemInfo_Request(){
        this.data = new byte[LENGTH];
    }

    /**
     * Keeps the array passed in without copying it; any getter whose offset lies past its end
     * throws.
     */
    public SystemInfo_Request(byte[] data){
        this.data = data;
    }

    public byte[] getBytes(){
        return this.data;
    }

    /**
     * (byte) keeps only the low eight bits: 300 is stored as 44.
     */
    public void setAccRange(int accRange) { this.data[0] = (byte)accRange; }

    public byte getAccRange(){
        return this.data[0];
    }

    public void setLEDNotice(int ledNotice) { this.data[1] = (byte)ledNotice; }

    public byte getLEDNotice(){
        return this.data[1];
    }

    public void setTimeMark(int timeMark) { this.data[2] = (byte)timeMark; }
    /**
     * Reads back the byte that setTimeMark writes.
     */
    public byte getTImeMark(){
        return this.data[2];
    }

    public void setWearingPosition(int position) { this.data[3] = (byte)position; }
    public byte getWearingPosition(){
        return this.data[3];
    }

    /**
     * Copies bytes 4 to 19 into a new array, so changing the result leaves this request unchanged;
     * the backing array must have all twenty bytes.
     */
    public byte[] getSavingIntervalBytes(){
        byte[] lastSystemInfoBytes = new byte[16];
        System.arraycopy(this.data, 4, lastSystemInfoBytes, 0, 16);
        return lastSystemInfoBytes;
    }

    /**
     * Offset 4 is index 0 of the array getSavingIntervalBytes returns.
     */
    public void setRawSavingInterval(int rawSavingInterval) {
        this.data[4] = (byte)rawSavingInterval;
    }

    public byte getRawSavingInterval(){
        return this.data[4];
    }

    public void setFilteredSavingInterval(int filteredSavingInterval) {
        this.data[5] = (byte)filteredSavingInterval;
    }

    public byte getFilteredSavingInterval(){
        return this.data[5];
    }

    /**
     * Offset 6, index 2 of the saving-interval bytes.
     */
    public void setActivitySavingInterval(int activitySavingInterval) {
        this.data[6] = (byte)activitySavingInterval;
    }

    public byte getActivitySavingInterval(){
        return this.data[6];
    }

    public void setCaloriesSavingInterval(int caloriesSavingInterval) {
        this.data[7] = (byte)caloriesSavingInterval;
    }

    public byte getCaloriesSavingInterval(){
        return this.data[7];
    }

    public void setMETSavingInterval(int METSavingInterval) {
        this.data[8] = (byte)METSavingInterval;
    }

    public byte getMETSavingInterval(){
        return this.data[8];
    }

    public void setIlluminanceSavingInterval(int illuminanceSavingInterval) {
        this.data[9] = (byte)illuminanceSavingInterval;
    }

    public byte getIlluminanceSavingInterval(){
        return this.data[9];
    }

    /**
     * Offset 10, the last named interval before the reserved ones.
     */
    public void setAtmSavingInterval(int atmSavingInterval) {
        this.data[10] = (byte)atmSavingInterval;
    }

    public byte getAtmSavingInterval(){
        return this.data[10];
    }

    /**
     * Reserved1 to Reserved9 fill offsets 11 to 19; Reserved n sits at 10 + n.
     */
    public void setReserved1SavingInterval(int reserved1SavingInterval) {
        this.data[11] = (byte)reserved1SavingInterval;
    }

    public byte getReserved1SavingInterval(){
        return this.data[11];
    }

    public void setReserved2SavingInterval(int reserved2SavingInterval) {
        this.data[12] = (byte)reserved2SavingInterval;
    }

    public byte getReserved2SavingInterval(){
        return this.data[12];
    }

    public void setReserved3SavingInterval(int reserved3SavingInterval) {
        this.data[13] = (byte)reserved3SavingInterval;
    }

    public byte getReserved3SavingInterval(){
        return this.data[13];
    }

    public void setReserved4SavingInterval(int reserved4SavingInterval) {
        this.data[14] = (byte)reserved4SavingInterval;
    }

    public byte getReserved4SavingInterval(){
        return this.data[14];
    }

    public void setReserved5SavingInterval(int reserved5SavingInterval) {
        this.data[15] = (byte)reserved5SavingInterval;
    }

    public byte getReserved5SavingInterval(){
        return this.data[15];
    }

    public void setReserved6SavingInterval(int reserved6SavingInterval) {
        this.data[16] = (byte)reserved6SavingInterval;
    }

    public byte getReserved6SavingInterval(){
        return this.data[16];
    }

    public void setReserved7SavingInterval(int reserved7SavingInterval) {
        this.data[17] = (byte)reserved7SavingInterval;
    }

    public byte getReserved7SavingInterval(){
        return this.data[17];
    }

    public void setReserved8SavingInterval(int reserved8SavingInterval) {
        this.data[18] = (byte)reserved8SavingInterval;
    }

    public byte getReserved8SavingInterval(){
        return this.data[18];
    }

    /**
     * Offset 19, the last byte of the block, LENGTH - 1.
     */
    public void setReserved9SavingInterval(int reserved9SavingInterval) {
        this.data[19] = (byte)reserved9SavingInterval;
    }

    public byte getReserved9SavingInterval(){
        return this.data[19];
    }
}
