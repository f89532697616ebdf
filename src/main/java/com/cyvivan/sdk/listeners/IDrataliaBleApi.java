/*
 * Lists the calls an app makes on the client: Bluetooth checks, scanning and connecting by IMEI,
 * and then tracker commands whose answers come to the given BleCallback, with one command in
 * flight at a time.
 */
package com.cyvivan.sdk.listeners;

import com.cyvivan.sdk.ble.model.VoiceConfig;

public interface IDrataliaBleApi {
    boolean isBluetoothAdapterOn();

    void stopScan();

    /**
     * An empty IMEI scans instead of connecting.
     */
    void connectToIMEI(String imei);

    void connectToIMEI(String imei, boolean autoConnect);

    void disConnect();

    void setAcc(boolean open, BleCallback bleCallback);

    void setDefend(boolean open, BleCallback bleCallback);

    void setSaddle(boolean open, BleCallback bleCallback);

    void setBackWheel(boolean open, BleCallback bleCallback);

    void setStoreModel(boolean open, BleCallback bleCallback);

    /**
     * The tests expect the three strings joined with commas, e.g. "cmnet,u,p".
     */
    void setApn(String apnName, String username, String password, BleCallback bleCallback);

    void findCar(BleCallback bleCallback);

    void playSound(int type, BleCallback bleCallback);

    void stalled(BleCallback bleCallback);

    void getStatus(BleCallback bleCallback);

    void restart(BleCallback bleCallback);

    void shutdown(BleCallback bleCallback);

    /**
     * The tests read timestamp, longitude, latitude, speed and course from the JSON in the
     * answer's status.
     */
    void getGPSInfo(BleCallback bleCallback);

    void getDetailInfo(BleCallback bleCallback);

    void setAcc(boolean open, VoiceConfig voiceModel, BleCallback bleCallback);

    void setDefend(boolean open, VoiceConfig voiceModel, BleCallback bleCallback);

    void setSaddle(boolean open, VoiceConfig voiceModel, BleCallback bleCallback);

    void setBackWheel(boolean open, VoiceConfig voiceModel, BleCallback bleCallback);

    void playSound(int type, int durationS, BleCallback bleCallback);

    void findCar(int bluetoothDuration, BleCallback bleCallback);
}
