package com.dormeto.donga.btmanager;

import java.util.List;

/**
 * BTManager reports connection changes and the file download through this interface. The calls
 * come from Bluetooth or worker threads, not from the main thread.
 */
public interface FitmeterEventCallback {

    /**
     * These run off the main thread, so implementations that touch views must post to it.
     */
    void onProgressValueChanged(int progress, int max);

    void statusOfBTManagerChanged(ConnectionStatus status);

    /**
     * isEnd is true when every file was read, false when the link dropped during the download.
     */
    void onReceiveAllFileComplete(List<ReceivedDataInfo> receiveDataArray, boolean isEnd);

    void receiveCompleted(int fileNumber, int index, byte[] data);
}
