/*
 * Stand-in for AndroidNetworkTools' subnet device, which the registries here do not serve: one
 * address that answered a subnet scan.
 */
package com.stealthcopter.networktools.subnet;

import java.net.InetAddress;

public class Device {
    public String ip;
    public String hostname;
    /** The MAC from the ARP table; null when unknown. */
    public String mac;

    public Device(InetAddress address) {
        this.ip = address.getHostAddress();
        this.hostname = address.getCanonicalHostName();
    }
}
