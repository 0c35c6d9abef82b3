/*
 * Tests BTManager against a simulated band attached at a fixed address. Before each test it
 * connects and waits until the status callback reports CONNECTED, and afterwards it releases the
 * manager and closes the band. The tests send requests through the manager and check the parsed
 * replies. They include a reply spread over several packets, a stray fragment before a reply and a
 * band that never answers.
 */
package com.dormeto.donga.btmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Response;
import com.dormeto.stubs.FitmeterBand;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BTManagerTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:02";

    private FitmeterBand band;
    private BTManager manager;
    /**
     * Written from the manager's callback thread and polled by the test thread, so it is volatile.
     */
    private volatile boolean connected;

    @Before
    public void connect() throws InterruptedException {
        band = FitmeterBand.attach(ADDRESS);
        manager = new BTManager(RuntimeEnvironment.getApplication(), new FitmeterEventCallback() {
            @Override
            public void onProgressValueChanged(int progress, int max) {
            }

            @Override
            public void statusOfBTManagerChanged(ConnectionStatus status) {
                connected = status == ConnectionStatus.CONNECTED;
            }

            @Override
            public void onReceiveAllFileComplete(List<ReceivedDataInfo> receiveDataArray, boolean isEnd) {
            }

            @Override
            public void receiveCompleted(int fileNumber, int index, byte[] data) {
            }
        });
        manager.connectFitmeter(ADDRESS);
        // Polls every 10 ms for up to 500 rounds, about five seconds, before the assertion fails.
        for (int i = 0; i < 500 && !connected; i++) Thread.sleep(10);
        assertTrue(connected);
    }

    @After
    public void close() {
        manager.release();
        band.close();
    }

    @Test
    public void systemInfoIsSetAndReadBackOverSeveralPackets() {
        // Sets wearing position 2 and reads it back in the system info, whose reply spans several
        // packets.
        assertTrue(manager.setWeringLocation(2));
        SystemInfo_Response systemInfo = manager.getSystemInfo();
        assertEquals(2, systemInfo.getSystemInfo().getWearingPosition());
        assertEquals(16, systemInfo.getMinorVersion());
    }

    @Test
    public void aStrayNotificationBeforeAFrameIsDropped() {
        // The battery is set as in the screen tests, where it reads back as 50.
        band.setBattery(3, 90);
        // The tail of an earlier reply: without the start marker, it must not end a frame.
        band.strayBeforeNextReply(new byte[]{0x03, (byte) 0xFA});
        assertEquals(50, manager.readBatteryRate());
    }

    @Test
    public void noReplyEndsInTheTimeoutsResult() {
        // A silent band must make the LED request return false once the manager's wait runs out.
        band.setSilent(true);
        assertFalse(manager.turnonled(BTManager.LED_COLOR_RED));
    }
}
