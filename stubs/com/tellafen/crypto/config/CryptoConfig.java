/* Stand-in for the PKI SDK's CryptoConfig: the providers that crypto.xml names. */
package com.tellafen.crypto.config;

import android.content.Context;

import com.tellafen.crypto.Provider;
import com.tellafen.crypto.ProviderManager;

import java.util.ArrayList;
import java.util.List;

public class CryptoConfig {
    private final Context context;
    private final List<ProviderManager.FileDevicePosition> positions;

    CryptoConfig(Context context, List<ProviderManager.FileDevicePosition> positions) {
        this.context = context;
        this.positions = positions;
    }

    public List<Provider> createProviders() {
        List<Provider> providers = new ArrayList<>();
        for (ProviderManager.FileDevicePosition p : positions) {
            providers.add(new Provider(context, p));
        }
        return providers;
    }
}
