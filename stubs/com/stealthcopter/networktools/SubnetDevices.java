/*
 * Stand-in for AndroidNetworkTools' subnet scan, which the registries here do not serve. Written
 * from its callers in this app: it checks each address .1 to .254 of this machine's /24 for an
 * answer, in parallel, in the background and bounded in time, and reads the MACs of those that
 * answer from the ARP table. The system property subnet.local.address gives this machine's address
 * (tests and the launcher set 127.0.0.1); subnet.arp.table names the ARP table (/proc/net/arp by
 * default).
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.subnet.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SubnetDevices {

    private static final int TIMEOUT_MILLIS = 1000;
    private static final int THREADS = 32;

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }

    private final String address;

    private SubnetDevices(String address) {
        this.address = address;
    }

    public static SubnetDevices fromLocalAddress() {
        String address = System.getProperty("subnet.local.address");
        if (address == null || address.isEmpty()) {
            address = firstIpv4Address();
        }
        return new SubnetDevices(address);
    }

    private static String firstIpv4Address() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No IPv4 address on this machine");
    }

    /**
     * Returns at once; the scan goes on in the background and ends with onFinished.
     */
    public void findDevices(final OnSubnetDeviceFound listener) {
        new Thread(() -> scan(listener)).start();
    }

    private void scan(final OnSubnetDeviceFound listener) {
        final String prefix = address.substring(0, address.lastIndexOf('.') + 1);
        final Map<String, String> macs = readArpTable();
        final ArrayList<Device> found = new ArrayList<>();
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (int i = 1; i <= 254; i++) {
            final String ip = prefix + i;
            pool.execute(() -> {
                try {
                    InetAddress inetAddress = InetAddress.getByName(ip);
                    if (inetAddress.isReachable(TIMEOUT_MILLIS)) {
                        Device device = new Device(inetAddress);
                        device.mac = macs.get(ip);
                        synchronized (found) {
                            found.add(device);
                        }
                        listener.onDeviceFound(device);
                    }
                } catch (IOException ignored) {
                    // An address that can't be checked counts as not answering.
                }
            });
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow();
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        synchronized (found) {
            listener.onFinished(new ArrayList<>(found));
        }
    }

    /**
     * IP to MAC, for complete entries only.
     */
    private static Map<String, String> readArpTable() {
        Map<String, String> macs = new HashMap<>();
        String path = System.getProperty("subnet.arp.table", "/proc/net/arp");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && fields[3].matches("..(:..){5}") && !fields[3].equals("00:00:00:00:00:00")) {
                    macs.put(fields[0], fields[3]);
                }
            }
        } catch (IOException e) {
            // No readable ARP table: every MAC stays unknown.
        }
        return macs;
    }
}
