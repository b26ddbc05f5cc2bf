/* Stand-in for the seal SDK's ISignatureParser: a parsed seal signature (the time display fields are null when no time is shown). */
package com.quasadex.seseal;

import java.util.Date;

public interface ISignatureParser {
    String getSeal();

    Integer getSignTimeShowFormat();

    Date getTime();

    Integer getSignTimeFontSize();

    String getSignTimeFontName();

    Integer getSignTimeColor();

    String getSignTimePosition();

    String getTimeStampB64();
}
