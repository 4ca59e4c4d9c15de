/*
 * Small replacement for the UPnP library's device (not served by any registry): a device found
 * on the network, with its name.
 */
package org.fourthline.cling.model.meta;

public abstract class Device<DI, D extends Device, S> {
    private final String displayString;

    protected Device(String displayString) {
        this.displayString = displayString;
    }

    /**
     * Cling builds this string from the device's manufacturer and model details; this stub only
     * returns the string it was given.
     */
    public String getDisplayString() {
        return displayString;
    }
}
