/*
 * Talks to a wearable over Bluetooth LE: it connects, turns on notifications, and then sends
 * framed commands and collects the device's framed replies. Each public request method encodes a
 * command, writes it with writeToRx, blocks in waitResponse, and then decodes the bytes that
 * onCharacteristicChanged has gathered into receivedBytes. Connection setup is a chain of
 * callbacks: connectFitmeter, then onConnectionStateChange, then onServicesDiscovered, then
 * setTXNotification, then onDescriptorWrite, which reports CONNECTED. File download switches the
 * notification handler into a raw mode driven by Mode_FileReceving. In that mode, 512-byte reads
 * and per-file steps start themselves on new threads until the last file is stored and
 * onReceiveAllFileComplete fires.
 */
package com.dormeto.donga.btmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dormeto.donga.log.Log;
import com.dormeto.fitdotlifelib.protocol.Decoder;
import com.dormeto.fitdotlifelib.protocol.Encoder;
import com.dormeto.fitdotlifelib.protocol.ProtocolUtils;
import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Request;
import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Response;
import com.dormeto.fitdotlifelib.protocol.object.TimeInfo;
import com.dormeto.fitdotlifelib.protocol.type.HeaderType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class BTManager {

    /**
     * Command bytes for the LED; turnonled sends one of these as the single byte that makeCommand
     * encodes.
     */
    public static final int LED_COLOR_RED = 0xA1;
    public static final int LED_COLOR_GREEN = 0xA2;
    public static final int LED_COLOR_BLUE = 0xA3;
    public static final int LED_COLOR_YELLOW = 0xA4;
    public static final int LED_COLOR_WHITE = 0xA5;
    public static final int LED_COLOR_PURPLE = 0xA6;
    public static final int LED_COLOR_SKYBLUE = 0xA7;
    public static final int LED_COLOR_OFF = 0xA8;

    /**
     * Outside file mode, a reply is buffered only if its first notification begins with
     * PC_COMM_START, and it is complete once the buffer ends with PC_COMM_END.
     */
    private static final byte PC_COMM_START = -11;
    private static final byte PC_COMM_END = -6;


    private static final String TAG = BTManager.class.getSimpleName();

    //Ble 을 위한 변수들
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The device's service and its two characteristics: commands are written to rxUUID, and
     * replies come back as notifications on txUUID.
     */
    private static final UUID serviceUUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID rxUUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID txUUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");


    /**
     * context is needed for connectGatt; mBluetoothDeviceAddress and mBluetoothGatt decide whether
     * connectFitmeter can reuse the existing handle.
     */
    private Context context = null;
    public BluetoothManager mBluetoothManager = null;
    public BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    private String mBluetoothDeviceAddress = null;


    /**
     * Set by onServicesDiscovered; TxChar must be set before setTXNotification runs.
     */
    BluetoothGattCharacteristic RxChar = null;
    BluetoothGattCharacteristic TxChar = null;
    /**
     * Device index of the first file to download, taken from readNumberOfFile in startDownload.
     */
    private int fileReceive_StartIndex = 0;


    //PC 통신을 위한 Send & Receive 변수
    private volatile boolean ResponseReceived;
    /**
     * Written by the GATT callback and read by blocked request threads, hence volatile;
     * receivedBytes holds the current reply, or the file received so far while in file mode.
     */
    private volatile byte [] receivedBytes;
    private volatile byte [] fileData;
    /**
     * indexToRead and sizeToRead describe the file being received; sizeToRead is the byte count
     * that marks the file as complete in onCharacteristicChanged.
     */
    private volatile int indexToRead;
    private volatile int sizeToRead;

    /**
     * Upper bound in milliseconds for waitResponse; setLed lowers it to 1000 and then restores
     * this value.
     */
    private int timeoutSetting = 10000;
    /**
     * Cleared by connectFitmeter and on disconnect, and set on connect and on the CCCD write;
     * waitResponse stops waiting early once it is false.
     */
    private volatile boolean isConnected = false;

    /**
     * Progress of the current read request of at most 512 bytes: when readSizePerPacket reaches
     * sizePerpacketToRead, the next request is sent.
     */
    private volatile int sizePerpacketToRead = 0;
    private volatile int readSizePerPacket = 0;
    /**
     * currentReceiveIndex is a position in receivedDataInfoList, not a device file index;
     * fileReceiveEndIndex is the device index of the last file.
     */
    private volatile boolean Mode_FileReceving = false;
    private volatile int currentReceiveIndex = 0;
    private volatile int fileReceiveEndIndex = 0;

    /**
     * One entry per device file from the start index to the end index; each entry gains its size
     * and then its bytes as the download moves on.
     */
    private volatile List<ReceivedDataInfo> receivedDataInfoList = new ArrayList<ReceivedDataInfo>();

    /**
     * progressValue runs from 0 to 100 over all files, and each file adds progressValuePerFile.
     */
    private volatile int progressValue = 0;
    private double progressValuePerFile = 0;
    /**
     * Stops startDownload from running twice; it is cleared when all files arrive or when the link
     * is torn down.
     */
    private volatile boolean isDownLoadStarted = false;



    // Fitmeter 에 이벤트를 보고하기 위한 callback 인터페이스 변수
    private volatile FitmeterEventCallback fitmeterEventCallback ;

    /**
     * Only stores the context and callback and gets the adapter; no Bluetooth traffic starts until
     * connectFitmeter.
     */
    public BTManager(Context context, FitmeterEventCallback fitmeterEventCallback){

        this.context = context;
        this.fitmeterEventCallback = fitmeterEventCallback;

        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    /**
     * Returns true when a connect attempt has started, not when the link is up; the caller learns
     * of success through statusOfBTManagerChanged(CONNECTED) from onDescriptorWrite.
     */
    public boolean connectFitmeter(String mDeviceAddress){

        boolean result = false;
        isConnected = false;

        Log.i(TAG, "connect()");

        // 현재 대상이 되는 Bluetooth 장치가 없거나 접속할 Address 가 없는 경우
        if (mBluetoothAdapter == null || mDeviceAddress == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return result;
        }

        //이전에 접속이 된 적이 있는 경우
        if (mBluetoothDeviceAddress != null && mDeviceAddress.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null)
        {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            mBluetoothGatt.connect();
            result = true;
        }
        else
        {

            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
            if (device == null)
            {
                Log.w(TAG, "Device not found.  Unable to connect.");
                return false;
            }

            //Connect the GATT server on the device.
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
            Log.d(TAG, "Trying to create a new connection.");
            mBluetoothDeviceAddress = mDeviceAddress;
            result = true;

        }
        return result;
    }

    /**
     * Enables notifications locally and then writes ENABLE_NOTIFICATION_VALUE to the TX
     * characteristic's CCCD. It returns false at the first step that fails, and makeUpConnection
     * then runs. True only means the descriptor write was queued; its result arrives in
     * onDescriptorWrite.
     */
    public boolean setTXNotification(){

        boolean writeResult;
        boolean notificationResult;
        notificationResult = mBluetoothGatt.setCharacteristicNotification(TxChar, true);
        if (!notificationResult)
        {
            return notificationResult;
        }

        BluetoothGattDescriptor cccd = TxChar.getDescriptor(CCCD);

        writeResult = cccd
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!writeResult)
        {
            return writeResult;
        }

        writeResult = mBluetoothGatt.writeDescriptor(cccd);
        if (!writeResult)
        {
            return writeResult;
        }

        return writeResult;
    }

    /**
     * Frees the GATT handle but keeps the callback; the next connectFitmeter must build a new
     * handle.
     */
    public void close() {

        if(mBluetoothGatt != null){

            Log.d(TAG, "Call BluetoothGatt Close()");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Same as close, but first drops the callback so that events arriving after this are not
     * reported.
     */
    public void release(){

        fitmeterEventCallback = null;

        if(mBluetoothGatt != null){

            Log.d(TAG, "Call BluetoothGatt Close()");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }


    /**
     * Keeps the handle; the STATE_DISCONNECTED callback that follows runs makeUpConnection, which
     * closes it.
     */
    public void disconnect(){

        if(mBluetoothGatt != null){
            Log.d(TAG, "Call BluetoothGatt Disconnect()");
            mBluetoothGatt.disconnect();
        }
    }



    // 실제 장치에 값을 쓰는 역활을 한다.
    private boolean writeToRx(byte[] b, boolean clearBuffer){

        boolean result = false;

        // Clearing drops any old reply and leaves file mode, so the next notification must start a
        // new framed reply. sendGetFileData passes false so the file bytes already received are
        // kept.
        if(clearBuffer){
            receivedBytes = null;
            Mode_FileReceving = false;
        }

        // Reset before writing so that a reply flag left over from an earlier request cannot end
        // the coming wait.
        ResponseReceived = false;

        if (mBluetoothGatt != null)
        {
            BluetoothGattService RxService = mBluetoothGatt.getService(serviceUUID);
            BluetoothGattCharacteristic mCharacteristic = RxService.getCharacteristic(rxUUID);

            int sizeToSend;
            int sendtoindex = 0;
            int bytesleft = b.length;
            byte[] send;

            while(1 <= bytesleft)
            {
                if (bytesleft > 20)
                    sizeToSend = 20;
                else
                    sizeToSend = bytesleft;

                send = new byte[sizeToSend];
                for (int i = 0; i < sizeToSend; i++)
                {
                    send[i] = b[i + sendtoindex];
                }

                mCharacteristic.setValue(send);
                result = mBluetoothGatt.writeCharacteristic(mCharacteristic);
                // On a failed write the loop stops and the remaining bytes are never sent, so the
                // caller gets false and does not wait.
                if(result){

                    bytesleft = bytesleft - sizeToSend;
                    sendtoindex = sendtoindex + sizeToSend;

                    if(bytesleft >0){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    break;
                }

            }

        }

        return result;
    }

    /**
     * Returns null when the write fails or no full reply arrives within the timeout.
     */
    public TimeInfo getCurrentTime(){


        TimeInfo timeInfo = null;
        byte[] bytes = makeCommand(HeaderType.REQ_GET_TIMEINFO);
        boolean result = writeToRx(bytes, true);

        if(result){

            this.waitResponse();
            if(this.ResponseReceived == false){
                Log.e(TAG, "getCurrentTime response timeout");
            }else{
                Log.i(TAG, "getCurrentTime read response");

                byte[] decoded = Decoder.decoding(receivedBytes);

                // decoded 에서 header 를 제거한다.
                byte[] time = new byte[decoded.length -1];
                System.arraycopy(decoded, 1, time, 0, decoded.length - 1);

                timeInfo = new TimeInfo(time);
            }

        }else{

            Log.e(TAG, "getCurrentTime write failed");
        }

        return timeInfo;
    }



    //배터리 잔량을 읽는다.
    public int readBatteryRate(){

        int readValue = -1;
        byte[] bytes = makeCommand(HeaderType.REQ_GET_BATTERY);
        boolean result = writeToRx(bytes, true);

        if (result == false)
        {
            Log.i(TAG, "readBatteryRate() write failed");
        }
        else
        {
            this.waitResponse();
            if (this.ResponseReceived == false)
            {
                Log.i(TAG, "response timeout");
            }
            else{

                android.util.Log.i(TAG, "read response");

                byte[] decoded = Decoder.decoding(receivedBytes);

                byte sendedByte1 = decoded[1];
                byte sendedByte2 = decoded[2];

                readValue = this.getBatteryChargeStatus(sendedByte1, sendedByte2);



                Log.e(TAG, "Battery Ratio : " + readValue);

            }
        }

        return readValue;
    }


    //1 byte 와 2 byte 를 전달받아 전압에 따른 충전 잔량을 구한다.
    //전압 3.6 부터 4.2, 1 ~ 100이므로 한단게당 0.006
    private int getBatteryChargeStatus(byte byte1, byte byte2)
    {
        // The voltage is byte1 volts plus byte2 hundredths, and it is mapped linearly from 3.6 V
        // to 4.2 V onto 1 to 100. For example, bytes 3 and 90 give 3.9 V, which is 0.3 above min,
        // and 0.3 times 166.67 is 50. At or above 4.2 V the result is 100, and at or below 3.6 V
        // it is 1.
        int ratio;

        float max = 4.2F;
        float min = 3.6F;

        float value = byte1 + byte2 * 0.01f;

        Log.e(TAG,"Battery Voltage : " + value);

        float dif = max - min; //0.6
        float per = 100 / dif; //166.67

        //full charge 체크
        if (value >= max)
        {
            ratio = 100;
        }
        else if (value <= min) //3.6 이하일때
        {
            ratio = 1;
        }
        else
        {
            //전압을 잔량으로 환산한다.
            float curDif = value - min;
            ratio = Math.round(curDif * per);

            // Rounding can give 0 just above 3.6 V; it is raised to 1 so that the result never
            // falls below the floor used for the low case.
            if (ratio == 0)
            {
                ratio = 1;
            }
        }
        return ratio;
    }


    /**
     * Reads the device's file index range, builds one list entry per index, and starts the first
     * per-file step on a new thread. If the range cannot be read or yields no entries, it leaves
     * file mode and disconnects when connected. isDownLoadStarted stays set until completion or
     * teardown clears it.
     */
    public void startDownload(){

        if(isDownLoadStarted){
            return;
        }

        isDownLoadStarted = true;
        int[] numberOfFile = readNumberOfFile();

        if (numberOfFile == null)
        {
            Log.e(TAG,"numberOfFile is null");
            Mode_FileReceving = false;

            if (isConnected)
            {
                disconnect();
            }
        }
        else
        {
            int startIndex = numberOfFile[0];
            Log.e(TAG,"startIndex:" + startIndex);

            fileReceive_StartIndex = startIndex;
            fileReceiveEndIndex = numberOfFile[1];   //데이터를 얻어오기 원하는 파일의 개수를 확인한다.
            // The range is inclusive; for example, start 5 and end 8 give 4 files, so each file is
            // worth 25 progress points.
            int totalFileCount = fileReceiveEndIndex - fileReceive_StartIndex + 1;
            Log.e(TAG,"fileReceiveEndIndex:"+ fileReceiveEndIndex);
            Log.e(TAG,"fileReceive_StartIndex:" + fileReceive_StartIndex);

            progressValue = 0;
            progressValuePerFile = 100.0 / totalFileCount;

            receivedDataInfoList.clear();
            for(int i = fileReceive_StartIndex; i <= fileReceiveEndIndex; i++){
                ReceivedDataInfo receivedDataInfo = new ReceivedDataInfo(i);
                receivedDataInfoList.add(receivedDataInfo);
            }

            if(receivedDataInfoList.size() > 0){

                currentReceiveIndex = 0;
                // The per-file steps block in getSizeOfFile, so they run on their own thread
                // rather than on the caller's.
                Thread receiveFileThread = new Thread(this.receiveFileThread);
                receiveFileThread.start();

            }else{
                Mode_FileReceving = false;
                if(isConnected){
                    disconnect();
                }
            }


        }
    }

    // 연속하여 데이터롤 내려받는다.
    public void continuousDownload(){
        // Restarts the per-file step at the kept currentReceiveIndex and list, so the file that
        // was in progress is tried again. receiveFile resets receivedBytes, so that file is read
        // again from offset 0.
        Log.e(TAG," 이어받기 시작 ");
        // Set again, since makeUpConnection cleared it: a later dropped link is resumed too.
        isDownLoadStarted = true;
        Thread receiveFileThread = new Thread(this.receiveFileThread);
        receiveFileThread.start();
    }

    /**
     * Enters file mode and empties the buffer before the first read request, so every notification
     * from here on is taken as raw file data.
     */
    private void receiveFile(ReceivedDataInfo receivedDataInfo)
    {

        Mode_FileReceving = true;
        sizeToRead = receivedDataInfo.getSize();
        indexToRead = receivedDataInfo.getIndex();
        receivedBytes = null;

        sendGetFileData(receivedDataInfo);
    }

    /**
     * Asks for the next piece of the file, starting at the bytes already buffered and at most 512
     * long. For example, a 1300-byte file is read as 512, 512 and 276 bytes. readSizePerPacket is
     * reset so that onCharacteristicChanged can tell when this piece is done.
     */
    private void sendGetFileData(ReceivedDataInfo receivedDataInfo)
    {

        Log.e(TAG, "sendGetFileData index:" + receivedDataInfo.index + " size:" + receivedDataInfo.size);

        int offset = 0;
        if (receivedBytes != null)
        {
            offset = receivedBytes.length;
            Log.e(TAG,"received bytes:" + offset);
        }
        int toRead = (receivedDataInfo.size - offset > 512) ? 512 : receivedDataInfo.size - offset;
        sizePerpacketToRead = toRead;
        readSizePerPacket = 0;

        byte[] arrFileIndex = ProtocolUtils.IntToByteArray(receivedDataInfo.index);
        byte[] arrOffset = ProtocolUtils.IntToByteArray(offset);
        byte[] arrLength = ProtocolUtils.shortToByteArray(toRead);

        // The request frame is 11 bytes before encoding: REQ_FILE_READ, a 4-byte file index, a
        // 4-byte offset and a 2-byte length, in the order ProtocolUtils returns them.
        byte[] arrSendData = new byte[11];
        arrSendData[0] = HeaderType.REQ_FILE_READ;
        arrSendData[1] = arrFileIndex[0];
        arrSendData[2] = arrFileIndex[1];
        arrSendData[3] = arrFileIndex[2];
        arrSendData[4] = arrFileIndex[3];
        arrSendData[5] = arrOffset[0];
        arrSendData[6] = arrOffset[1];
        arrSendData[7] = arrOffset[2];
        arrSendData[8] = arrOffset[3];
        arrSendData[9] = arrLength[0];
        arrSendData[10] = arrLength[1];

        //인코딩
        byte[] encodedData = Encoder.encoding(arrSendData);

        // clearBuffer is false here so that the file bytes already buffered, and file mode itself,
        // survive the write.
        boolean result = writeToRx(encodedData, false);
        if (result == false)
        {

            Log.i(TAG, "sendGetFileData write failed");
        }
    }



    //Device 의 저장된 파일의 시작 인덱스 offset 과 end index 를 읽어온다.
    public int[] readNumberOfFile()
    {
        int[] numbers = null;

        byte[] bytes = makeCommand(HeaderType.REQ_NUMBER_OF_FILE);
        boolean result = writeToRx(bytes, true);

        if (result == false)
        {
            Log.i(TAG, "readNumberOfFile write failed");
        }
        else
        {
            this.waitResponse();
            if (this.ResponseReceived == false)
            {
                Log.i(TAG, "response timeout");
            }
            else
            {
                Log.i(TAG, "read response");
                byte[] decoded = Decoder.decoding(receivedBytes);

                byte[] arrStartIndex = new byte[4];
                byte[] arrEndIndex = new byte[4];
                try {
                    for (int i = 0; i < 4; i++)
                    {
                        arrStartIndex[i] = decoded[i + 1];
                    }

                    for (int i = 0; i < 4; i++)
                    {
                        arrEndIndex[i] = decoded[i + 5];
                    }
                }catch(ArrayIndexOutOfBoundsException e){
                    return  numbers;
                }

                //byte[] 형식의 데이터를 integer 타입으로 변환한다.
                int startIndex = byteArrayToInt(arrStartIndex);
                int endIndex = byteArrayToInt(arrEndIndex);

                if (startIndex > endIndex || startIndex < 0 || endIndex < 0)
                {
                    return numbers;
                }
                else
                {
                    numbers = new int[]{startIndex, endIndex};
                }

            }
        }
        return numbers;
    }

    /**
     * Builds a one-byte command and encodes it; makeMessage, by contrast, returns the frame
     * unencoded and leaves encoding to its callers.
     */
    private byte[] makeCommand(byte command)
    {
        byte[] valueToSend = new byte[1];
        valueToSend[0] = command;

        //인코딩
        byte[] encodedData = Encoder.encoding(valueToSend);

        return encodedData;
    }

    /**
     * Puts command before arrValue; for example, command plus 4 index bytes gives a 5-byte frame.
     */
    public byte[] makeMessage(byte command, byte[] arrValue)
    {

        byte[] valueToSend = new byte[arrValue.length + 1];
        valueToSend[0] = command;

        System.arraycopy(arrValue, 0, valueToSend, 1, arrValue.length);

        return valueToSend;
    }

    //해당 File Index에 해당되는 파일의 크기를 읽는다.
    public int getSizeOfFile(int fileindex)
    {
        int fileSize = -1;

        byte[] byteIndex = ProtocolUtils.IntToByteArray(fileindex);
        byte[] valueToSend = makeMessage(HeaderType.REQ_FILE_INFO, byteIndex);
        byte[] encodedMessage = Encoder.encoding(valueToSend);
        boolean result = writeToRx(encodedMessage, true);

        if (result == false)
        {
            Log.i(TAG, "getSizeOfFile write failed");
        }
        else
        {
            this.waitResponse();
            if (this.ResponseReceived == false)
            {
                Log.i(TAG, "response timeout");
            }
            else
            {
                Log.i(TAG, "read response");

                byte[] decoded = Decoder.decoding(receivedBytes);

                byte[] arr = new byte[4];
                for (int i = 0; i < 4; i++)
                {
                    arr[i] = decoded[i + 1];
                }
                fileSize = byteArrayToInt(arr);

            }
        }
        return fileSize;
    }

    //Device 로 부터 응답을 기다린다.
    private void waitResponse()
    {
        ResponseReceived = false;

        long delta = 20;
        long toWait = delta;

        try
        {
            Thread.sleep(20);
            while (!ResponseReceived && isConnected && toWait <= timeoutSetting)
            {
                toWait += delta;
                Thread.sleep(20);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

    }

    //bytearray to int
    private static int byteArrayToInt(byte[] b)
    {
        int array = (b[3] & 0xFF) |
                ((b[2] & 0xFF) << 8)|
                ((b[1] & 0xFF) << 16)|
                ((b[0] & 0xFF) << 24);

        return array;
    }

    //int to byteArray
    private static byte[] intToByteArray(int value)
    {
        byte [] array = new byte[4];

        array[0] = (byte) ((value >> 24) & 0xFF);
        array[1] = (byte) ((value >> 16) & 0xFF);
        array[2] = (byte) ((value >> 8) & 0xFF);
        array[3] = (byte) (value & 0xFF);

        return array;
    }

    /**
     * Returns true once a full framed reply arrives; the reply's content is not examined.
     */
    public boolean deleteAllFile()
    {
        boolean succeeded = false;

        byte[] bytes = makeCommand(HeaderType.REQ_DELETE_ALL_FILE);
        boolean result = writeToRx(bytes, true);

        if (result == false)
        {
            Log.i(TAG, "write command failed-delete all");
        }
        else
        {
            this.waitResponse();
            if (this.ResponseReceived == false)
            {
                Log.i(TAG, "no response - delete all");
            }
            else
            {
                Log.i(TAG, "delete success");
                succeeded = true;
            }
        }
        return succeeded;
    }


    //주어진 값으로 LED 를 켠다.
    private boolean setLed(byte ledvalue)
    {
        boolean succeeded = true;
        Log.i("fitmate", "Mode_FileREceiving : " + Mode_FileReceving);

        byte[] bytes = makeCommand(ledvalue);
        boolean result = writeToRx(bytes, true);

        if(result){
            Log.i(TAG, "tx success");
        }else{
            Log.i(TAG, "tx failed");
        }

        // timeoutSetting is restored right after the wait, so later requests again get the 10 s
        // limit.
        timeoutSetting = 1000;
        this.waitResponse();
        timeoutSetting = 10000;
        if(this.ResponseReceived == false){
            Log.i(TAG, "response timeout");
            succeeded = false;
        }else{
            Log.i(TAG, "read response");
        }

        return succeeded;
    }


    //LED 를 켠다.
    public boolean turnonled(int color)
    {
        return setLed((byte)color);
    }

    //LED 를 끈다.
    public boolean turnoffled()
    {
        return setLed((byte) LED_COLOR_OFF);
    }


    /**
     * Sends the phone's current time as a TimeInfo after REQ_SET_TIMEINFO, and returns true once
     * any full reply arrives.
     */
    public boolean setCurrentTime(){


        boolean successed = false;

        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        Date currentdate = c.getTime();

        TimeInfo timeInfo = new TimeInfo(currentdate.getTime());
        byte[] timeByte = timeInfo.getBytes();
        byte[] valueToSend = makeMessage(HeaderType.REQ_SET_TIMEINFO, timeByte);

        byte[] encodedData = Encoder.encoding(valueToSend);
        boolean result = writeToRx(encodedData, true);

        if (result == false) {
            Log.i(TAG, "setCurrentTime write failed");
        } else {

            this.waitResponse();
            if (this.ResponseReceived == false) {
                Log.i(TAG, "no response - setCurrentTime()");
            } else
            {
                Log.i(TAG, "setCurrentTime() Success");
                successed = true;
            }
        }

        return successed;
    }



    //장치의 시스템 정보를 읽는다.
    public SystemInfo_Response getSystemInfo(){

        SystemInfo_Response systemInfo_response = null;

        byte[] valueToSend = makeCommand(HeaderType.REQ_GET_SYSTEMINFO);
        boolean result = writeToRx(valueToSend, true);

        if(result == false)
        {
            Log.i(TAG, " setSavingInterval write failed");
        }else{

            waitResponse();
            if(ResponseReceived == false){

                Log.i(TAG, "response timeout");
            }else{

                Log.i(TAG, "read response");
                byte[] decoded = Decoder.decoding(receivedBytes);

                // decoded 에서 header 를 제거한다.
                byte[] response = new byte[decoded.length -1];
                System.arraycopy(decoded, 1, response, 0, decoded.length - 1);

                //response - byte[] -> SystemInfo_Response 객체 생성 (byte[] -> object)
                systemInfo_response = new SystemInfo_Response(response);
            }

        }

        return systemInfo_response;

    }

    //장치의 시스템 정보를 설정한다.
    public boolean setSystemInfo(SystemInfo_Request systemInfo_Request){

        boolean system_info_result = false;

        byte[] valueToSend = makeMessage(HeaderType.REQ_SET_SYSTEMINFO, systemInfo_Request.getBytes());
        byte[] encodeMessage = Encoder.encoding(valueToSend);

        boolean result = writeToRx(encodeMessage, true);
        if(result == false)
        {
            Log.i(TAG, "setSavinginterval write failed");
        }else {

            waitResponse();
            if (ResponseReceived == false) {
                Log.i(TAG, "response timeout");
            }else{
                Log.i(TAG, "read response");
                if(receivedBytes[1] == 0){
                    Log.i(TAG, "set interval success");
                }else{
                    Log.i(TAG, "set interval fail");
                }

                system_info_result = true;
            }
        }

        return system_info_result;
    }

    /**
     * Writes a fixed four-byte frame directly, without Encoder, and does not wait for a reply.
     */
    public void setBootMode(){
        byte[] bytes = new byte[4];
        bytes[0] = (byte)0xF5;
        bytes[1] = (byte)0xB2;
        bytes[2] = (byte)0xB2;
        bytes[3] = (byte)0xF6;
        writeToRx(bytes, true);
    }


    /**
     * Read, change, write: it fetches the current system info, changes only the wearing position,
     * and writes the whole set back so that the other settings keep the values the device
     * reported.
     */
    public boolean setWeringLocation(int wearingLocation){

        boolean result = false;

        SystemInfo_Response systemInfo_response = this.getSystemInfo();
        if(systemInfo_response == null){
            result = false;
        }else{
            SystemInfo_Request systemInfo_request = systemInfo_response.getSystemInfo();
            systemInfo_request.setWearingPosition(wearingLocation);

            result = this.setSystemInfo(systemInfo_request);
        }


        return result;
    }

    /**
     * One per-file step: it reads the current entry's size and then either skips an empty file or
     * starts receiving it. The step ends after starting a request; onCharacteristicChanged moves
     * the download on from there. An index error, as from an empty list or an index past the end,
     * disconnects when connected.
     */
    Runnable receiveFileThread = new Runnable() {
        public void run() {
            synchronized (this) {

                try
                {

                    Log.e(TAG, "receiveFileThread - 받을 파일 갯수  : " + receivedDataInfoList.size() + " 현재 인덱스 : " +  currentReceiveIndex);

                    ReceivedDataInfo receivedDataInfo = receivedDataInfoList.get(currentReceiveIndex);

                    int fileSize = getSizeOfFile(receivedDataInfo.index);

                    //파일의 크기를 못읽는다면..
                    if(fileSize == -1){
                        return;
                    }

                    receivedDataInfo.setSize(fileSize);
                    Log.e(TAG, "read size from device = " + fileSize + " index = " + receivedDataInfo.index);

                    //파일이 없는 경우
                    if (receivedDataInfoList.get(currentReceiveIndex).size == 0)
                    {
                        if (currentReceiveIndex == receivedDataInfoList.size() - 1)
                        {
                            if(fitmeterEventCallback != null){
                                isDownLoadStarted = false;
                                fitmeterEventCallback.onReceiveAllFileComplete(receivedDataInfoList,true);
                                disconnect();
                            }

                        }
                        else
                        {
                            currentReceiveIndex++;
                            Thread receiveFilethread = new Thread(receiveFileThread);
                            receiveFilethread.start();
                        }

                    }
                    else
                    {
                        receiveFile(receivedDataInfo);
                    }

                } catch(ArrayIndexOutOfBoundsException e){
                    if(isConnected){
                        disconnect();
                    }

                } catch (IndexOutOfBoundsException e){

                    if(isConnected){
                        disconnect();
                    }
                }
            }
        }
    };



    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {

        // The shared cleanup for failure and disconnect. It reports DISCONNECTED, reports a
        // download cut short as not ended, clears the download flag, and closes and drops the
        // GATT handle, so the next connect builds a new one.
        private void makeUpConnection(){

            if(fitmeterEventCallback != null){

                fitmeterEventCallback.statusOfBTManagerChanged(ConnectionStatus.DISCONNECTED);
                if(isDownLoadStarted){
                    fitmeterEventCallback.onReceiveAllFileComplete(receivedDataInfoList, false);
                }
            }

            isDownLoadStarted = false;

            Log.d(TAG,"Call BluetoothGatt Close()");
            mBluetoothGatt.close();
            mBluetoothGatt = null;

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState)
        {
            Log.e(TAG, "onConnectionStateChange() : status - " + status + " newState - " + newState );

            // Service discovery starts only on a successful connect; a connect that reports an
            // error status goes straight to cleanup.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                if (status == BluetoothGatt.GATT_SUCCESS){

                    isConnected = true;

                    Log.i(TAG, "Connected to GATT server.");
                    Log.i(TAG, "Attempting to start service discovery:"
                            + mBluetoothGatt.discoverServices());
                }else{
                    makeUpConnection();
                }

            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                isConnected = false;

                Log.i(TAG, "Disconnected from GATT server.");

                makeUpConnection();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {

            // Each missing piece, whether service, TX, RX or a failed CCCD write, ends in
            // makeUpConnection, so a half-set-up link is never left open.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                BluetoothGattService RxService = mBluetoothGatt.getService(serviceUUID);

                if ( RxService == null )
                {
                    Log.i(TAG, "RxService disconver failed.");

                    makeUpConnection();
                    return;
                }
                TxChar = RxService.getCharacteristic(txUUID);
                if (TxChar == null )
                {
                    Log.i(TAG, "TxCharacteristic is null.");

                    makeUpConnection();
                    return;
                }
                RxChar = RxService.getCharacteristic(rxUUID);
                if(RxChar ==null)
                {
                    Log.i(TAG, "RxCharacteristic is null.");

                    makeUpConnection();
                    return ;
                }

                boolean txNoti = setTXNotification();

                if(!txNoti){
                    Log.i(TAG, "TxNoti is failed.");

                    makeUpConnection();
                    return;
                }
            }
            else
            {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                makeUpConnection();
            }


        }


        // Returns a new array holding a and then b; neither input is changed.
        public byte[] concat(byte[] a, byte[] b) {
            int aLen = a.length;
            int bLen = b.length;
            byte[] c= new byte[aLen+bLen];
            System.arraycopy(a, 0, c, 0, aLen);
            System.arraycopy(b, 0, c, aLen, bLen);
            return c;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status)
        {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onCharacteristicRead received: " + status);
            }
        }

        // Runs for every notification on TX. In file mode it appends raw bytes and moves the
        // download on. Otherwise it gathers a framed reply for a blocked request method.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);


            if (Mode_FileReceving)
            {
                if (receivedBytes == null)
                {
                    receivedBytes = characteristic.getValue();
                    readSizePerPacket += receivedBytes.length;
                }
                else
                {
                    byte[] values = characteristic.getValue();
                    receivedBytes = this.concat(receivedBytes, values);

                    readSizePerPacket += values.length;
                }

                // Adds the share of the finished files to this file's share. For example, with 4
                // files at 25 points each, currentReceiveIndex 1, and 300 of 600 bytes, the result
                // is 25 + 12.5, cast to 37.
                progressValue = (int)(progressValuePerFile * currentReceiveIndex + progressValuePerFile * receivedBytes.length / sizeToRead);


                //progress 갱신
                if(fitmeterEventCallback != null) {
                    fitmeterEventCallback.onProgressValueChanged(progressValue, 100);
                }


                // The whole-file check comes before the per-request check, so the final piece ends
                // the file instead of starting another read.
                if (receivedBytes.length == sizeToRead)
                {
                    Mode_FileReceving = false;
                    fileData = new byte[receivedBytes.length];
                    System.arraycopy(receivedBytes, 0, fileData, 0, receivedBytes.length);
                    Log.e(TAG, "Complete - 데이터 파일의 크기 " + fileData.length);

                    ReceivedDataInfo receivedDataInfo = receivedDataInfoList.get(currentReceiveIndex);
                    // Stores a copy of the file in its list entry; the list is what
                    // onReceiveAllFileComplete hands over.
                    receivedDataInfo.bytes = fileData;

                    // Compares the device index with fileReceiveEndIndex, not the list position,
                    // to find the last file.
                    if (receivedDataInfo.index == fileReceiveEndIndex)
                    {
                        disconnect();
                        isDownLoadStarted = false;
                        fitmeterEventCallback.onReceiveAllFileComplete(receivedDataInfoList,true);

                    }
                    else
                    {
                        //다음 파일을 받도록 한다.
                        currentReceiveIndex++;
                        Thread receiveFilethread = new Thread(receiveFileThread);
                        receiveFilethread.start();
                    }
                }
                else if (readSizePerPacket == sizePerpacketToRead)
                {
                    // The next read request runs on its own thread rather than inside the GATT
                    // callback; its size is capped at 512 bytes, as in sendGetFileData.
                    Thread receiveChInfothread = new Thread(new Runnable()
                    {
                        public void run()
                        {

                            int i = 0;
                            if (receivedBytes != null)
                            {
                                i = receivedBytes.length;
                            }
                            i = sizeToRead - i;
                            if (i > 512)
                                i = 512;
                            sizePerpacketToRead = i;
                            readSizePerPacket = 0;


                            ReceivedDataInfo receivedDataInfo = receivedDataInfoList.get(currentReceiveIndex);
                            sendGetFileData(receivedDataInfo);
                        }
                    });

                    receiveChInfothread.start();
                }
            }
            else
            {

                byte[] values = characteristic.getValue();
                if (receivedBytes == null)
                {

                    // With an empty buffer, a fragment that lacks the start marker is dropped, so
                    // stray notifications cannot begin a reply.
                    if (values[0] != PC_COMM_START)
                    {
                        return;
                    }

                    receivedBytes = values;
                }
                else
                {
                    receivedBytes = this.concat(receivedBytes, values);
                }

                // Checked after every fragment; a reply split over several notifications is
                // flagged only when the buffer finally ends with PC_COMM_END.
                if (receivedBytes[receivedBytes.length - 1] != PC_COMM_END)
                {
                    ResponseReceived = false;
                }
                else
                {
                    ResponseReceived = true;
                }
            }


        }//end of onCharacteristicChanged()


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if(status == BluetoothGatt.GATT_SUCCESS){
                // Only the CCCD write counts as the last setup step; only at that point is the
                // link usable for requests and reported as CONNECTED.
                if(descriptor.getUuid().equals(CCCD)){
                    Log.i(TAG, "Connection Success.");

                    isConnected = true;

                    if(fitmeterEventCallback != null){

                        fitmeterEventCallback.statusOfBTManagerChanged(ConnectionStatus.CONNECTED);
                    }
                }
            }else{
                Log.w(TAG, "onCharacteristicRead received: " + status);
            }
        }
    };


    /**********************************************************************************************
     * Bluetooth 장치 상태 변경을 위한 브로드 캐스트 리시버
     **********************************************************************************************/
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){

                int btstate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,  BluetoothAdapter.ERROR);

                switch(btstate){
                    case BluetoothAdapter.STATE_ON:

                        if (fitmeterEventCallback != null){
                            fitmeterEventCallback.statusOfBTManagerChanged(ConnectionStatus.POWERON);
                        }

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:

                        if(fitmeterEventCallback != null){
                            fitmeterEventCallback.statusOfBTManagerChanged(ConnectionStatus.POWERDOWN);
                        }

                        break;
                }
            }
        }
    };


    /**
     * The receiver gets adapter events only between this call and unRegisterBTReceiver, which must
     * be given the same receiver registration's context.
     */
    public void registerBTReceiver(Context context){
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, bluetoothFilter);
    }

    public void unRegisterBTReceiver(Context context){
        context.unregisterReceiver(mReceiver);
    }

}
