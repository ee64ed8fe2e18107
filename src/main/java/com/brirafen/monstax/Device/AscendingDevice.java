/*
 * Sorts devices by average RSSI, highest first, so the strongest signal leads.
 */
package com.brirafen.monstax.Device;

import java.util.Comparator;

class AscendingDevice implements Comparator<Device> {

    @Override
    public int compare(Device lhs, Device rhs) {

        return rhs.getAvgRssi().compareTo(lhs.getAvgRssi());
    }
}
