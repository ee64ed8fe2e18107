package com.brirafen.monstax.Connect;

/**
 * GATT attribute UUIDs the app names.
 */
public class GattAttributes {
    /**
     * The 16-bit value 0x2A37 placed in the Bluetooth base UUID.
     */
    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
}
