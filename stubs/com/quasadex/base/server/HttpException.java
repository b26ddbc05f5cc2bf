/* Stand-in for the seal SDK's HttpException: the seal server could not be reached or answered with an HTTP error. */
package com.quasadex.base.server;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
