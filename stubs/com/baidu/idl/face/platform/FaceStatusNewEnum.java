/*
 * Stand-in for the Baidu face SDK's liveness results.
 */
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
