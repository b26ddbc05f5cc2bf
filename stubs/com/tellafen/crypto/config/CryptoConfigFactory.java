/*
 * Stand-in for the PKI SDK's CryptoConfigFactory: reads the crypto configuration (assets/crypto.xml),
 * one <provider position="Memory|SDCard"/> element per file device provider.
 */
package com.tellafen.crypto.config;

import android.content.Context;

import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.exception.CryptoException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class CryptoConfigFactory {

    public static CryptoConfigFactory getInstance(Context context) {
        return new CryptoConfigFactory();
    }

    public CryptoConfig create(Context context, InputStream in) throws CryptoException {
        List<ProviderManager.FileDevicePosition> positions = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("provider");
            for (int i = 0; i < nodes.getLength(); i++) {
                positions.add(ProviderManager.FileDevicePosition.valueOf(((Element) nodes.item(i)).getAttribute("position")));
            }
        } catch (Exception e) {
            throw new CryptoException("crypto.xml 读取失败", e);
        }
        return new CryptoConfig(context, positions);
    }
}
