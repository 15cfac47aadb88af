package com.gartador.doctor.app.ble;

import com.gartador.doctor.common.ApiResult;

/**
 * 蓝牙事件回调；result.getCode() 为 MessageCodes 中的 BLE_* 码
 */
public interface BleEventListener {

    void onBleEvent(ApiResult result);
}
