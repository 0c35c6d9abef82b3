package com.dormeto.donga;

import static com.dormeto.donga.AppHarness.text;
import static com.dormeto.donga.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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

    @Test
    public void startShowsTheSerialNumber() {
        DeviceControlActivity activity = app.start("FM0001");
        assertEquals("FM0001", text(activity, R.id.device_serialnumber));
    }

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
}
