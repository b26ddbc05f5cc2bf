/*
 * Callback for a seal request: a parsed JSON object on success, or an error string.
 */
package com.pelverix.pdf.reader.interf;

import org.json.JSONObject;

public interface ISealResultListener {
    void onSealResultSuccess(JSONObject json);

    void onSealResultFailed(String error);
}
