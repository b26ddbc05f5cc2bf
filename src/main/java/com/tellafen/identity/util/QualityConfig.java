/*
 * Immutable set of face-capture thresholds, created by QualityConfigManager through the
 * package-private constructor. One occlusion value answers every occlusion getter, and one
 * headAngle answers pitch, yaw and roll, so the per-part values can never differ.
 */
package com.tellafen.identity.util;

/**
 * 活体采集的质量阈值
 */
public class QualityConfig {
    /**
     * Values are stored as given, with no range checks.
     */
    private final float blur;
    private final float minIllum;
    private final float maxIllum;
    private final float occlusion;
    private final int headAngle;

    QualityConfig(float blur, float minIllum, float maxIllum, float occlusion, int headAngle) {
        this.blur = blur;
        this.minIllum = minIllum;
        this.maxIllum = maxIllum;
        this.occlusion = occlusion;
        this.headAngle = headAngle;
    }

    public float getBlur() {
        return blur;
    }

    public float getMinIllum() {
        return minIllum;
    }

    public float getMaxIllum() {
        return maxIllum;
    }

    public float getLeftEyeOcclusion() {
        return occlusion;
    }

    public float getRightEyeOcclusion() {
        return occlusion;
    }

    public float getNoseOcclusion() {
        return occlusion;
    }

    public float getMouseOcclusion() {
        return occlusion;
    }

    public float getLeftContourOcclusion() {
        return occlusion;
    }

    public float getRightContourOcclusion() {
        return occlusion;
    }

    public float getChinOcclusion() {
        return occlusion;
    }

    /**
     * Level 0 in QualityConfigManager gives 20 for pitch, yaw and roll alike.
     */
    public int getPitch() {
        return headAngle;
    }

    public int getYaw() {
        return headAngle;
    }

    public int getRoll() {
        return headAngle;
    }
}
