/*
 * Stand-in for the PKI SDK's Provider: the file devices at one place in the app's storage
 * (ProviderManager.FileDevicePosition), each device a key store file there.
 */
package com.tellafen.crypto;

import android.content.Context;

import java.io.File;

public class Provider {
    final ProviderManager.FileDevicePosition position;
    final File dir;

    public Provider(Context context, ProviderManager.FileDevicePosition position) {
        this.position = position;
        this.dir = new File(position == ProviderManager.FileDevicePosition.Memory
                ? context.getFilesDir() : context.getExternalFilesDir(null), "devices");
    }

    File[] files() {
        File[] files = dir.listFiles((d, name) -> name.endsWith("." + FileType.BKS.name().toLowerCase()));
        return files == null ? new File[0] : files;
    }
}
