/* Stand-in for the seal SDK's Config: the context that the app hands to the SDK. */
package com.quasadex.seseal;

import android.content.Context;

public class Config {
    public static Context mContext;
}
