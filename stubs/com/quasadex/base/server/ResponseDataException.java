/* Stand-in for the seal SDK's ResponseDataException: the seal server's answer could not be read. */
package com.quasadex.base.server;

public class ResponseDataException extends Exception {
    public ResponseDataException(String message) {
        super(message);
    }
}
