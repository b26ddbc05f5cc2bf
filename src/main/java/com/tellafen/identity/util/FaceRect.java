/*
 * Mutable face data: bound starts as an empty Rect, and point stays null until it is assigned.
 */
package com.tellafen.identity.util;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 人脸位置及关键点
 */
public class FaceRect {
    public Rect bound = new Rect();
    public Point[] point;
}
