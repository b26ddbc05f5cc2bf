/*
 * One shared instance picks one of three fixed threshold sets by level index; getConfig returns
 * null until readQualityFile selects a valid level.
 */
package com.tellafen.identity.util;

import android.content.Context;

/**
 * 活体采集质量等级：0 正常，1 宽松，2 严格
 */
public class QualityConfigManager {

    private static final QualityConfig[] LEVELS = {
            new QualityConfig(0.6f, 30f, 220f, 0.6f, 20),
            new QualityConfig(0.8f, 20f, 240f, 0.8f, 30),
            new QualityConfig(0.4f, 40f, 200f, 0.4f, 15),
    };

    private static QualityConfigManager instance;

    private QualityConfig config;

    public static synchronized QualityConfigManager getInstance() {
        if (instance == null) {
            instance = new QualityConfigManager();
        }
        return instance;
    }

    public void readQualityFile(Context context, int qualityLevel) {
        // Out-of-range levels such as 3 or -1 set the config to null; level 1 gives blur 0.8 and
        // illumination 20 to 240.
        config = qualityLevel >= 0 && qualityLevel < LEVELS.length ? LEVELS[qualityLevel] : null;
    }

    public QualityConfig getConfig() {
        return config;
    }
}
