/*
 * Keeps the devices seen during a BLE scan and picks the strongest. Scan results feed
 * insertDevice, which merges RSSI samples by address into one Device per address; getBestDevice
 * then drops weakly heard devices and returns the one with the highest average RSSI. The static
 * instance comes from initialize, so getInstance returns null before that call, and the device
 * list is guarded by locking on the list itself.
 */
package com.brirafen.monstax.Device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class DeviceManager
{
    private ArrayList<Device> mScanDevices;
    private HashSet<String> mScanAddress;
    private static DeviceManager mInstance;


    public DeviceManager() {
        mScanDevices = new ArrayList<>();
        mScanAddress = new HashSet<String>();

    }


    public static void initialize(Context context) {
        // Creates the instance once; later calls keep the existing one and its device list.
        if (mInstance == null)
        {
            mInstance = new DeviceManager();
        }
    }

    public static DeviceManager getInstance()
    {
        return mInstance;
    }


    /**
     * Synchronized, so two threads reporting the same new address add a single Device.
     */
    public synchronized void insertDevice( BluetoothDevice dev, Integer rssi ){

        Log.d("DeviceManager", "InsertDevice");

        Device device  = findDeviceWithDeviceId( dev.getAddress() );

        if (device == null)
        {
            device = new Device(dev);
            // The first sample goes in before the device is listed, so no one sees it without an
            // average.
            device.InsertRssi(rssi);

            synchronized (mScanDevices){
                mScanDevices.add( device );
            }
            return;
        }
        device.InsertRssi(rssi);
    }

    public Device findDeviceWithDeviceId(String deviceId) {
        Log.d("DeviceManager", "findDeviceWithDeviceId");

        synchronized (mScanDevices){
            for ( int i = 0; i < mScanDevices.size(); i++ )
            {
                Device dev    = mScanDevices.get(i);

                // The match ignores case, so lower- and upper-case spellings of an address find
                // the same device.
                if ( dev.getDeviceId().compareToIgnoreCase( deviceId) == 0)
                    return dev;
            }
        }

        return null;
    }

    public void deleteDevice( Device device)
    {
        synchronized (mScanDevices){
            mScanDevices.remove(device);
        }
    }

    public void deleteAll(){

        synchronized (mScanDevices){
            mScanDevices.clear();
        }

    }

    /**
     * Mean of the per-device averages, truncated; with no devices it returns 0. Example: -50 and
     * -71 sum to -121, giving -60.
     */
    public int calculateAvgRssiOfAllDevices(){

        Log.d("DeviceManager", "calculateAvgRssiOfAllDevices");

        Integer avgRssi =  new Integer (0);
        Integer totalRssi = new Integer (0);

        synchronized (mScanDevices){
            for (int i = 0; i < mScanDevices.size(); i++ ){
                Device device  = mScanDevices.get(i);
                Integer rssi = device.getAvgRssi();
                totalRssi += rssi.intValue();
            }

            if (mScanDevices.size() > 0){
                avgRssi = (totalRssi.intValue() / mScanDevices.size());
            }
            else {
                avgRssi = totalRssi.intValue();
            }

        }
        return avgRssi;
    }

    public Device getBestDevice(){
        Log.d("DeviceManager", "getBestDevice");


        synchronized (mScanDevices) {
            Collections.sort(mScanDevices, new AscendingDevice());
        }

        // create copy array
        ArrayList<Device> deviceCopies = new ArrayList<Device>();
        // The filter below walks this copy while removing from the shared list, so a removal never
        // disturbs the loop's iterator.
        synchronized (mScanDevices) {
            deviceCopies.addAll( mScanDevices);
        }

        // Skip devices with few packets and a below-average RSSI.
        Integer avgRssi = calculateAvgRssiOfAllDevices();

        for (Device dev : deviceCopies){
            // With an overall average of -60, a device with 4 samples averaging -70 is removed,
            // while one with 12 samples at -80 or 4 samples at -55 stays. Removal is from the
            // shared list, not just from this pick.
            if (dev.getRssiArray().size() < 10 && dev.getAvgRssi().intValue() < avgRssi.intValue()){
                Log.d("SkipDevice", dev.getAvgRssi().toString());
                // Remove device.
                synchronized (mScanDevices) {

                    mScanDevices.remove(dev);
                }

            }
        }


        deviceCopies.clear();

        Device bestDevice = null;
        synchronized (mScanDevices) {
            if (mScanDevices.size() > 0) {
                Collections.sort(mScanDevices, new AscendingDevice());

                bestDevice = mScanDevices.get(0);
                Log.d("BestDevice", bestDevice.getAvgRssi().toString());
            }
        }


        // Null when every device was removed or none was scanned.
        return bestDevice;
    }
}
