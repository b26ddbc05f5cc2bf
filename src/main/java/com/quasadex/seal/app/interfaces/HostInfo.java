/*
 * Gathers device details for the seal signature. The constructor picks one network interface and
 * address once, and getIP and getMAC both read that choice, so the IP and MAC always describe the
 * same interface.
 */
package com.quasadex.seal.app.interfaces;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机信息：设备名、IP 地址与其网卡的 MAC 地址，写入印章签名。
 */
public class HostInfo {
    private NetworkInterface mInterface;
    private InetAddress mAddress;

    public HostInfo(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Only the first non-loopback IPv4 address is kept; later matches are skipped,
                    // though the loops still run to the end.
                    if (mAddress == null && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        mInterface = ni;
                        mAddress = address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHostName() {
        return Build.MODEL;
    }

    public String getIP() {
        // If the scan found nothing or failed, the loopback address is reported.
        return mAddress == null ? "127.0.0.1" : mAddress.getHostAddress();
    }

    public String getMAC() {
        byte[] mac = null;
        try {
            mac = mInterface == null ? null : mInterface.getHardwareAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // Each byte becomes two uppercase hex digits joined by colons; bytes 0x0A and 0xF0
            // give "0A:F0", with negative bytes printed as unsigned.
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
