/*
 * Callback for a seal list request: a list of parsed seals, or a failure with no detail.
 */
package com.pelverix.pdf.reader.interf;

import com.quasadex.seseal.ISealParser;

import java.util.List;

public interface ISealListListener {
    void onSealListSuccess(List<ISealParser> list);

    void onSealListFailed();
}
