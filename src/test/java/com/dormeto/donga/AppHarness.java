/*
 * Joins a stub server, a stub band and a Robolectric-built DeviceControlActivity for the tests.
 * The constructor starts the server, points HttpApi at it and attaches the band at ADDRESS. start
 * or startConnected then launches the activity, and close tears everything down. HttpApi answers
 * by posting to the main looper, so tests must call waitUntil, which idles that looper, before
 * they can see any server result.
 */
package com.dormeto.donga;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dormeto.donga.api.HttpApi;
import com.dormeto.stubs.AppServer;
import com.dormeto.stubs.FitmeterBand;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app, its server and its band, joined as the tests use them. */
class AppHarness {

    static final String ADDRESS = "C0:FF:EE:00:00:01";
    static final String KNOWN_SERIAL = "FM0001";

    final AppServer server;
    final FitmeterBand band;
    ActivityController<DeviceControlActivity> controller;

    AppHarness() throws Exception {
        server = new AppServer();
        HttpApi.setServerUrl(server.url());
        band = FitmeterBand.attach(ADDRESS);
    }

    DeviceControlActivity start(String serial) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS, ADDRESS)
                .putExtra(DeviceControlActivity.EXTRAS_DEVICE_SERIAL_NUMBER, serial)
                .putExtra(DeviceControlActivity.EXTRAS_USERINFO_NAME, "tester")
                .putExtra(DeviceControlActivity.EXTRAS_USERINFO_ID, "u1001");
        intent.setClassName("com.dormeto.donga", DeviceControlActivity.class.getName());
        // setup runs the activity through create, start and resume, so the activity is visible
        // when it is returned.
        controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        return controller.get();
    }

    /** Starts with the known serial and waits for the band's clock and battery on screen. */
    DeviceControlActivity startConnected() {
        DeviceControlActivity activity = start(KNOWN_SERIAL);
        waitUntil(() -> !text(activity, R.id.tv_devicebattery).isEmpty());
        return activity;
    }

    static String text(DeviceControlActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls for up to 20 seconds. Each pass idles the main looper so runnables posted from worker
     * threads, such as HttpApi callbacks, run before the condition is checked. The 10 ms sleep
     * gives those threads time to progress, and on timeout the test fails.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked because BooleanSupplier-driven polling cannot declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    void close() {
        // controller is null when start was never called, so only the activity teardown is
        // skipped; the server and band are still closed.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        band.close();
    }
}
