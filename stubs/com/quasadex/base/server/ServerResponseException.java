/* Stand-in for the seal SDK's ServerResponseException: the seal server refused the request (Result-Code not 0). */
package com.quasadex.base.server;

public class ServerResponseException extends Exception {
    public ServerResponseException(String message) {
        super(message);
    }
}
