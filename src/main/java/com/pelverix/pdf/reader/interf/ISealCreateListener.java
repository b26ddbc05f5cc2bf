/*
 * Callback for seal creation, delivering the reply's JSON text on both success and failure.
 */
package com.pelverix.pdf.reader.interf;

public interface ISealCreateListener {
    void onSealCreateSuccess(String json);

    void onSealCreateFailed(String json);
}
