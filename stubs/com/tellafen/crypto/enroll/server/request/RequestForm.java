/* Stand-in for the PKI SDK's RequestForm: the named items of a certificate request to the CA. */
package com.tellafen.crypto.enroll.server.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestForm {
    private final Map<String, String> items = new LinkedHashMap<>();

    public void SetStringItem(String name, String value) {
        items.put(name, value);
    }

    public Map<String, String> getItems() {
        return items;
    }
}
