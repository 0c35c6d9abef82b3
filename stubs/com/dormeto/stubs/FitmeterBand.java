/*
 * Intercepts Robolectric GATT connections to one address and offers a service with a writable rx
 * and a notifying tx characteristic, handing the app's callback on after a short delay. Each write
 * reaches the band's single daemon thread through the Link wrapper, which gathers bytes until a
 * 0xFA end byte, decodes the frame, checks its byte-sum checksum and, MOMENT_MS later, answers
 * from the band's clock, battery, files, system info and LED state in notifications of up to 20
 * bytes. Setters let a test refuse set-time, silence replies, insert a stray notification or drop
 * the link once during a file read. Writing BOOT_MODE makes it ignore new connections and report
 * itself as "DfuTarg" to LE scan callbacks every 100 ms. Work tied to a link first checks the
 * current gatt and connected flag, so replies meant for an older link are dropped.
 */
package com.dormeto.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.dormeto.fitdotlifelib.protocol.Decoder;
import com.dormeto.fitdotlifelib.protocol.Encoder;
import com.dormeto.fitdotlifelib.protocol.ProtocolUtils;
import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Request;
import com.dormeto.fitdotlifelib.protocol.object.SystemInfo_Response;
import com.dormeto.fitdotlifelib.protocol.object.TimeInfo;
import com.dormeto.fitdotlifelib.protocol.type.HeaderType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for the Fitmeter band, a device that is not rebuilt here. Attached under Robolectric to
 * one Bluetooth address, it offers the band's UART service (rx to write, tx to notify), decodes
 * each framed command written to rx and answers from its own state (clock, battery voltage, stored
 * files, system info, LED) from its own thread, a moment after the write, in notifications of at
 * most 20 bytes. File reads come back as raw bytes. The boot-mode write F5 B2 B2 F6 makes it
 * advertise as "DfuTarg" to LE scans; its DFU bootloader protocol is not rebuilt.
 */
public class FitmeterBand implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final byte[] BOOT_MODE = {(byte) 0xF5, (byte) 0xB2, (byte) 0xB2, (byte) 0xF6};
    static final long MOMENT_MS = 40;

    private final String address;
    private final BluetoothDevice device;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread band = new Thread(runnable, "FitmeterBand");
        band.setDaemon(true);
        return band;
    });

    private volatile long clockOffset = 0;
    private volatile boolean refuseSetTime = false;
    private volatile int volts = 4;
    private volatile int hundredths = 20;
    private final TreeMap<Integer, byte[]> files = new TreeMap<>();
    private int nextFileIndex = 1;
    private final SystemInfo_Response systemInfo = new SystemInfo_Response();
    private final List<Integer> ledHistory = new ArrayList<>();
    private volatile boolean bootMode = false;
    private volatile int dropAfterFileBytes = -1;
    private volatile boolean silent = false;
    private volatile byte[] strayBeforeReply = null;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private volatile boolean connected = false;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int fileBytesSent = 0;

    private FitmeterBand(String address) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Fitmeter");
        systemInfo.setMajorVersion(0);
        systemInfo.setMinorVersion(16);
        thread.scheduleWithFixedDelay(this::advertise, 100, 100, TimeUnit.MILLISECONDS);
    }

    /** Puts a band in range at this address; the phone's Bluetooth is on. */
    public static FitmeterBand attach(String address) {
        FitmeterBand band = new FitmeterBand(address);
        shadowOf(band.device).setGattConnectionInterceptor(band);
        return band;
    }

    /** Takes the band out of range: its thread stops. */
    public void close() {
        thread.shutdownNow();
    }

    /**
     * One activity file as the band stores it: data block header, system info (wearing position,
     * activity saving interval code), start time, then per interval the SVM and the zero-crossing
     * count, two bytes each, low byte first.
     */
    public static byte[] activityFile(long startMillis, int intervalCode, int wearingPosition, int[] svm, int[] zeroCrossing) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(0x02);
        out.writeBytes("FLDF".getBytes());
        out.write(0);
        out.write(16);
        SystemInfo_Request request = new SystemInfo_Request();
        request.setWearingPosition(wearingPosition);
        request.setActivitySavingInterval(intervalCode);
        SystemInfo_Response response = new SystemInfo_Response();
        response.setSystemInfo(request);
        out.writeBytes(response.getBytes());
        out.writeBytes(new TimeInfo(startMillis).getBytes());
        for (int i = 0; i < svm.length; i++) {
            out.write(svm[i] & 0xFF);
            out.write((svm[i] >> 8) & 0xFF);
            out.write(zeroCrossing[i] & 0xFF);
            out.write((zeroCrossing[i] >> 8) & 0xFF);
        }
        return out.toByteArray();
    }

    public synchronized void addFile(byte[] bytes) {
        files.put(nextFileIndex++, bytes);
    }

    public synchronized int fileCount() {
        return files.size();
    }

    public void setBattery(int volts, int hundredths) {
        this.volts = volts;
        this.hundredths = hundredths;
    }

    /** The band's clock, in milliseconds; it runs on from the last time set. */
    public long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    public void setClock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    /** A band that answers set-time with RES_FAIL and keeps its clock. */
    public void refuseSetTime(boolean refuse) {
        refuseSetTime = refuse;
    }

    public synchronized List<Integer> ledHistory() {
        return new ArrayList<>(ledHistory);
    }

    public boolean inBootMode() {
        return bootMode;
    }

    public boolean isConnected() {
        return connected;
    }

    public String address() {
        return address;
    }

    /** A band that takes commands but answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Sends these bytes as a notification of their own just before the next reply. */
    public void strayBeforeNextReply(byte[] bytes) {
        strayBeforeReply = bytes;
    }

    /** Drops the link once, after this many bytes of file data have gone out. */
    public void dropLinkAfterFileBytes(int bytes) {
        dropAfterFileBytes = bytes;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        if (bootMode) return;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(notify);

        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(newGatt, appCallback));
        thread.schedule(() -> {
            synchronized (this) {
                gatt = newGatt;
                app = appCallback;
                tx = notify;
                incoming.reset();
                fileBytesSent = 0;
                connected = true;
            }
            shadow.notifyConnection(address);
        }, MOMENT_MS, TimeUnit.MILLISECONDS);
    }

    /** The app's callback as the phone's stack calls it: link events and write receipts. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback appCallback;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback appCallback) {
            this.linkGatt = linkGatt;
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (FitmeterBand.this) {
                    if (gatt == linkGatt) connected = false;
                }
            }
            thread.schedule(() -> appCallback.onConnectionStateChange(g, status, newState), MOMENT_MS / 4, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = characteristic.getValue().clone();
            thread.execute(() -> receive(linkGatt, written));
            appCallback.onCharacteristicWrite(g, characteristic, status);
        }
    }

    private synchronized void receive(BluetoothGatt from, byte[] bytes) {
        if (from != gatt || !connected) return;
        incoming.writeBytes(bytes);
        byte[] buffer = incoming.toByteArray();
        if (Arrays.equals(buffer, BOOT_MODE)) {
            incoming.reset();
            bootMode = true;
            shadowOf(device).setName("DfuTarg");
            return;
        }
        if (buffer[buffer.length - 1] != (byte) 0xFA) return;
        incoming.reset();

        byte[] decoded = Decoder.decoding(buffer);
        if (decoded.length < 2) return;
        byte checksum = 0;
        for (int i = 0; i < decoded.length - 1; i++) checksum += decoded[i];
        if (checksum != decoded[decoded.length - 1]) return;
        byte command = decoded[0];
        byte[] args = Arrays.copyOfRange(decoded, 1, decoded.length - 1);
        thread.schedule(() -> answer(from, command, args), MOMENT_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void answer(BluetoothGatt from, byte command, byte[] args) {
        if (from != gatt || !connected || silent) return;
        int code = command & 0xFF;
        switch (command) {
            case HeaderType.REQ_SET_TIMEINFO:
                if (refuseSetTime) {
                    reply(HeaderType.RES_FAIL);
                } else {
                    setClock(new TimeInfo(args).getMilliSecond());
                    reply(HeaderType.RES_SUCCESS);
                }
                break;
            case HeaderType.REQ_GET_TIMEINFO:
                reply(HeaderType.RES_TIMEINFO, new TimeInfo(clock()).getBytes());
                break;
            case HeaderType.REQ_GET_BATTERY:
                reply(HeaderType.RES_BATTERY, (byte) volts, (byte) hundredths);
                break;
            case HeaderType.REQ_GET_SYSTEMINFO:
                reply(HeaderType.RES_SYSTEMINFO, systemInfo.getBytes());
                break;
            case HeaderType.REQ_SET_SYSTEMINFO:
                systemInfo.setSystemInfo(new SystemInfo_Request(args));
                reply(HeaderType.RES_SUCCESS);
                break;
            case HeaderType.REQ_NUMBER_OF_FILE:
                int first = files.isEmpty() ? nextFileIndex : files.firstKey();
                reply(HeaderType.RES_NUMBER_OF_FILE, concat(ProtocolUtils.IntToByteArray(first),
                        ProtocolUtils.IntToByteArray(nextFileIndex - 1)));
                break;
            case HeaderType.REQ_FILE_INFO:
                byte[] file = files.get(ProtocolUtils.ByteArrayToInt(args));
                reply(HeaderType.RES_FILE_INFO, ProtocolUtils.IntToByteArray(file == null ? 0 : file.length));
                break;
            case HeaderType.REQ_FILE_READ:
                sendFileRange(Arrays.copyOfRange(args, 0, 4), Arrays.copyOfRange(args, 4, 8), Arrays.copyOfRange(args, 8, 10));
                break;
            case HeaderType.REQ_DELETE_ALL_FILE:
                files.clear();
                reply(HeaderType.RES_DELETE_STATUS, HeaderType.RES_SUCCESS);
                break;
            default:
                if (code >= 0xA1 && code <= 0xA8) {
                    ledHistory.add(code);
                    reply(HeaderType.RES_SUCCESS);
                } else {
                    reply(HeaderType.RES_FAIL);
                }
        }
    }

    private void sendFileRange(byte[] index, byte[] offset, byte[] length) {
        byte[] file = files.get(ProtocolUtils.ByteArrayToInt(index));
        if (file == null) return;
        int from = ProtocolUtils.ByteArrayToInt(offset);
        int to = Math.min(file.length, from + ProtocolUtils.ByteArrayToInt(length));
        for (int i = from; i < to && connected; i += 20) {
            byte[] chunk = Arrays.copyOfRange(file, i, Math.min(to, i + 20));
            if (dropAfterFileBytes >= 0 && fileBytesSent + chunk.length > dropAfterFileBytes) {
                dropAfterFileBytes = -1;
                dropLink();
                return;
            }
            notify(chunk);
            fileBytesSent += chunk.length;
        }
    }

    private void dropLink() {
        connected = false;
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void reply(byte code, byte... data) {
        if (strayBeforeReply != null) {
            notify(strayBeforeReply);
            strayBeforeReply = null;
        }
        byte[] frame = Encoder.encoding(code, data);
        for (int i = 0; i < frame.length && connected; i += 20) {
            notify(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    private void notify(byte[] chunk) {
        tx.setValue(chunk);
        app.onCharacteristicChanged(gatt, tx, chunk);
    }

    private void advertise() {
        if (!bootMode) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
