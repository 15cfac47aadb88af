package com.gartador.doctor;

/**
 * 消息码(蓝牙事件经 ApiResult.code 传给 BleEventListener)
 */
public class MessageCodes {

    /** 设备连接失败，data 为 BleDevice */
    public static final int BLE_CONNECT_FAIL = 62;
    /** 扫描完毕 */
    public static final int BLE_SCAN_FINISHED = 63;
    /** 设备推送的数据，data 为十六进制字符串 */
    public static final int BLE_DATA = 64;

    /**
     * 是否为设备推送数据的消息码
     */
    public static boolean isPushType(String type) {
        return String.valueOf(BLE_DATA).equals(type);
    }
}
