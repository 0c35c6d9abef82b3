/*
 * Robolectric tests of the firmware update path. The control screen's button puts the band in boot
 * mode and hands over to the firmware update screen. That screen either gets a device address in
 * its intent and starts the DFU service at once, or runs a BLE scan for devices named DfuTarg.
 * Scan timeouts are reached by advancing the main looper's clock ten seconds. Progress, completion
 * and error reach the screen as local broadcasts in the DFU library's format, which the helpers
 * build.
 */
package com.dormeto.donga;

import static com.dormeto.donga.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dormeto.donga.firmware.DfuService;

import java.time.Duration;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theButtonPutsTheBandInBootModeAndStartsDfuServiceForIt() throws Exception {
        DeviceControlActivity control = app.startConnected();
        control.findViewById(R.id.btn_firmwareupdate).performClick();
        assertTrue(app.band.inBootMode());
        assertTrue(control.isFinishing());

        // The control screen finishes and hands over by starting the firmware update screen, whose
        // intent is reused to build it.
        Intent next = shadowOf(control).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(FirmwareUpdateActivity.class, next).setup();
        // A real-time pause before the looper clock is advanced for the scan.
        Thread.sleep(400);
        scanTenSeconds();

        // The band in boot mode is expected to be found by the scan under its own address, with
        // the name and zip path passed to the service.
        Intent service = startedService();
        assertEquals(app.band.address(), service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals("DfuTarg", service.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        assertEquals("firmwareupdate.zip", service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }

    @Test
    public void noTargetAndTwoTargetsEndInTheirToasts() {
        FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
        scanTenSeconds();
        assertEquals("펌웨어 업데이트할 기기를 찾지 못했습니다.", AppHarness.lastToast());

        // Restarts the scan on the same screen, then feeds two devices named DfuTarg to every
        // registered LE callback, as a scan would.
        activity.startScanDFUDevice(null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (String address : new String[]{"C0:FF:EE:00:00:0A", "C0:FF:EE:00:00:0B"}) {
            BluetoothDevice target = adapter.getRemoteDevice(address);
            shadowOf(target).setName("DfuTarg");
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                callback.onLeScan(target, -50, new byte[0]);
            }
        }
        scanTenSeconds();
        assertEquals("펌웨어 업데이트할 기기가 2개 이상입니다.", AppHarness.lastToast());
        // With two targets no service may start.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void anAddressInTheIntentStartsAtOnce() {
        withAddress();
        assertEquals(AppHarness.ADDRESS, startedService().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void theRunningServicesErrorReachesTheToast() {
        FirmwareUpdateActivity activity = withAddress();
        // Runs the DFU service on the intent the screen started. With nothing to update, it ends
        // in the error broadcast that the screen turns into a toast.
        Robolectric.buildService(DfuService.class, startedService()).create().startCommand(0, 1);
        waitUntil(() -> "펌웨어 업데이트 하는 도중에 에러가 발생하였습니다.".equals(AppHarness.lastToast()));

        // The error closed the dialog; a progress event after it finds none.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(progress(DfuBaseService.PROGRESS_DISCONNECTING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closingTheScreenDuringTheScanStopsIt() {
        // Destroying the screen mid-scan must remove its LE callbacks. Advancing past the timeout
        // must then produce no toast at all.
        Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        scanTenSeconds();
        assertEquals(null, AppHarness.lastToast());
    }

    @Test
    public void progressMovesTheDialogAndCompletionClosesTheScreen() {
        FirmwareUpdateActivity activity = withAddress();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // 42 is an ordinary percentage, which the open progress dialog must show.
        broadcasts.sendBroadcast(progress(42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        // The completed code must close the screen and toast success.
        broadcasts.sendBroadcast(progress(DfuBaseService.PROGRESS_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("펌웨어 업데이트가 성공하였습니다.", AppHarness.lastToast());
    }

    /**
     * Builds the screen with an address and name in its intent, so it skips the scan and starts
     * the service at once.
     */
    private FirmwareUpdateActivity withAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class)
                .putExtra(FirmwareUpdateActivity.EXTRAS_DFU_ADDRESS, AppHarness.ADDRESS)
                .putExtra(FirmwareUpdateActivity.EXTRAS_DFU_NAME, "DfuTarg");
        return Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup().get();
    }

    /**
     * Builds a progress broadcast for the harness address; the percent may also be one of the DFU
     * library's special progress codes.
     */
    private static Intent progress(int percent) {
        return new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, percent)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, AppHarness.ADDRESS);
    }

    /**
     * Takes the next started service from the application and fails unless it is the DFU service.
     */
    private static Intent startedService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    /**
     * Advancing the main looper ten seconds runs anything posted with a delay up to then, such as
     * a scan timeout.
     */
    private static void scanTenSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
