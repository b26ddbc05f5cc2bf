/* Stand-in for the PKI SDK's container: one key pair with its certificate, inside a Device. */
package com.tellafen.crypto;

public class Container {
    private final Device device;
    private final String name;

    Container(Device device, String name) {
        this.device = device;
        this.name = name;
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }
}
