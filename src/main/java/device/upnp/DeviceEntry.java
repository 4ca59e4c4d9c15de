/*
 * Holds one Cling UPnP Device and its display name. Only the device and the name have setters,
 * while the connection, selection and timestamp fields keep their initial values.
 */
package device.upnp;

import org.fourthline.cling.model.meta.Device;

public class DeviceEntry {
    private Device device = null;
    private String deviceName = null;
    private boolean connected = false;
    private boolean selected = false;
    private long lastSeen = -1;
    private long createdAt = -1;

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }
}
