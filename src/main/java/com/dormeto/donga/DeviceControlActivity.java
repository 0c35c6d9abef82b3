/*
 * Screen that links one fitness meter, found by Bluetooth address, to a user profile fetched from
 * a server by the device serial number, and then lets that user sync the device clock, download
 * activity files, analyse them and upload the results. Start-up runs in a fixed order: the intent
 * extras are read, the screen is wired and the program table is built, then user info is fetched,
 * and only after that response does the first Bluetooth connect start. BTManager reports back
 * through fitmeterEventCallback, which turns the buttons on or off, resumes broken downloads by
 * reconnecting, and hands finished files to parseData and then to the batched upload loop. Work
 * that blocks on the device runs on plain threads, and every dialog, toast and view change is
 * posted back with runOnUiThread.
 */
package com.dormeto.donga;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeto.donga.api.HttpApi;
import com.dormeto.donga.api.HttpResponse;
import com.dormeto.donga.btmanager.BTManager;
import com.dormeto.donga.btmanager.ConnectionStatus;
import com.dormeto.donga.btmanager.FitmeterEventCallback;
import com.dormeto.donga.btmanager.ReceivedDataInfo;
import com.dormeto.donga.exception.DataParseException;
import com.dormeto.fitdotlifelib.HeaderParseException;
import com.dormeto.donga.log.Log;
import com.dormeto.donga.object.DayActivity;
import com.dormeto.donga.object.LogInfo;
import com.dormeto.donga.object.UserInfo;
import com.dormeto.donga.protocol.ActivityParser;
import com.dormeto.fitdotlifelib.protocol.object.ActivityData;
import com.dormeto.fitdotlifelib.protocol.object.TimeInfo;
import com.dormeto.donga.utils.Utils;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.ContinuousCheckPolicy;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.ContinuousExerciseInfo;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.ExerciseAnalyzer;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.ExerciseProgram;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.FatAndCarbonhydrateConsumtion;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.StrengthInputType;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.UserInfoForAnalyzer;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.WearingLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button handlers such as connect, getData and ledOn are public methods that take a View, and
 * nothing in this class registers them, so they must stay public with that signature.
 */
public class DeviceControlActivity extends Activity {

    private final static String TAG = DeviceControlActivity.class.getSimpleName();

    /**
     * Set to null in onDestroy, and that is why every worker thread checks it for null again
     * before each device call.
     */
    private BTManager mBTManager = null;

    private String mDeviceAddress;
    private String mSerialNumber;
    private String mUserName;
    private String mUserID;
    private boolean mConnected = false;
    private TextView mConnectionState;
    /**
     * Set just before startDownload and cleared once the final batch of files arrives; while it is
     * true, a CONNECTED event resumes the download instead of syncing time and battery.
     */
    private boolean isFileReceiving;
    private int mCurrentIndex = 0;

    private Button btnConnect = null;
    private Button btnDisConnect = null;
    private Button btnGetData = null;
    private Button btnInitialize = null;
    private Button btnSetCurrentTime = null;
    private Button btnFirmwareUpdate = null;
    private Button btnLedOn = null;
    private Button btnReadNumberOfFile = null;

    private TextView tvBarTitle = null;
    private TextView tvDeviceTime = null;
    private TextView tvBattery = null;

    /**
     * Filled after each normal connection or time sync, and read by onBackPressed to decide
     * whether the screen may close.
     */
    private TimeInfo mDeviceTimeInfo;

    private TextView tvUserName = null;
    private TextView tvID = null;
    private LinearLayout llUserName = null;
    private LinearLayout llUserID = null;
    /**
     * Stays null unless the server lookup returned SUCCESS and parsed; the Get Data button is only
     * enabled when it is set, because parseData indexes mProgramList with its program id.
     */
    private UserInfo mUserInfo = null;

    /**
     * Intent extra keys the launching screen must use; the device name key is not read here.
     */
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_SERIAL_NUMBER = "DEVICE_SERIAL_NUMBER";
    public static final String EXTRAS_USERINFO_NAME = "USERINFO_NAME";
    public static final String EXTRAS_USERINFO_ID = "USERINFO_ID";

    /**
     * JSON field names and status words of the user-info reply; only RESPONSE_SUCCESS is compared
     * against.
     */
    private String RESPONSE_VALUE_KEY = "responsevalue";
    private String COMMENT_KEY = "comment";
    private String RESPONSE_FAIL = "FAIL";
    private String RESPONSE_SUCCESS = "SUCCESS";

    /**
     * Indexed by UserInfo.getExerprogramId(), so the order of the adds in initExerciseProgramList
     * is the id-to-program mapping.
     */
    private List<ExerciseProgram> mProgramList = new ArrayList<>();
    /**
     * The progress, state and download dialogs all share mProgressDialog, while the connection
     * dialog has its own field, so closing one kind never closes the other.
     */
    private ProgressDialog mProgressDialog = null;
    private ProgressDialog mConnectionProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);

        // Keeps the display awake so a long download or upload is not cut off by the screen
        // turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Address and serial come from the caller, and the Bluetooth connection and the server
        // lookup depend on them; name and ID are only used for the log report.
        final Intent intent = getIntent();
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        mSerialNumber = intent.getStringExtra(EXTRAS_DEVICE_SERIAL_NUMBER);
        mUserName = intent.getStringExtra(EXTRAS_USERINFO_NAME);
        mUserID = intent.getStringExtra(EXTRAS_USERINFO_ID);

        ((TextView) findViewById(R.id.device_serialnumber)).setText(mSerialNumber);

        tvUserName = (TextView) findViewById(R.id.username);
        tvID = (TextView) findViewById(R.id.userid);
        llUserName = (LinearLayout) findViewById(R.id.ll_username);
        llUserID = (LinearLayout) findViewById(R.id.ll_userid);

        mConnectionState = (TextView) findViewById(R.id.connection_state);

        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnDisConnect = (Button) findViewById(R.id.btn_disconnect);
        btnGetData = (Button) findViewById(R.id.btn_getdata);
        btnInitialize = (Button) findViewById(R.id.btn_deletedata);
        btnSetCurrentTime = (Button) findViewById(R.id.btn_setcurrenttime);
        btnFirmwareUpdate = (Button) findViewById(R.id.btn_firmwareupdate);
        btnLedOn = (Button) findViewById(R.id.btn_ledon);
        btnReadNumberOfFile = (Button) findViewById(R.id.btn_readnumberoffile);

        tvBarTitle = (TextView) findViewById(R.id.tv_activity_control_action_bar_title);
        // A long press on the title bar is the only way to send the in-app log to the server.
        tvBarTitle.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                //로깅을 서버에 전송한다.
                sendLog();
                // Returning false leaves the long press unconsumed, so normal click handling on
                // the title still runs.
                return false;
            }
        });

        tvDeviceTime = (TextView) findViewById(R.id.tv_devicetime);
        tvBattery = (TextView) findViewById(R.id.tv_devicebattery);

        // The callback is passed in here, so every connection, progress and file event from this
        // manager goes to fitmeterEventCallback.
        mBTManager = new BTManager(this, fitmeterEventCallback);
        mBTManager.registerBTReceiver(this);

        // The program table is built before the user lookup, and the lookup's reply is what starts
        // the first Bluetooth connection, so neither data download nor analysis can start before
        // both exist.
        initExerciseProgramList();
        getUserInfo();
    }


    /**
     * Asks the server for the profile bound to mSerialNumber and updates the user rows; whatever
     * the answer, except a SUCCESS body that fails to parse, it then opens the connection dialog
     * and connects to the meter.
     */
    private void getUserInfo() {
        showStateProgressDialog("사용자 정보", "사용자 정보를 가져오는 중입니다.");
        HttpApi.getUserInfoBySerialNumber(mSerialNumber, new HttpResponse() {
            @Override
            public void onResponse(int resultCode, String response) {
                dismissDialog();
                String responseValue = null;
                String comment = null;
                JSONObject userinfoObject = null;

                Log.d(TAG, "getUserInfo() resultCode => [" + resultCode + "] " + response);
                // Only HTTP 200 bodies are parsed; any other code hides the user rows and shows
                // the internet warning.
                if (resultCode == 200) {

                    try {
                        // getString throws if a key is missing; if "responsevalue" is absent,
                        // responseValue stays null and the null branch below only hides the user
                        // rows.
                        userinfoObject = new JSONObject(response);
                        responseValue = userinfoObject.getString(RESPONSE_VALUE_KEY);
                        comment = userinfoObject.getString(COMMENT_KEY);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    // Three outcomes: SUCCESS fills the name and e-mail rows, another value shows
                    // "no user info" and hides them, and no value at all hides them quietly.
                    if (responseValue != null) {
                        if (responseValue.equals(RESPONSE_SUCCESS)) {
                            Log.d(TAG, "getUserInfo() responsevalue => [" + responseValue + "]");
                            Log.d(TAG, "getUserInfo() comment => [" + comment + "] ");
                            UserInfo userInfo = null;
                            try {
                                // UserInfo is built from the whole reply object, not a nested
                                // field, so the profile fields sit next to responsevalue and
                                // comment.
                                userInfo = new UserInfo(userinfoObject);
                            } catch (JSONException e) {
                                Log.e(TAG, "사용자 정보(JsonObject)를 파싱하는데 오류가 발생했습니다. " + e.getMessage());
                                Toast.makeText(DeviceControlActivity.this, "사용자 정보가 올바르지 않습니다.", Toast.LENGTH_LONG).show();
                            }

                            if (userInfo != null) {
                                mUserInfo = userInfo;
                                tvUserName.setText(mUserInfo.getName());
                                tvID.setText(mUserInfo.getEmail());
                            } else {
                                // A SUCCESS reply that cannot be turned into a UserInfo closes the
                                // screen, and the return skips the Bluetooth connect below.
                                finish();
                                return;
                            }
                        } else {
                            // With no profile, mUserInfo stays null, so the device still connects
                            // but the Get Data button stays disabled.
                            Toast.makeText(DeviceControlActivity.this, "사용자 정보가 없습니다.", Toast.LENGTH_LONG).show();
                            llUserName.setVisibility(View.GONE);
                            llUserID.setVisibility(View.GONE);
                        }
                    } else {
                        llUserName.setVisibility(View.GONE);
                        llUserID.setVisibility(View.GONE);
                    }
                } else {
                    // A network or server failure is handled like "no user": the rows are hidden
                    // and the meter is still connected for time, LED and delete use.
                    Toast.makeText(DeviceControlActivity.this, "서비로부터 데이터를 가져오지 못했습니다. 인터넷을 확인해 주십시오.", Toast.LENGTH_LONG).show();
                    llUserName.setVisibility(View.GONE);
                    llUserID.setVisibility(View.GONE);
                }

                // Runs for every outcome that did not finish the screen; the connection dialog is
                // closed by the CONNECTED or DISCONNECTED event.
                showConnectionProgressDialog("Fitmeter 연결", "Fitmeter와 연결시도 중입니다.");
                if (mBTManager != null) mBTManager.connectFitmeter(mDeviceAddress);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the Bluetooth receiver and releases the manager; nulling the field makes
        // worker threads still running skip their device calls.
        if (mBTManager != null) {
            mBTManager.unRegisterBTReceiver(this);
            mBTManager.release();
            mBTManager = null;
        }
    }

    /**
     * Posts to the UI thread so it can be called from Bluetooth or worker threads as well as from
     * the UI.
     */
    private void updateConnectionState(final int resourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionState.setText(resourceId);
            }
        });
    }

    private void initExerciseProgramList() {
        // The three programs share every argument except the seventh (15, 20, 30), and all use
        // StrengthInputType.STRENGTH, so achievement for them is counted in minutes rather than
        // calories.
        mProgramList.add(new ExerciseProgram("저강도 운동 프로그램", StrengthInputType.STRENGTH, 2, 3, 7, 7, 15, 60, false, false, 0, 0));
        mProgramList.add(new ExerciseProgram("중강도 운동 프로그램", StrengthInputType.STRENGTH, 2, 3, 7, 7, 20, 60, false, false, 0, 0));
        mProgramList.add(new ExerciseProgram("고강도 운동 프로그램", StrengthInputType.STRENGTH, 2, 3, 7, 7, 30, 60, false, false, 0, 0));
    }

    /**
     * Invoked by BTManager, possibly off the UI thread, so view changes in here go through
     * runOnUiThread or helpers that do.
     */
    private FitmeterEventCallback fitmeterEventCallback = new FitmeterEventCallback() {

        @Override
        public void onProgressValueChanged(int progress, int max) {
            // Only the progress value is used; the bar keeps the fixed maximum of 100 set in
            // showDownloadProgressDialog.
            setProgressDialogValue(progress);
        }

        @Override
        public void statusOfBTManagerChanged(ConnectionStatus status) {
            switch (status) {
                case POWERON:
                    Log.d(TAG, "Power On");
                    break;
                case POWERDOWN:
                    Log.d(TAG, "Power Down");
                    break;
                case CONNECTED:
                    Log.d(TAG, "CONNECTED");
                    mConnected = true;

                    // A connection that comes while a download is in progress is the reconnect
                    // started by onReceiveAllFileComplete with isEnd false, so the transfer
                    // resumes instead of a fresh time sync.
                    if (isFileReceiving) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a new thread because the manager's transfer calls block
                                // until the device answers.
                                if (mBTManager != null) mBTManager.continuousDownload();
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each plain connection writes the phone clock to the device, then
                                // reads it back, so tvDeviceTime shows the device's own value
                                // after the sync.
                                if (mBTManager != null) mBTManager.setCurrentTime();

                                if (mBTManager != null) mDeviceTimeInfo = mBTManager.getCurrentTime();

                                // -1 stands for "no reading": either the manager is gone or
                                // readBatteryRate gave -1, and then only an error is logged.
                                final int batteryRatio = mBTManager != null ? mBTManager.readBatteryRate() : -1;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDeviceTimeInfo != null) tvDeviceTime.setText(mDeviceTimeInfo.getTimeString());
                                        if (batteryRatio > -1) {
                                            tvBattery.setText(batteryRatio + "%");
                                        } else {
                                            Log.e(TAG, "배터리 이상.");
                                        }
                                    }
                                });

                                // The connection dialog closes only after time and battery have
                                // been read, so the user cannot press buttons during the sync.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e(TAG, "##################### 연결 팝업 종료");
                                        dismissConnectionProgressDialog();
                                    }
                                });
                            }
                        }).start();
                    }

                    // The buttons are updated at once, in parallel with the background time sync
                    // above.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateConnectionState(R.string.connected);

                            btnConnect.setEnabled(false);
                            btnDisConnect.setEnabled(true);
                            btnInitialize.setEnabled(true);
                            btnSetCurrentTime.setEnabled(true);
                            btnFirmwareUpdate.setEnabled(true);
                            btnLedOn.setEnabled(true);
                            btnReadNumberOfFile.setEnabled(true);

                            // Download needs a profile for the analysis, so it stays disabled when
                            // the server lookup gave no user.
                            if (mUserInfo != null) btnGetData.setEnabled(true);
                        }
                    });
                    break;

                case DISCONNECTED:
                    Log.d(TAG, "DISCONNECTED");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // A failed connect attempt also ends here, which is what closes the
                            // connection dialog when the device is not reachable.
                            dismissConnectionProgressDialog();
                            mConnected = false;
                            updateConnectionState(R.string.disconnected);

                            btnConnect.setEnabled(true);
                            btnDisConnect.setEnabled(false);
                            btnGetData.setEnabled(false);
                            btnInitialize.setEnabled(false);
                            btnSetCurrentTime.setEnabled(false);
                            btnFirmwareUpdate.setEnabled(false);
                            btnLedOn.setEnabled(false);
                            btnReadNumberOfFile.setEnabled(false);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onReceiveAllFileComplete(final List<ReceivedDataInfo> receiveDataArray, boolean isEnd) {
            // isEnd true means the transfer is over; false means it stopped part way and must be
            // resumed by reconnecting.
            if (isEnd) {
                if (receiveDataArray != null && receiveDataArray.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Order matters: the download dialog is closed, the link is dropped
                            // and the flag is cleared before the analysis dialog opens, and the
                            // posted dialog actions run in that same order.
                            dismissDialog();

                            // The device is not needed for analysis or upload, so it is
                            // disconnected first; the DISCONNECTED event then disables the
                            // buttons.
                            if (mBTManager != null) mBTManager.disconnect();

                            // Cleared after disconnect, so a later manual connect does a normal
                            // time sync instead of resuming a download.
                            isFileReceiving = false;

                            //데이터 분석
                            showStateProgressDialog("데이터 분석", "데이터를 분석하는 중입니다...");
                            //데이터 파싱
                            List<DayActivity> dayActivityList = parseData(receiveDataArray);

                            // parseData gives null when nothing could be parsed, when no record
                            // had activity data, or when any exception hit the analysis loop.
                            if (dayActivityList == null) {
                                //오류발생
                                dismissDialog();
                                displayToast("데이터 분석중에 오류가 발생하였습니다.");
                            } else {
                                // The analysis dialog is reused for the upload by changing its
                                // texts; repeatUpload or uploadData close it at the end.
                                setProgressDialogText("데이터 업로드", "데이터를 서버로 업로드하는 중입니다.");
                                uploadDataList(dayActivityList);
                            }
                        }
                    }).start();
                } else {
                    // Nothing was received: the download is over, so its dialog closes.
                    isFileReceiving = false;
                    dismissDialog();
                }
            } else {
                // Resumes a broken transfer: after a short pause it reconnects, and the CONNECTED
                // case sees isFileReceiving still true and calls continuousDownload.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 500 ms pause runs on this worker thread, before the reconnect is
                            // started.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bar shows "busy" while reconnecting; the next
                                // onProgressValueChanged turns it back to a determinate bar.
                                if (mProgressDialog != null) mProgressDialog.setIndeterminate(true);
                            }
                        });
                        if (mBTManager != null) {
                            // The same address is used, so the resumed download comes from the
                            // same meter.
                            mBTManager.connectFitmeter(mDeviceAddress);
                        }
                    }
                }).start();
            }
        }

        @Override
        public void receiveCompleted(int fileNumber, int index, byte[] data) {

        }

    };

    /**
     * Turns raw device files into one DayActivity per calendar date. All files go into one
     * ActivityParser first; then each parsed ActivityData record is rebinned to 60-second slots,
     * scored with the user's exercise program, and merged with any earlier record of the same
     * date. Files that fail to parse are logged and skipped, but any exception in the analysis
     * loop makes the whole result null.
     */
    private List<DayActivity> parseData(final List<ReceivedDataInfo> rawDataList) {

        List<DayActivity> dayActivityList = null;

        // An empty list returns null, the same value the caller treats as an analysis error.
        if (rawDataList.isEmpty()) {
            //기기에 데이터가 없습니다.
            Log.d(TAG, "기기에 데이터가 없습니다..");
            return dayActivityList;
        }

        int i = 0;
        ActivityParser activityParser = new ActivityParser();

        for (i = 0; i < rawDataList.size(); i++) {
            try {
                ReceivedDataInfo receivedDataInfo = rawDataList.get(i);
                // Entries without bytes are skipped; each file is parsed with its own index, which
                // is later kept on the DayActivity through getRawFileIndex.
                if (receivedDataInfo.getBytes() != null) {
                    activityParser.parse(receivedDataInfo.getBytes(), receivedDataInfo.getIndex());
                }
            } catch (DataParseException e) {
                Log.e(TAG, "기기로부터 받은 데이터 분석중에 오류가 발생했습니다. Index = " + i);
                Log.e(TAG, e.getMessage());
            } catch (HeaderParseException e) {
                Log.e(TAG, "기기로부터 받은 데이터 분석중에 헤더에서 오류가 발생했습니다. Index = " + i);
                Log.e(TAG, e.getMessage());
            }
        }

        //활동 데이터 분석
        List<ActivityData> activityDataArray = activityParser.getActivityData();
        // The parser keeps records across all files, so one record here may have come from several
        // files and one file may give several records.
        if (activityDataArray.isEmpty()) {
            Log.d(TAG, "기기로부터 받은 데이터를 분석한 활동 데이터가 없습니다.");
            return dayActivityList;
        } else {

            dayActivityList = new ArrayList<>();

            // Built once from the profile and shared by every ExerciseAnalyzer made below.
            UserInfoForAnalyzer userInfoForAnalyzer = Utils.getUserInfoForAnalyzer(mUserInfo);

            try {
                int svmLength;
                int zeroCrossingLength;
                float averageMET;
                float fatBurned;
                float carbonhydrateBurned;
                double distance;

                float met;
                int calorie;
                // Every output array is in 60-second slots, whatever interval the device saved its
                // samples at.
                int dataSaveInterval = 60;

                for (i = 0; i < activityDataArray.size(); i++) {
                    ActivityData activityData = activityDataArray.get(i);

                    Log.e(TAG, "저장간격 : " + activityData.getSaveInterval());
                    Log.e(TAG, "시작 시간 : " + activityData.getStartTime().getTimeString());
                    Log.e(TAG, "제로 크로싱 갯수 : " + activityData.getZeroCrossingList().size());
                    Log.e(TAG, "SVM 갯수 : " + activityData.getSVMList().size());

                    int[] svmArray;
                    int[] zeroCrossingArray;
                    List<Integer> svmList = activityData.getSVMList();
                    List<Integer> zeroCrossingList = activityData.getZeroCrossingList();

                    int startIndex = 0;

                    // Records saved at 60 s or less are summed into 60 s slots; longer intervals
                    // are skipped by the continue below.
                    if (activityData.getSaveInterval() <= dataSaveInterval) {
                        // Number of device samples per minute slot, for example 60 / 10 = 6.
                        int repeatNumber = (int) (dataSaveInterval / activityData.getSaveInterval());

                        // Number of device intervals between midnight and the record's start. For
                        // example, a start of 08:00:20 with a 10 s interval gives 28820 / 10 =
                        // 2882.
                        int tempMetArrayIndex = (activityData.getStartTime().getHour() * 60 * 60 + activityData.getStartTime().getMinute() * 60 + activityData.getStartTime().getSecond()) / ((int)activityData.getSaveInterval());

                        svmLength = 0;

                        // A start that is not on a minute boundary means the first slot is only
                        // partly filled; with 2882 % 6 = 2 this adds one slot.
                        if (tempMetArrayIndex % repeatNumber > 0) {
                            svmLength++;
                        }

                        if (svmList.size() - svmLength % repeatNumber > 0) {
                            svmLength++;
                        }

                        // Worked case with 20 samples: 1 slot for the partial start, plus 1
                        // because 20 - 1 > 0, plus (20 - 2) / 6 = 3, so 5 slots in all.
                        svmLength += (svmList.size() - svmLength) / repeatNumber;

                        svmArray = new int[svmLength];
                        // The offset of the first sample inside its minute; with 2882 % 6 = 2,
                        // samples 0 to 3 land in slot 0, 4 to 9 in slot 1, and so on.
                        startIndex = (tempMetArrayIndex) % repeatNumber;

                        // Samples in the same minute are summed, not averaged, so a slot holds the
                        // total of up to repeatNumber samples.
                        for (int k = 0; k < svmList.size(); k++) {
                            svmArray[(k + startIndex) / repeatNumber] += svmList.get(k);
                        }

                        // Zero-crossing counts are binned exactly like the SVM values, with the
                        // same offset and length rules.
                        zeroCrossingLength = 0;

                        if (tempMetArrayIndex % repeatNumber > 0) {
                            zeroCrossingLength++;
                        }

                        if (zeroCrossingList.size() - zeroCrossingLength % repeatNumber > 0) {
                            zeroCrossingLength++;
                        }

                        zeroCrossingLength += (zeroCrossingList.size() - zeroCrossingLength) / repeatNumber;


                        zeroCrossingArray = new int[zeroCrossingLength];

                        startIndex = (tempMetArrayIndex) % repeatNumber;

                        for (int k = 0; k < zeroCrossingList.size(); k++) {
                            zeroCrossingArray[(k + startIndex) / repeatNumber] += zeroCrossingList.get(k);
                        }

                        Log.e(TAG, "저장간격 수정 후 제로 크로싱 갯수 : " + zeroCrossingArray.length);
                        Log.e(TAG, "저장간격 수정 후 SVM 갯수 : " + svmArray.length);
                    } else {
                        //저장간격이 1분보다 긴 데이터는 분석하지 않는다.
                        continue;
                    }


                    // A wearing position of 0 or 1 means WRIST; a larger value n picks the (n -
                    // 1)th WearingLocation constant.
                    WearingLocation wearingLocation = WearingLocation.WRIST;
                    if (activityData.getSystemInfoResponse().getSystemInfo().getWearingPosition() > 1)
                        wearingLocation = WearingLocation.values()[activityData.getSystemInfoResponse().getSystemInfo().getWearingPosition() - 1];
                    // getExerprogramId must be 0, 1 or 2 to index mProgramList; any other id
                    // throws here, and the catch at the end turns the whole result into null.
                    ExerciseAnalyzer exerciseAnalyzer = new ExerciseAnalyzer(mProgramList.get(mUserInfo.getExerprogramId()), userInfoForAnalyzer, wearingLocation, dataSaveInterval);

                    int todayTotalCalorie = 0;
                    float[] metArray;
                    DayActivity dayActivity = new DayActivity();
                    metArray = new float[svmArray.length];

                    dayActivity.addFileIndex(activityData.getRawFileIndex());
                    // 1440 is the number of minutes in a day; this array and tempMetArray hold one
                    // entry per minute of the record's day.
                    int[] accCountArray = new int[1440];
                    // Unlike the index above, this one divides by 60 and is the minute of the day;
                    // for 08:00:20 it is 28820 / 60 = 480.
                    int tempMetArrayIndex = (activityData.getStartTime().getHour() * 60 * 60 + activityData.getStartTime().getMinute() * 60 + activityData.getStartTime().getSecond()) / dataSaveInterval;
                    float[] tempMetArray = new float[1440];


                    for (int j = 0; j < svmArray.length; j++) {

                        calorie = exerciseAnalyzer.Calcuate_Calorie(svmArray[j]);
                        todayTotalCalorie += calorie;

                        met = exerciseAnalyzer.Calculate_METbyCaloire(calorie);
                        metArray[j] = met;

                        // Slots that would run past midnight are still kept in metArray but left
                        // out of the per-day minute array.
                        if (tempMetArrayIndex + j < tempMetArray.length) tempMetArray[tempMetArrayIndex + j] = met;
                    }


                    Log.e(TAG, "제로 크로싱 갯수 : " + zeroCrossingArray.length);

                    // -1 marks minutes with no data, so they differ from minutes with zero
                    // crossings counted as 0.
                    for (int j = 0; j < accCountArray.length; j++) {
                        accCountArray[j] = -1;
                    }

                    // Places each binned count at its minute of the day, starting at the record's
                    // start minute.
                    for (int j = 0; j < zeroCrossingArray.length; j++) {
                        if (tempMetArrayIndex + j < accCountArray.length)
                            accCountArray[tempMetArrayIndex + j] = zeroCrossingArray[j];
                    }

                    dayActivity.setZeroCrossingArray(accCountArray);

                    // Based on the record's own slots (metArray), not the 1440-minute day array.
                    int[] arrHMLTime = exerciseAnalyzer.MinutesforEachStrength(metArray);

                    dayActivity.setRawMetArray(metArray);
                    dayActivity.setStartTime(activityData.getStartTime());
                    // The summed slot calories are divided by 1000 and rounded, so a total of
                    // 45600 is stored as 46.
                    dayActivity.setCalorieByActivity((int)Math.round(todayTotalCalorie / 1000.0));
                    dayActivity.setHmlStrengthTime(arrHMLTime);
                    dayActivity.setMetArray(tempMetArray);
                    dayActivity.setDataSaveInterval(dataSaveInterval);
                    averageMET = exerciseAnalyzer.CalculateAverageMET(metArray);
                    dayActivity.setAverageMET(averageMET);

                    int todayDayOfAchieve = 0;

                    //운동 프로그램 종류에 따른 목표 달성량 (칼로리 또는 분)
                    final StrengthInputType strengthInputType = mProgramList.get(mUserInfo.getExerprogramId()).getStrengthInputType();
                    // Calorie-based programs measure the target by calories burned; all others use
                    // the length of continuous exercise in minutes.
                    if (isCalorieType(strengthInputType)) {
                        todayDayOfAchieve = dayActivity.getCalorieByActivity();
                    } else {
                        List<ContinuousExerciseInfo> exerciseInfoList;
                        // Only the first continuous stretch found is counted toward the target;
                        // the start time in milliseconds lets the analyzer place the slots in
                        // time.
                        exerciseInfoList = exerciseAnalyzer.getContinuousExercise(ContinuousCheckPolicy.Loosely_SumOverXExercise, metArray, dayActivity.getStartTime().getMilliSecond(), 10, 60, 60, 60 * 10);

                        if (exerciseInfoList.size() > 0) {
                            ContinuousExerciseInfo todayExerciseInfo = exerciseInfoList.get(0);
                            // Time span in milliseconds becomes whole minutes; 1,530,000 ms /
                            // 60000 gives 25, and the integer division drops any remainder before
                            // rounding.
                            todayDayOfAchieve = Math.round(todayExerciseInfo.getTimeSpan() / 60000L);
                        }
                    }

                    List<Float> metList = new ArrayList<>();

                    for (float metValue : tempMetArray) {
                        metList.add(metValue);
                    }

                    // Fat, carbohydrate and distance use the full 1440-minute MET array, whose
                    // unfilled minutes hold 0.
                    FatAndCarbonhydrateConsumtion fatandCarbon = exerciseAnalyzer.getFatandCarbonhydrate(metList, dataSaveInterval);
                    fatBurned = fatandCarbon.getFatBurned();
                    carbonhydrateBurned = fatandCarbon.getCarbonhydrateBurned();
                    // Static call, so it does not depend on the program or the wearing location
                    // chosen above.
                    distance = ExerciseAnalyzer.getDistanceFromMETArray_over2MET(metList, dataSaveInterval);

                    dayActivity.setFat(fatBurned);
                    dayActivity.setCarbohydrate(carbonhydrateBurned);
                    dayActivity.setDistance(distance);
                    dayActivity.setAchieveOfTarget(todayDayOfAchieve);

                    // Records that share a date are merged into the first DayActivity with that
                    // date, so the list holds one entry per date, in the order each date first
                    // appears.
                    boolean isExist = false;

                    if (dayActivityList.size() > 0) {
                        for (int j = 0; j < dayActivityList.size(); j++) {
                            DayActivity preDayActivity = dayActivityList.get(j);
                            // getActivityDate must give equal values for the same day, or one day
                            // is uploaded as several entries.
                            if (dayActivity.getActivityDate().equals(preDayActivity.getActivityDate())) {
                                preDayActivity.add(dayActivity);
                                isExist = true;
                                break;
                            }
                        }

                        if (isExist == false) {
                            dayActivityList.add(dayActivity);
                        }
                    } else {
                        dayActivityList.add(dayActivity);
                    }
                }
            }catch(Exception ex){
                Log.e(TAG,ex.getMessage());
                dayActivityList = null;
            }
        }

        return dayActivityList;
    }

    /**
     * Entry point of the upload loop: it resets the retry counter once for the whole run, then
     * starts the first batch. An empty list uploads nothing and never closes the dialog.
     */
    private void uploadDataList(List<DayActivity> dayActivityList) {
        Log.d(TAG, "업로드 날짜 데이터 크기 : " + dayActivityList.size());

        if (dayActivityList.size() > 0) {
            mRetryCount = 0;
            mAllUploadDayActivityList = dayActivityList;
            repeatUpload();
        }
    }

    /**
     * Sends the next batch of at most UPLOAD_COUNT dates from the front of
     * mAllUploadDayActivityList. Each successful batch is removed in uploadData, which calls back
     * here, so the loop ends when the list is empty; 14 dates go up as 6, 6 and 2.
     */
    private void repeatUpload() {
        //남은 데이터가 있는지 확인한다.
        if (mAllUploadDayActivityList.size() > 0) {

            Log.d(TAG, "남은 날짜 데이터 크기 : " + mAllUploadDayActivityList.size());

            int uploadDataNumber = 0;

            // Caps the batch at six dates so a single request does not carry the whole history.
            if (mAllUploadDayActivityList.size() > UPLOAD_COUNT) {
                uploadDataNumber = UPLOAD_COUNT;
            } else {
                uploadDataNumber = mAllUploadDayActivityList.size();
            }

            // The batch list is reused and refilled in place; uploadData sends it and later
            // removes the same objects from the full list.
            mUploadDayActivityList.clear();

            for (int j = 0; j < uploadDataNumber; j++) {
                mUploadDayActivityList.add(mAllUploadDayActivityList.get(j));
            }

            // Asynchronous: this returns at once, and the HTTP callback decides whether to send
            // the next batch or retry.
            uploadData();
        } else {
            //더이상 업로드 할 데이터가 없음....
            dismissDialog();
            Toast.makeText(this, "업로드를 성공하였습니다.", Toast.LENGTH_LONG).show();
        }
    }

    //한 번에 업로드하는 날짜 데이터 수
    private final int UPLOAD_COUNT = 6;
    //업로드 실패시 재 시도 횟수
    private final int UPLOAD_RETRY_COUNT = 5;
    //업로드 실패시 재시도 카운트
    private int mRetryCount = 0;
    /**
     * Dates still waiting for upload; shrinks by one batch after each accepted request.
     */
    List<DayActivity> mAllUploadDayActivityList = null;
    /**
     * The batch now in flight; the same list is resent on each retry.
     */
    List<DayActivity> mUploadDayActivityList = new ArrayList<>();
    /**
     * Posts the current batch for mUserInfo and handles the reply. Only HTTP 200 with the body
     * "true" counts as success. Any other reply is retried while mRetryCount is below
     * UPLOAD_RETRY_COUNT; the counter is shared by every batch of one run, so the whole upload has
     * at most five retries in total.
     */
    private void uploadData() {

        HttpApi.uploadDayActivity(mUserInfo, mUploadDayActivityList, new HttpResponse() {
            @Override
            public void onResponse(int resultCode, String response) {
                if (response != null) {
                    Log.d(TAG, "uploadData() resultCode => [" + resultCode + "] " + response);
                    if (resultCode == 200) {
                        // The body must be exactly "true"; any other 200 reply counts as a
                        // rejected batch.
                        if (response.equals("true")) {
                            // Removes the sent dates from the pending list by equals, then moves
                            // on to the next batch or to the success message.
                            mAllUploadDayActivityList.removeAll(mUploadDayActivityList);
                            repeatUpload();
                        } else {
                            // The retry is started before the counter is incremented; the counter
                            // is still updated before the new request's callback reads it, because
                            // that reply comes back later.
                            if (mRetryCount < UPLOAD_RETRY_COUNT) {
                                uploadData();
                                mRetryCount++;
                            } else {
                                dismissDialog();
                                Toast.makeText(DeviceControlActivity.this, "업로드를 실패하였습니다.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // A non-200 code gets the same retry budget, but its final message asks
                        // the user to check the internet connection.
                        if (mRetryCount < UPLOAD_RETRY_COUNT) {
                            uploadData();
                            mRetryCount++;
                        } else {
                            dismissDialog();
                            Toast.makeText(DeviceControlActivity.this, "사용자의 일 활동 목록을 업로드 하지 못했습니다. 인터넷 연결을 확인하여 주십시오.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A null body, for example with no reply at all, also uses the shared retry
                    // budget.
                    if (mRetryCount < UPLOAD_RETRY_COUNT) {
                        uploadData();
                        mRetryCount++;
                    } else {
                        dismissDialog();
                        Toast.makeText(DeviceControlActivity.this, "업로드를 실패하였습니다.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * True for the three calorie-based input types, which sends parseData's target check down the
     * calorie path; every other type is measured in minutes.
     */
    private boolean isCalorieType(StrengthInputType strength) {
        if (strength == StrengthInputType.CALORIE || strength == StrengthInputType.CALORIE_SUM || strength == StrengthInputType.VS_BMR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new determinate download dialog each time and stores it in the shared
     * mProgressDialog, so the progress, resume and dismiss helpers act on it.
     */
    private void showDownloadProgressDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = new ProgressDialog(DeviceControlActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setTitle("데이터 전송");
                mProgressDialog.setMessage("기기로부터 데이터를 전송받는 중입니다...");
                // Horizontal style with a range of 0 to 100, so progress values from BTManager are
                // shown on that scale.
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMax(100);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Switches the shared dialog back to determinate each time, undoing the indeterminate mode set
     * while reconnecting.
     */
    private void setProgressDialogValue(final int progressiveValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(progressiveValue);
            }
        });
    }

    /**
     * Spinner dialog stored in mProgressDialog, replacing the reference to any earlier dialog; the
     * last argument makes it indeterminate.
     */
    private void showStateProgressDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(DeviceControlActivity.this, title, message, true);
            }
        });
    }

    /**
     * Retitles the dialog in place, so analysis and upload share one dialog without closing and
     * reopening it.
     */
    private void setProgressDialogText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setTitle(title);
                mProgressDialog.setMessage(message);
            }
        });
    }

    /**
     * Posted to the UI thread, so a dismiss called just before a show from the same thread runs
     * first, as parseData's caller relies on.
     */
    private void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    if (mProgressDialog != null) {
                        // The field is cleared only when the dialog was showing; a dialog already
                        // closed keeps its reference.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                }
            }
        });
    }

    //Activity 버튼 이벤트
    public void connect(View view) {
        // Same steps as the first automatic connect after the user lookup; the result comes back
        // through statusOfBTManagerChanged.
        showConnectionProgressDialog("Fitmeter 연결", "Fitmeter와 연결시도 중입니다.");
        if (mBTManager != null) mBTManager.connectFitmeter(mDeviceAddress);
    }

    public void disConnect(View view) {
        if (mBTManager != null) mBTManager.disconnect();
    }

    public void getData(View view) {
        //프로그레스 다이얼로그 설정
        dismissDialog();
        // The old state dialog is closed first because both use mProgressDialog.
        showDownloadProgressDialog();
        //데이터 다운로드
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mBTManager != null) {
                    // The flag is set on the worker thread before startDownload, so any reconnect
                    // during the transfer resumes it.
                    isFileReceiving = true;
                    mBTManager.startDownload();
                }
            }
        }).start();
    }

    /**
     * Deleting all device files blocks, so it runs off the UI thread; the dialog and toast helpers
     * post their work back.
     */
    public void initializeData(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showStateProgressDialog("데이터 삭제", "데이터 삭제하는 중입니다...");

                Log.d(TAG, "기기 데이터 삭제");
                // With no manager the condition is false, so the success branch runs and a success
                // toast is shown even though nothing was deleted.
                if (mBTManager != null && !mBTManager.deleteAllFile()) {
                    Log.e(TAG, "기기 데이터 삭제하는 중 오류가 발생하였습니다. ");
                    displayToast("기기 데이터 삭제를 실패하였습니다.");
                    dismissDialog();
                } else {
                    dismissDialog();
                    displayToast("기기 데이터 삭제를 성공하였습니다.");
                }
            }
        }).start();
    }

    /**
     * Runs the time write and read on the calling UI thread, unlike the sync done on connect,
     * which runs on a worker.
     */
    public void setCurrentTime(View view) {

        showStateProgressDialog("시간 설정", "시간 설정하는 중입니다...");
        Log.d(TAG, "시간 설정");
        // setCurrentTime returns false when the device write fails, and only then is the failure
        // shown.
        if (mBTManager != null && !mBTManager.setCurrentTime()) {
            Log.e(TAG, "기기 시간 설정하는 중 오류가 발생하였습니다.");
            displayToast("기기 시간설정을 실패하였습니다.");
            dismissDialog();
        } else {
            // Reads the clock back after writing it, so the screen and the onBackPressed check use
            // the device's own time.
            mDeviceTimeInfo = mBTManager.getCurrentTime();
            tvDeviceTime.setText(mDeviceTimeInfo.getTimeString());

            dismissDialog();
            displayToast("기기 시간설정을 성공하였습니다.");
        }
    }

    /**
     * Wraps Toast in runOnUiThread so worker threads can show messages.
     */
    private void displayToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DeviceControlActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Puts a one-byte type in front of the payload: type 0x10 with payload {0x01, 0x02} gives
     * {0x10, 0x01, 0x02}. A null payload throws at payload.length.
     */
    public byte[] makeMessage(byte type, byte[] payload) {
        byte[] msgBytes;
        msgBytes = new byte[payload.length + 1];
        msgBytes[0] = type;
        System.arraycopy(payload, 0, msgBytes, 1, payload.length);
        return msgBytes;
    }

    private void sendLog() {
        //로그를 서버로 전송
        showStateProgressDialog("로그 전송", "로그를 전송중입니다.");
        // Kept as "0.0.0" if the package lookup fails.
        String appVersion = "0.0.0";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The buffered app log goes as the attachment; a null log is sent as the text "null".
        String sLog = Log.getLog();
        if (sLog == null) sLog = "null";
        final LogInfo logInfo = new LogInfo();
        logInfo.setAppversion(appVersion);
        logInfo.setOsversion(System.getProperty("os.version"));
        logInfo.setContent("예시 의료기관");
        logInfo.setAttachment(sLog);
        logInfo.setModel(Build.MODEL);
        logInfo.setSdkversion(Build.VERSION.SDK_INT + "");
        // Name and ID come from the launching intent, not from the server profile, so a log can be
        // sent even when the lookup failed.
        logInfo.setUsername(mUserName);
        logInfo.setEmail(mUserID);
        logInfo.setTagnum(MyApplication.TAG_NUM);

        // Any HTTP 200 counts as sent; the body is only logged.
        HttpApi.sendLog(logInfo, new HttpResponse() {
            @Override
            public void onResponse(int resultCode, String response) {
                dismissDialog();
                Log.d(TAG, "sendLog() resultCode => [" + resultCode + "] " + response);
                if (resultCode == 200) {
                    Toast.makeText(DeviceControlActivity.this, "로그를 전송하였습니다.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DeviceControlActivity.this, "로그 전송을 실패하였습니다.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Lights the LEDs for about two seconds on a worker thread so the sleep does not block the
     * screen; any exception in the sequence is swallowed.
     */
    public void ledOn(View view) {
        if (mBTManager != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mBTManager != null) {
                            // Blue and then red are requested one after the other before the
                            // single turn-off call.
                            mBTManager.turnonled(BTManager.LED_COLOR_BLUE);
                            mBTManager.turnonled(BTManager.LED_COLOR_RED);
                        }

                        try {
                            // How long the LEDs stay on before turnoffled.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (mBTManager != null) {
                            mBTManager.turnoffled();
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
        }
    }

    /**
     * Kept apart from mProgressDialog so that connection events can close it without touching a
     * download or analysis dialog.
     */
    private void showConnectionProgressDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionProgressDialog = ProgressDialog.show(DeviceControlActivity.this, title, message, true);
            }
        });
    }

    /**
     * The field is cleared only when the dialog was showing, so a repeated call does nothing.
     */
    private void dismissConnectionProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mConnectionProgressDialog != null) {
                    if (mConnectionProgressDialog.isShowing()) {
                        mConnectionProgressDialog.dismiss();
                        mConnectionProgressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Shows a spinner and then puts the device in boot mode, which closes this screen and opens
     * the firmware update screen.
     */
    public void updateFirmware(View view) {
        //bootmode로 변경한다.
        showStateProgressDialog("펌웨어 업데이트", "새로운 펌웨어로 업데이트 중입니다.");
        setBootMode();
    }

    public void readNumberOfFile(View view) {
        // Runs on the UI thread; a result needs at least two entries, read as the first and last
        // file numbers, or the failure toast is shown.
        int[] fileNumberArray = mBTManager.readNumberOfFile();

        if (fileNumberArray == null) {
            Toast.makeText(this, "파일 번호를 읽지 못하였습니다.", Toast.LENGTH_LONG).show();
        } else if (fileNumberArray.length > 1) {
            Toast.makeText(this, "시작 번호 : " + fileNumberArray[0] + " , 마지막번호 : " + fileNumberArray[1], Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "파일 번호를 읽지 못하였습니다.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the boot-mode command, waits, closes the manager, opens the firmware screen and
     * finishes this one.
     */
    private void setBootMode() {
        try {
            // The sleeps pause the calling thread for 200 ms before the command and 2000 ms after
            // it, before the link is closed.
            Thread.sleep(200);
            mBTManager.setBootMode();
            Thread.sleep(2000);
            // close is called here instead of the usual disconnect, and onDestroy still
            // unregisters and releases the manager afterwards.
            mBTManager.close();
            moveFirmwareUpdateActivity();
            finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void moveFirmwareUpdateActivity() {
        // An explicit intent with no extras; the firmware screen gets no address or serial from
        // here.
        Intent intent = new Intent();
        intent.setClass(this, FirmwareUpdateActivity.class);
        startActivity(intent);
    }

    /**
     * Turns the Bluetooth adapter off and back on, waiting each time until the adapter reports the
     * new state; it blocks the calling thread for the whole cycle.
     */
    private void BluetoothOnOff() throws InterruptedException {
        //BT Disabled
        BluetoothAdapter.getDefaultAdapter().disable();
        // Polls every 500 ms until the adapter reports it is off, with no time limit.
        while (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Thread.sleep(500);
            android.util.Log.i("BluetoothOnOff", "bt enabled !!!!!!!!!!!");
        }

        // Short pause between the off and on steps.
        Thread.sleep(500);

        //BT Enabled
        BluetoothAdapter.getDefaultAdapter().enable();
        // Polls every 500 ms until the adapter reports it is on again.
        while (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Thread.sleep(500);
            android.util.Log.i("BluetoothOnOff", "bt disable !!!!!!!!!!!");
        }
    }

    /**
     * Back only closes the screen when the device clock is unknown or within ten minutes of the
     * phone clock; otherwise the user is asked to set the time first.
     */
    @Override
    public void onBackPressed() {
        if(mDeviceTimeInfo != null){
            // 600000 ms is 10 minutes; a device clock 11 minutes off in either direction keeps the
            // screen open and shows the warning.
            long currentTime = System.currentTimeMillis();
            long deviceTime = mDeviceTimeInfo.getMilliSecond();
            //기기 시간과 현재 시간 차이가 10분을 넘는지 확인
            if(Math.abs(deviceTime - currentTime) > 600000L){
                Toast.makeText(this,"기기 시간과 현재 시간이 10분 이상 차이가 납니다.\n시간설정을 다시 하여 주십시오.",Toast.LENGTH_LONG).show();
            }else{
                DeviceControlActivity.this.finish();
            }
        }else{
            // No device time was ever read, for example if the meter never connected, so there is
            // nothing to check and the screen closes.
            DeviceControlActivity.this.finish();
        }
    }
}
