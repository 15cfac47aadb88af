/*
 * Process-wide wrapper around the FastBle library's BleManager. It scans, connects, records which
 * connected device is the white-cell meter and which the lipid meter, subscribes to their notify
 * characteristic and forwards events to registered listeners. Every outgoing event goes through
 * dispatch as an ApiResult carrying a MessageCodes value. The library is initialized once in the
 * private constructor, which getInstance runs on first use. Device slots are filled in
 * onConnectSuccess and cleared in onDisConnected.
 */
package com.gartador.doctor.app.ble;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.MessageCodes;
import com.gartador.doctor.common.ApiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * description：蓝牙管理：扫描、连接白细胞(KS-WBC)与血脂(DS100A)测量仪，把事件与数据转给监听者
 */
public class BleManager {

    private static final String WBC_PREFIX = "KS-WBC";
    private static final String LIPID_PREFIX = "DS100A";
    // 测量仪的串口透传服务与通知特征
    private static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static BleManager instance;

    /**
     * Held until removeListener is called; addListener ignores a listener that is already present.
     */
    private final List<BleEventListener> listeners = new ArrayList<>();
    private final List<BleDevice> scannedDevices = new ArrayList<>();
    /**
     * Set on connection by name prefix and cleared on disconnect; null means that kind of meter is
     * not connected.
     */
    private BleDevice wbcDevice, lipidDevice;

    private BleManager() {
        com.clj.fastble.BleManager.getInstance().init(DoctorApplication.getInstance());
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void addListener(BleEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BleEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * 上次扫描到的设备
     */
    public List<BleDevice> getScannedDevices() {
        // Returns the live list, which the next scan clears and refills.
        return scannedDevices;
    }

    public boolean isWbcConnected() {
        // True only when a device is stored and the library also reports it as connected.
        return wbcDevice != null && com.clj.fastble.BleManager.getInstance().isConnected(wbcDevice);
    }

    public boolean isLipidConnected() {
        return lipidDevice != null && com.clj.fastble.BleManager.getInstance().isConnected(lipidDevice);
    }

    /**
     * 扫描完毕发出 63
     */
    public void startScan() {
        com.clj.fastble.BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Cleared at scan start so the list holds only this scan's devices. onScanFinished
                // ignores its own list argument, so listeners read getScannedDevices instead.
                scannedDevices.clear();
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                scannedDevices.add(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                dispatch(new ApiResult(MessageCodes.BLE_SCAN_FINISHED));
            }
        });
    }

    /**
     * 连接失败发出 62(data 为设备)；连接后订阅通知，收到的数据以十六进制字符串发出 64
     */
    public void connectDevice(BleDevice device) {
        com.clj.fastble.BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                dispatch(new ApiResult<>(MessageCodes.BLE_CONNECT_FAIL, bleDevice));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A device whose name matches neither prefix is still subscribed but fills no
                // slot.
                if (bleDevice.getName().startsWith(WBC_PREFIX)) {
                    wbcDevice = bleDevice;
                } else if (bleDevice.getName().startsWith(LIPID_PREFIX)) {
                    lipidDevice = bleDevice;
                }
                subscribe(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Compared by reference with the stored object.
                if (bleDevice == wbcDevice) {
                    wbcDevice = null;
                } else if (bleDevice == lipidDevice) {
                    lipidDevice = null;
                }
            }
        });
    }

    private void subscribe(BleDevice device) {
        com.clj.fastble.BleManager.getInstance().notify(device, SERVICE_UUID, NOTIFY_UUID, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
            }

            @Override
            public void onNotifyFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                StringBuilder hex = new StringBuilder();
                for (byte b : data) {
                    // Each byte becomes two uppercase hex digits, negative bytes included: {0x0A,
                    // (byte) 0xFF} gives "0AFF".
                    hex.append(String.format("%02X", b));
                }
                dispatch(new ApiResult<>(MessageCodes.BLE_DATA, hex.toString()));
            }
        });
    }

    // 回调可能移除监听者，所以遍历副本
    private void dispatch(ApiResult result) {
        for (BleEventListener listener : new ArrayList<>(listeners)) {
            listener.onBleEvent(result);
        }
    }
}
