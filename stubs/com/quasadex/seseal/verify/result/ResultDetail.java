/* Stand-in for the seal SDK's ResultDetail: one check of a verification (type as in SignatureVerifyFactory) and its result, 0 = passed. */
package com.quasadex.seseal.verify.result;

public class ResultDetail {
    private final int type;
    private final int result;

    public ResultDetail(int type, int result) {
        this.type = type;
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public int getResult() {
        return result;
    }
}
