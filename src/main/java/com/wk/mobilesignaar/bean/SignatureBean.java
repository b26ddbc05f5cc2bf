/*
 * Wraps one ISealParser with a checked flag, so a list can show a certificate's seals and track
 * which ones are selected; checked starts false.
 */
package com.wk.mobilesignaar.bean;

import com.quasadex.seseal.ISealParser;

/**
 * 证书下的印章及其选中状态
 */
public class SignatureBean {
    private ISealParser iSealParser;
    private boolean checked;

    public ISealParser getiSealParser() {
        return iSealParser;
    }

    public void setiSealParser(ISealParser iSealParser) {
        this.iSealParser = iSealParser;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
