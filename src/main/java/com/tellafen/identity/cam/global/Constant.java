/*
 * Declares an empty public class with no fields, constants or methods.
 */
package com.tellafen.identity.cam.global;

public class Constant {
}
