/*
 * Runs one seal lookup per call on a new thread through SealManager. The lookup is either local
 * for the certificate or against the server address held in the BaseSEALURL string resource.
 */
package com.pelverix.pdf.reader.util;

import android.app.Activity;

import com.tellafen.crypto.Cert;
import com.quasadex.base.SealManager;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.interf.ISealListListener;

import java.util.List;

/**
 * 列出证书绑定的印章：local 为 true 时列出本机安装的印章，否则向印章服务器查询。结果在后台线程回调。
 */
public class GetSeSealByCert {
    private final Activity context;

    public GetSeSealByCert(Activity context) {
        this.context = context;
    }

    /**
     * Both callbacks run on the worker thread, so the listener must post any UI work itself. One
     * of them is called per lookup.
     */
    public void CreateSeal(final Cert cert, final boolean local, final ISealListListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ISealParser> list;
                try {
                    SealManager manager = new SealManager(context);
                    list = local ? manager.getSealParserListByCert(cert)
                            : manager.getSealParserListByCert(cert, context.getString(R.string.BaseSEALURL));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onSealListFailed();
                    return;
                }
                listener.onSealListSuccess(list);
            }
        }).start();
    }
}
