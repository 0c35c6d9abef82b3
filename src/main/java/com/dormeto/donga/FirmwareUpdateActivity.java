/*
 * Finds one device in DFU mode and starts a firmware update on it through DfuService, showing
 * progress in a dialog. If the launching intent carries an address under EXTRAS_DFU_ADDRESS, the
 * update starts at once; otherwise a ten-second BLE scan collects devices with one of two fixed
 * names, and only a single match becomes the target. startDownLoad packs the target and a fixed
 * zip path into a service intent. The service reports back through the progress and log listeners,
 * registered in onResume and removed in onPause. The scan callback, the delayed stop task and the
 * listeners share foundedDeviceList, the target fields and mProgressDialog.
 */
package com.dormeto.donga;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeto.donga.firmware.DfuService;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuLogListener;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FirmwareUpdateActivity extends Activity {

    /**
     * Intent extra keys a caller uses to name the target device; without the address the activity
     * scans instead.
     */
    public static final String EXTRAS_DFU_ADDRESS = "DFU_ADDRESS";
    public static final String EXTRAS_DFU_NAME = "DFU_NAME";

    private static final String TAG = FirmwareUpdateActivity.class.getSimpleName();

    /**
     * Milliseconds, as passed to postDelayed: 10000 stops the scan after ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    private BluetoothAdapter mBluetoothAdapter;

    private int mFileTypeTmp;

    private String mDeviceAddress = null;
    private String mDeviceName = null;

    private TextView tvDeviceName = null;
    private TextView tvDeviceAddress = null;

    private Handler mHandler = null;
    /**
     * Devices seen in the current scan; cleared by each startScan and read once by the delayed
     * stop task to choose between none, one and several.
     */
    private List<BluetoothDevice> foundedDeviceList = new ArrayList<BluetoothDevice>();
    /**
     * Shared by the search and download dialogs; each show replaces it and dismissDialog sets it
     * to null, which is why every listener callback checks for null first.
     */
    private ProgressDialog mProgressDialog = null;

    private int mFileType;
    private String mFilePath;
    private Uri mFileStreamUri;
    private String mInitFilePath;
    private Uri mInitFileStreamUri;

    /**
     * Keeps only devices named one of two DFU names. Unnamed devices are dropped first, since
     * getName().equals would otherwise throw NullPointerException. Scan callbacks repeat for the
     * same device, and contains uses BluetoothDevice equality by address, so each device is stored
     * once.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback(){
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    if(device == null) return;
                    if(device.getName() == null) return;

                    if(device.getName().equals("Dfu11X4") || device.getName().equals("DfuTarg")){

                        if(foundedDeviceList.contains(device) == false){
                            Log.e(TAG,"DFU 기기 주소 : " + device.getName());
                            foundedDeviceList.add(device);
                        }
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        //화면 켜짐 유지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created on the main thread in onCreate, so the scan stop task runs there; onDestroy
        // clears it.
        mHandler = new Handler();

        //어댑터 초기화
        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();

        tvDeviceAddress = (TextView)findViewById(R.id.tv_dfu_deviceaddress);
        tvDeviceName = (TextView)findViewById(R.id.tv_dfu_devicename);

        final Intent intent = getIntent();
        mDeviceAddress = intent.getStringExtra(EXTRAS_DFU_ADDRESS);
        mDeviceName = intent.getStringExtra(EXTRAS_DFU_NAME);

        // The update source is fixed: a zip file path with no URI and no init file or init URI.
        mFileType = DfuService.TYPE_AUTO;
        mFilePath = "firmwareupdate.zip";
        mFileStreamUri = null;
        mInitFilePath = null;
        mInitFileStreamUri = null;

        // A passed-in address skips scanning and starts the update immediately; otherwise the scan
        // result decides later.
        if(mDeviceAddress == null){
            startScan();
        }else {
            this.updateDeviceInfo();
            this.startDownLoad();
        }
    }

    /**
     * Public wrapper taking a View so a view can trigger a fresh scan, which discards earlier
     * results.
     */
    public void startScanDFUDevice(View view){
        this.startScan();
    }

    private void startScan(){
        //멤버 초기화
        foundedDeviceList.clear();

        //스캔 시작
        mBluetoothAdapter.startLeScan(mLeScanCallback);

        //스캔중이라고 화면 표시
        showSearchProgressDialog("펌웨어 업데이트", "기기를 찾는 중입니다.");

        //SCAN_PERIOD 후에 스캔을 중지.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);

                // The update needs exactly one match: with none or two or more the user gets a
                // toast and must scan again; with one, its address and name become the target and
                // the update starts.
                if(foundedDeviceList.size() == 0){
                    dismissDialog();
                    showToast("펌웨어 업데이트할 기기를 찾지 못했습니다.");
                }
                else if(foundedDeviceList.size() == 1){
                    dismissDialog();
                    mDeviceAddress = foundedDeviceList.get(0).getAddress();
                    mDeviceName = foundedDeviceList.get(0).getName();

                    updateDeviceInfo();
                    startDownLoad();
                }else{
                    dismissDialog();
                    showToast("펌웨어 업데이트할 기기가 2개 이상입니다.");
                }
            }
        }, SCAN_PERIOD);
    }

    /**
     * Called before each automatic startDownLoad so the screen names the device being updated.
     */
    private void updateDeviceInfo(){
        tvDeviceName.setText(mDeviceName);
        tvDeviceAddress.setText(mDeviceAddress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners receive DfuService events only between onResume and onPause, so events
        // sent while the screen is paused never reach the dialog.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        DfuServiceListenerHelper.registerLogListener(this,mDfuLogListener);
    }

    /**
     * A scan still running when the screen goes away is stopped, and its timer with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on this handler, including the scan stop
        // task, so it cannot start an update after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        DfuServiceListenerHelper.unregisterLogListener(this, mDfuLogListener);
    }

    /**
     * Public wrapper taking a View, so a view can retry the update with the current target.
     */
    public void startDownLoad(View view){
        this.startDownLoad();
    }

    private void startDownLoad(){
        // With no target (the scan found none or several) nothing is sent to the service.
        if(mDeviceAddress == null){
            showToast("펌웨어 업데이트할 기기가 없습니다.");
        }else{

            showDownloadProgressDialog();

            // The service receives its inputs only through these extras.
            Intent mServiceIntent = new Intent(this, DfuService.class);
            mServiceIntent.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
            mServiceIntent.putExtra(DfuService.EXTRA_DEVICE_NAME, mDeviceName);
            // mFileType is always TYPE_AUTO here, so the MIME type sent is always application/zip.
            mServiceIntent.putExtra(DfuService.EXTRA_FILE_MIME_TYPE, mFileType == DfuService.TYPE_AUTO ? DfuService.MIME_TYPE_ZIP : DfuService.MIME_TYPE_OCTET_STREAM);
            // The file type extra is always TYPE_AUTO, taken directly rather than from mFileType.
            mServiceIntent.putExtra(DfuService.EXTRA_FILE_TYPE, DfuService.TYPE_AUTO);
            mServiceIntent.putExtra(DfuService.EXTRA_FILE_PATH, mFilePath);
            mServiceIntent.putExtra(DfuService.EXTRA_FILE_URI, mFileStreamUri);
            mServiceIntent.putExtra(DfuService.EXTRA_INIT_FILE_PATH, mInitFilePath);
            mServiceIntent.putExtra(DfuService.EXTRA_INIT_FILE_URI, mInitFileStreamUri);
            startService(mServiceIntent);

        }
    }

    /**
     * Posts to the UI thread so it can be called from the scan stop task or the listener
     * callbacks.
     */
    private void showToast(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FirmwareUpdateActivity.this,message,Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showDownloadProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new determinate dialog from 0 to 100 on each start; it cannot be cancelled, so
                // the user cannot close it while the update runs.
                mProgressDialog = new ProgressDialog(FirmwareUpdateActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setTitle("펌웨어 업데이트");
                mProgressDialog.setMessage("펌웨어 업데이트 중입니다.");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMax(100);
                mProgressDialog.show();
            }
        });

    }

    private void showSearchProgressDialog(final String title, final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The true argument makes it an indeterminate spinner with no percentage.
                mProgressDialog = ProgressDialog.show(FirmwareUpdateActivity.this, title, message,true);
            }
        });
    }

    private void dismissDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a showing dialog and clears the field, so a second call finds
                // null and does nothing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * Progress reaches the download dialog only while it exists; any other progress state before
     * onProgressChanged is shown as indeterminate.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);

        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // The percent goes straight into setProgress against the maximum of 100 set when the
            // dialog was built: a report of 42 shows 42 of 100.
            if (mProgressDialog != null) {
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(percent);
            }

        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
        }

        // On success the activity also closes with finish; abort and error leave it open so
        // startDownLoad can be called again.
        @Override
        public void onDfuCompleted(final String deviceAddress) {
            //업데이트 완료되었다고 토스트 띄워주고 닫기
            dismissDialog();

            showToast("펌웨어 업데이트가 성공하였습니다.");
            finish();
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            //업데이트 중단되었다고 토스트 띄워주기
            dismissDialog();
            showToast("펌웨어 업데이트가 중단되었습니다.");
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            //error 가 발생하였다고 토스트 메시지 띄워주기.
            dismissDialog();
            showToast("펌웨어 업데이트 하는 도중에 에러가 발생하였습니다.");
        }
    };

    /**
     * Every library log message is written at debug level, whatever its level argument.
     */
    private final DfuLogListener mDfuLogListener = new DfuLogListener() {
        @Override
        public void onLogEvent(final String deviceAddress, final int level, final String message) {
            Log.d(TAG,message);
        }
    };
}
