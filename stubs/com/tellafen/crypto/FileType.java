/* Stand-in for the PKI SDK's FileType: the key store format of a file device. */
package com.tellafen.crypto;

public enum FileType {
    BKS
}
