/*
 * Robolectric tests that drive the device control screen through the app harness and check what
 * the screen shows and what the simulated band ends up holding. Each test gets a fresh harness in
 * setUp, which tearDown closes. Most tests start the screen already connected and use performClick
 * on a button. They then poll with waitUntil for a toast or view text, because the band and server
 * work finishes on other threads. Some tests preset band state, such as battery, clock, files or a
 * refused time set, before starting the screen, so the screen reads that state while it connects.
 */
package com.dormeto.donga;

import static com.dormeto.donga.AppHarness.text;
import static com.dormeto.donga.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dormeto.donga.log.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Starting with a serial fills the serial field at once. The wait for a non-empty battery
     * field shows that the band was still reached and read afterwards.
     */
    @Test
    public void startShowsTheSerialNumber() {
        DeviceControlActivity activity = app.start("FM0001");
        assertEquals("FM0001", text(activity, R.id.device_serialnumber));
        waitUntil(() -> !text(activity, R.id.tv_devicebattery).isEmpty());
    }

    /**
     * The battery is set before the start so that the first read after connecting sees it. The
     * getdata button is the last thing waited for, and the remaining fields are then checked
     * without further waiting.
     */
    @Test
    public void connectingShowsTimeAndBatteryAndEnablesButtons() {
        app.band.setBattery(3, 90);
        DeviceControlActivity activity = app.startConnected();
        waitUntil(() -> activity.findViewById(R.id.btn_getdata).isEnabled());
        assertEquals("50%", text(activity, R.id.tv_devicebattery));
        assertEquals(activity.getString(R.string.connected), text(activity, R.id.connection_state));
        assertEquals("김철수", text(activity, R.id.username));
        assertFalse(activity.findViewById(R.id.btn_connect).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_ledon).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_username).getVisibility());
    }

    /**
     * Swaps the process-wide default uncaught-exception handler for one that collects every crash
     * from any thread. The finally block puts the old handler back so later tests are unaffected.
     */
    @Test
    public void closingTheScreenWhileItConnectsCrashesNoThread() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            DeviceControlActivity activity = app.start(AppHarness.KNOWN_SERIAL);
            waitUntil(() -> text(activity, R.id.connection_state).equals(activity.getString(R.string.connected)));
            // Destroys the screen right after it reports the connection. The harness is then left
            // without the destroyed screen's controller.
            app.controller.pause().stop().destroy();
            app.controller = null;
            // Gives background threads real time to run into the destroyed screen before the main
            // looper's queued tasks are run.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void disconnectDisablesTheButtons() {
        DeviceControlActivity activity = app.startConnected();
        activity.findViewById(R.id.btn_disconnect).performClick();
        waitUntil(() -> text(activity, R.id.connection_state).equals(activity.getString(R.string.disconnected)));
        assertFalse(app.band.isConnected());
        assertTrue(activity.findViewById(R.id.btn_connect).isEnabled());
        // All seven band-action buttons must be disabled once the link is down, while connect is
        // enabled again.
        for (int id : new int[]{R.id.btn_disconnect, R.id.btn_getdata, R.id.btn_deletedata, R.id.btn_setcurrenttime,
                R.id.btn_firmwareupdate, R.id.btn_ledon, R.id.btn_readnumberoffile}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void setCurrentTimePutsThePhonesTimeOnTheBand() {
        DeviceControlActivity activity = app.startConnected();
        // Puts the band three hours behind the phone. After the button the band clock must sit
        // within 5 s of the phone's time.
        app.band.setClock(System.currentTimeMillis() - 3 * 3600000L);
        activity.findViewById(R.id.btn_setcurrenttime).performClick();
        waitUntil(() -> "기기 시간설정을 성공하였습니다.".equals(AppHarness.lastToast()));
        assertTrue(Math.abs(app.band.clock() - System.currentTimeMillis()) < 5000);
        // Only the first 13 characters of the band-time string and of the on-screen text are
        // compared.
        assertEquals(new com.dormeto.fitdotlifelib.protocol.object.TimeInfo(app.band.clock()).getTimeString().substring(0, 13),
                text(activity, R.id.tv_devicetime).substring(0, 13));
    }

    @Test
    public void ledTurnsOnThenOff() {
        DeviceControlActivity activity = app.startConnected();
        activity.findViewById(R.id.btn_ledon).performClick();
        // The LED button drives the band through a sequence of three values, checked in order.
        waitUntil(() -> app.band.ledHistory().size() == 3);
        assertEquals(Arrays.asList(0xA3, 0xA1, 0xA8), app.band.ledHistory());
    }

    @Test
    public void readNumberOfFileToastsTheFirstAndLastFile() {
        // Two stored files are expected to be reported with first number 1 and last number 2.
        app.band.addFile(new byte[10]);
        app.band.addFile(new byte[10]);
        DeviceControlActivity activity = app.startConnected();
        activity.findViewById(R.id.btn_readnumberoffile).performClick();
        waitUntil(() -> "시작 번호 : 1 , 마지막번호 : 2".equals(AppHarness.lastToast()));
    }

    @Test
    public void deleteEmptiesTheBandAndThenNoFileNumberCanBeRead() {
        app.band.addFile(new byte[10]);
        DeviceControlActivity activity = app.startConnected();
        activity.findViewById(R.id.btn_deletedata).performClick();
        waitUntil(() -> "기기 데이터 삭제를 성공하였습니다.".equals(AppHarness.lastToast()));
        assertEquals(0, app.band.fileCount());

        // After the delete, reading the file numbers is expected to fail and show the failure
        // toast instead of a range.
        activity.findViewById(R.id.btn_readnumberoffile).performClick();
        waitUntil(() -> "파일 번호를 읽지 못하였습니다.".equals(AppHarness.lastToast()));
    }

    @Test
    public void bluetoothTurningOffReachesTheScreen() {
        DeviceControlActivity activity = app.startConnected();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // Runs the main looper so the broadcast reaches the screen's receiver before the log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Log.getLog().contains("Power Down"));
    }

    @Test
    public void backClosesTheScreenWhenTheBandsClockIsRight() {
        DeviceControlActivity activity = app.startConnected();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The band refuses time setting and runs 11 minutes ahead, so the offset survives the connect
     * and back is refused with the toast.
     */
    @Test
    public void backWithTheBandsClockTenMinutesOffToastsAndStays() {
        app.band.refuseSetTime(true);
        app.band.setClock(System.currentTimeMillis() + 11 * 60000L);
        DeviceControlActivity activity = app.startConnected();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("기기 시간과 현재 시간이 10분 이상 차이가 납니다.\n시간설정을 다시 하여 주십시오.", AppHarness.lastToast());
    }
}
