/*
 * Stand-in for the Baidu face SDK's FaceConfig: the liveness and quality settings.
 */
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    boolean livenessRandom, sound;
    float blurness, brightness, brightnessMax, notFace, occlusion, faceFarRatio, faceClosedRatio, eyeClosed, enlargeRatio;
    float occlusionLeftEye, occlusionRightEye, occlusionNose, occlusionMouth, occlusionLeftContour, occlusionRightContour, occlusionChin;
    int headPitch, headYaw, headRoll, cropHeight, cropWidth, minFaceSize, secType, cacheImageNum;
    long timeDetectModule;

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> list) { livenessTypeList = new ArrayList<>(list); }
    public void setLivenessRandom(boolean v) { livenessRandom = v; }
    public void setSound(boolean v) { sound = v; }
    public void setBlurnessValue(float v) { blurness = v; }
    public void setBrightnessValue(float v) { brightness = v; }
    public void setBrightnessMaxValue(float v) { brightnessMax = v; }
    public void setNotFaceValue(float v) { notFace = v; }
    public void setOcclusionValue(float v) { occlusion = v; }
    public void setFaceFarRatio(float v) { faceFarRatio = v; }
    public void setFaceClosedRatio(float v) { faceClosedRatio = v; }
    public void setEyeClosedValue(float v) { eyeClosed = v; }
    public void setEnlargeRatio(float v) { enlargeRatio = v; }
    public void setOcclusionLeftEyeValue(float v) { occlusionLeftEye = v; }
    public void setOcclusionRightEyeValue(float v) { occlusionRightEye = v; }
    public void setOcclusionNoseValue(float v) { occlusionNose = v; }
    public void setOcclusionMouthValue(float v) { occlusionMouth = v; }
    public void setOcclusionLeftContourValue(float v) { occlusionLeftContour = v; }
    public void setOcclusionRightContourValue(float v) { occlusionRightContour = v; }
    public void setOcclusionChinValue(float v) { occlusionChin = v; }
    public void setHeadPitchValue(int v) { headPitch = v; }
    public void setHeadYawValue(int v) { headYaw = v; }
    public void setHeadRollValue(int v) { headRoll = v; }
    public void setCropHeight(int v) { cropHeight = v; }
    public void setCropWidth(int v) { cropWidth = v; }
    public void setMinFaceSize(int v) { minFaceSize = v; }
    public void setSecType(int v) { secType = v; }
    public void setCacheImageNum(int v) { cacheImageNum = v; }
    public void setTimeDetectModule(long v) { timeDetectModule = v; }
}
