/*
 * Stand-in for the PKI SDK's Device: a file device, i.e. a BKS key store in the app's storage.
 * Each container is one key entry (its private key guarded by the device PIN) with its
 * certificate; the certificates can be read without logging in.
 */
package com.tellafen.crypto;

import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SetPasswordException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Device {

    public class DeviceInfo {
        public String getDeviceName() {
            return name;
        }
    }

    private static final char[] STORE_PASSWORD = new char[0];
    private final File file;
    private final String name;
    private KeyStore store;
    private char[] pin;

    Device(File file) {
        this.file = file;
        String n = file.getName();
        this.name = n.substring(0, n.lastIndexOf('.'));
    }

    void create() throws DeviceException {
        file.getParentFile().mkdirs();
        open();
        save();
    }

    public void open() throws DeviceException {
        try {
            KeyStore ks = KeyStore.getInstance(FileType.BKS.name(), Cert.BC);
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    ks.load(in, STORE_PASSWORD);
                }
            } else {
                ks.load(null, null);
            }
            store = ks;
        } catch (Exception e) {
            throw new DeviceException("打开设备失败: " + name, e);
        }
    }

    private KeyStore store() throws DeviceException {
        if (store == null) {
            open();
        }
        return store;
    }

    private List<String> aliases() throws DeviceException {
        try {
            return Collections.list(store().aliases());
        } catch (java.security.KeyStoreException e) {
            throw new DeviceException("读取设备失败: " + name, e);
        }
    }

    private void save() throws DeviceException {
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, STORE_PASSWORD);
        } catch (Exception e) {
            throw new DeviceException("写入设备失败: " + name, e);
        }
    }

    public void login(String pin) throws LoginException {
        try {
            checkPin(pin.toCharArray());
        } catch (DeviceException e) {
            throw new LoginException("登录失败: " + e.getMessage(), e);
        }
        this.pin = pin.toCharArray();
    }

    private void checkPin(char[] pin) throws DeviceException, LoginException {
        for (String alias : aliases()) {
            try {
                store.getKey(alias, pin);
            } catch (Exception e) {
                throw new LoginException("PIN码错误", e);
            }
        }
    }

    public boolean isLogined() {
        return pin != null;
    }

    public void logout() {
        pin = null;
    }

    public void setPassword(String oldPin, String newPin) throws SetPasswordException, DeviceException {
        try {
            checkPin(oldPin.toCharArray());
            for (String alias : aliases()) {
                store.setKeyEntry(alias, store.getKey(alias, oldPin.toCharArray()), newPin.toCharArray(),
                        store.getCertificateChain(alias));
            }
        } catch (LoginException e) {
            throw new SetPasswordException("原PIN码错误", e);
        } catch (DeviceException e) {
            throw e;
        } catch (Exception e) {
            throw new SetPasswordException("修改PIN码失败", e);
        }
        save();
        pin = newPin.toCharArray();
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    public Cert getSignCert(int index) throws DeviceException {
        List<Cert> list = new ArrayList<>();
        for (Cert c : certs()) {
            if (c.isSignCert()) {
                list.add(c);
            }
        }
        return list.get(index);
    }

    List<Cert> certs() throws DeviceException {
        List<Cert> list = new ArrayList<>();
        for (String alias : aliases()) {
            list.add(new Cert(getCertificate(alias), new Container(this, alias)));
        }
        return list;
    }

    /** Makes an SM2 key pair for a container of this device (it is kept once its certificate is installed). */
    public KeyPair generateKeyPair() throws DeviceException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", Cert.BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new DeviceException("生成密钥失败", e);
        }
    }

    /** Writes the container: its private key under the PIN of the logged-in device, and its certificate. */
    public void install(String container, PrivateKey key, X509Certificate cert) throws DeviceException, LoginException {
        if (pin == null) {
            throw new LoginException("设备未登录");
        }
        try {
            store().setKeyEntry(container, key, pin, new Certificate[]{cert});
        } catch (java.security.KeyStoreException e) {
            throw new DeviceException("写入证书失败", e);
        }
        save();
    }

    public X509Certificate getCertificate(String container) throws DeviceException {
        try {
            return (X509Certificate) store().getCertificate(container);
        } catch (java.security.KeyStoreException e) {
            throw new DeviceException("读取证书失败: " + name, e);
        }
    }

    public PrivateKey getPrivateKey(String container) throws LoginException {
        if (pin == null) {
            throw new LoginException("设备未登录");
        }
        try {
            return (PrivateKey) store().getKey(container, pin);
        } catch (Exception e) {
            throw new LoginException("读取私钥失败", e);
        }
    }
}
