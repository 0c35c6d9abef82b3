package com.dormeto.donga.firmware;

import android.app.Activity;

import com.dormeto.donga.FirmwareUpdateActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic's DFU service for this app; its notification opens FirmwareUpdateActivity.
 */
public class DfuService extends DfuBaseService {

    /**
     * A class, not an instance: the library builds the notification's intent from it.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return FirmwareUpdateActivity.class;
    }
}
