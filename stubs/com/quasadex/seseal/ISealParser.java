/* Stand-in for the seal SDK's ISealParser: a parsed seal. */
package com.quasadex.seseal;

import java.util.Date;

public interface ISealParser {
    String getSerialNumber();

    String getSealName();

    byte[] getSealPic();

    Date getIssuerTime();

    Date getSealExpiryTime();

    String getCert();

    String getCertBindingValue();

    int getSealFormatType();

    String getSealBase64();
}
