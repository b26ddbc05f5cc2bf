/* Stand-in for the seal SDK's IDoSign: what signs a seal signature (the app's certificate). */
package com.quasadex.seseal;

public interface IDoSign {
    String getSignAlgorithm();

    byte[] sign(byte[] data) throws Exception;
}
