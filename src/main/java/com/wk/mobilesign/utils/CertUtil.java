/*
 * Builds the crypto ProviderManager for a Context. Provider definitions are loaded from
 * assets/crypto.xml through the class loader, initialize runs only if the manager is not yet
 * initialized, and then the app license string is set. Any failure is thrown to the caller.
 */
package com.wk.mobilesign.utils;

import android.content.Context;

import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.mobilesign.zzq.R;

/**
 * 加载证书
 */

public class CertUtil {
    public static ProviderManager getProviderManager(Context context) throws Exception{
        ProviderManager providerManager=ProviderManager.Factory.getInstance(context);
        providerManager.addProvidersFromConfig(CryptoConfigFactory.getInstance(context).create(context,context.getClass().getClassLoader().getResourceAsStream("assets/crypto.xml")));
        if(!providerManager.isInited()){
            providerManager.initialize();
        }

        providerManager.setLicense(context.getString(R.string.app_license));

        return providerManager;
    }
}
