// Stand-in for FastBle's BleManager: no radio; a scan finds the devices a run or test registered (it ends after 10 s), and their notifications are what it delivers. Callbacks come on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();
    /** FastBle's default scan timeout. */
    public static final long SCAN_TIMEOUT_MILLIS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BleDevice> devices = new LinkedHashMap<>();
    private final Set<String> connected = new HashSet<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private boolean bluetoothEnabled = true;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }

    public boolean isSupportBle() {
        return true;
    }

    public boolean isBlueEnable() {
        return bluetoothEnabled;
    }

    public void enableBluetooth() {
        bluetoothEnabled = true;
    }

    /** Run/test hook: a device in range, found by the next scan. */
    public synchronized void registerDevice(String name, String mac) {
        devices.put(mac, new BleDevice(name, mac));
    }

    /** Run/test hook: the device sends these bytes to the notify callback registered for it. */
    public synchronized void deliverNotification(String mac, final byte[] data) {
        final BleNotifyCallback callback = notifyCallbacks.get(mac);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCharacteristicChanged(data);
                }
            });
        }
    }

    /** Scans, finding the registered devices; like FastBle the scan ends after its timeout. */
    public synchronized void scan(final BleScanCallback callback) {
        final List<BleDevice> found = new ArrayList<>(devices.values());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
                for (BleDevice device : found) {
                    callback.onScanning(device);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(found);
            }
        }, SCAN_TIMEOUT_MILLIS);
    }

    /** Connects when the device is registered; fails otherwise. */
    public synchronized void connect(final BleDevice device, final BleGattCallback callback) {
        final boolean inRange = devices.containsKey(device.getMac());
        if (inRange) {
            connected.add(device.getMac());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                if (inRange) {
                    callback.onConnectSuccess(device, null, 0);
                } else {
                    callback.onConnectFail(device, new BleException("device not found"));
                }
            }
        });
    }

    public synchronized boolean isConnected(BleDevice device) {
        return connected.contains(device.getMac());
    }

    /** Subscribes to the device's notifications (one callback per device). */
    public synchronized void notify(BleDevice device, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        final boolean ok = connected.contains(device.getMac());
        if (ok) {
            notifyCallbacks.put(device.getMac(), callback);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onNotifySuccess();
                } else {
                    callback.onNotifyFailure(new BleException("device not connected"));
                }
            }
        });
    }
}
