/*
 * Holds one scanned Bluetooth device, identified by its address, with every RSSI sample received
 * for it and their mean. Each InsertRssi call adds a sample, recomputes the mean and re-sorts the
 * samples ascending.
 */
package com.brirafen.monstax.Device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;

public class Device implements Cloneable {


    private String deviceId;
    private BluetoothDevice device;
    /**
     * Null until InsertRssi first runs, so a device must have a sample before it is compared by
     * average.
     */
    private Integer mAvgRssi;
    private ArrayList<Integer> mRssiArray = new ArrayList<Integer>();



    public Device(BluetoothDevice bt_device)
    {
        device = bt_device;
        deviceId = bt_device.getAddress();


    }

    public BluetoothDevice getBleDevice() {
        return  device;
    }
    public void setBleDevice(BluetoothDevice bt_device) {  device = bt_device; }

    public String  getDeviceId() { return  deviceId;  }

    public void    setDeviceId(String did) {  deviceId = did; }

    public Integer getAvgRssi() {
        return  mAvgRssi;
    }

    public void      setAvgRssi( Integer avgRssi) { mAvgRssi = avgRssi;}

    /**
     * Returns the live list; its size is the number of samples so far.
     */
    public ArrayList<Integer> getRssiArray() { return mRssiArray; }
    public void InsertRssi( Integer rssi)
    {
        synchronized (mRssiArray) {
            mRssiArray.add(rssi);
        }
        mAvgRssi = CalculateAvgRssi();

        synchronized (mRssiArray){
            Collections.sort(mRssiArray);
        }
    }

    public Integer CalculateAvgRssi()
    {
        Integer avg = 0;
        synchronized (mRssiArray) {
            if (mRssiArray == null || mRssiArray.isEmpty())
                return avg;

            for (int i = 0; i < mRssiArray.size(); i++) {
                Integer rssi = mRssiArray.get(i);
                avg = avg + rssi;
            }

            // Integer division truncates toward zero: -60 and -63 sum to -123, and -123 / 2 gives
            // -61.
            avg = (avg / mRssiArray.size());
        }
        return avg;
    }

}
