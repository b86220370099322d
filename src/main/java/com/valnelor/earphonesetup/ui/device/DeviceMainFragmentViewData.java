/*
 * Holds the header state of the device screen: Bluetooth, floating-window and location flags,
 * whether the device list is empty, whether help is hidden, and the greeting and device-count
 * texts. DeviceMainFragmentViewModel keeps one instance, mutates it through these setters and
 * republishes it through LiveData. DeviceMainFragment hands it to the layout binding.
 */
package com.valnelor.earphonesetup.ui.device;

public class DeviceMainFragmentViewData {
    private boolean isBluetoothOpen;
    private boolean isFlowWindowOpen;
    private boolean isGPSOpen;
    private boolean isEmpty;
    private boolean isHideHelp;
    private String userName;
    /**
     * Already formatted display text rather than a number; resetValue sets it from a string
     * resource.
     */
    private String deviceCount;

    public boolean isBluetoothOpen() {
        return isBluetoothOpen;
    }

    public boolean isFlowWindowOpen() {
        return isFlowWindowOpen;
    }

    public void setFlowWindowOpen(boolean flowWindowOpen) {
        isFlowWindowOpen = flowWindowOpen;
    }

    public void setBluetoothOpen(boolean bluetoothOpen) {
        isBluetoothOpen = bluetoothOpen;
    }

    public boolean isGPSOpen() {
        return isGPSOpen;
    }

    public void setGPSOpen(boolean GPSOpen) {
        isGPSOpen = GPSOpen;
    }

    public boolean isHideHelp() {
        return isHideHelp;
    }

    public void setHideHelp(boolean hideHelp) {
        isHideHelp = hideHelp;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(String deviceCount) {
        this.deviceCount = deviceCount;
    }
}
