/*
 * Stand-in for the PKI SDK's ProviderManager: the devices of the configured providers (file
 * devices, i.e. key stores in the app's storage) and the certificates in them.
 */
package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.config.CryptoConfig;
import com.tellafen.crypto.exception.DeviceException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProviderManager {

    public enum FileDevicePosition {
        Memory, SDCard
    }

    public static class Factory {
        private static ProviderManager instance;

        public static synchronized ProviderManager getInstance(Context context) {
            Context app = context.getApplicationContext();
            if (instance == null || instance.context != app) {
                instance = new ProviderManager(app);
            }
            return instance;
        }
    }

    private final Context context;
    private final List<Provider> providers = new ArrayList<>();
    private final Map<File, Device> devices = new LinkedHashMap<>();
    private final List<Cert> certs = new ArrayList<>();
    private boolean inited;
    private String license;

    private ProviderManager(Context context) {
        this.context = context;
    }

    public boolean isInited() {
        return inited;
    }

    public void initialize() throws DeviceException {
        reset();
        inited = true;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void addProvidersFromConfig(CryptoConfig config) {
        addProviders(config.createProviders());
    }

    public void addProviders(List<Provider> list) {
        for (Provider p : list) {
            boolean known = false;
            for (Provider q : providers) {
                known |= q.dir.equals(p.dir);
            }
            if (!known) {
                providers.add(p);
            }
        }
    }

    public Device createFileDevice(String name, FileType type, FileDevicePosition position) throws DeviceException {
        File file = new File(new Provider(context, position).dir, name + "." + type.name().toLowerCase());
        if (file.exists()) {
            throw new DeviceException("设备已存在: " + name);
        }
        Device device = new Device(file);
        device.create();
        devices.put(file, device);
        return device;
    }

    public void reset() throws DeviceException {
        listDevice();
        listContainer();
        listCert();
    }

    /** Finds the device files of every provider; a device already known keeps its object (and log-in). */
    public void listDevice() {
        Map<File, Device> found = new LinkedHashMap<>();
        for (Provider p : providers) {
            for (File f : p.files()) {
                Device d = devices.get(f);
                found.put(f, d != null ? d : new Device(f));
            }
        }
        devices.clear();
        devices.putAll(found);
    }

    public void listContainer() throws DeviceException {
        for (Device d : devices.values()) {
            d.open();
        }
    }

    public void listCert() throws DeviceException {
        certs.clear();
        for (Device d : devices.values()) {
            certs.addAll(d.certs());
        }
    }

    public List<Cert> getCerts() {
        return certs;
    }

    public int getCertCount() {
        return certs.size();
    }

    public int getSignCertCount() {
        return signCerts().size();
    }

    public Cert getSignCert(int index) {
        return signCerts().get(index);
    }

    private List<Cert> signCerts() {
        List<Cert> list = new ArrayList<>();
        for (Cert c : certs) {
            if (c.isSignCert()) {
                list.add(c);
            }
        }
        return list;
    }
}
