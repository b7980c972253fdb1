/* Stand-in for FastBle's BleDevice (not served by any registry): a device found by a scan, its name and MAC. */
package com.clj.fastble.data;

public class BleDevice {

    private final String name;
    private final String mac;

    /**
     * Takes the name and MAC directly, unlike FastBle's BleDevice, which is built from a
     * BluetoothDevice and reads both from it.
     */
    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
