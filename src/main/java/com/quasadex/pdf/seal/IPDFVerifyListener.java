package com.quasadex.pdf.seal;

public interface IPDFVerifyListener {
    void onVerifyPre();

    /** 文档中的签章全部验证完毕：count 个，其中 invalidCount 个未通过 */
    void onVerifyFinished(int count, int invalidCount);
}
