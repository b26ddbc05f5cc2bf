/* Stand-in for the seal SDK's verify Result: 0 when every check passed, else the types of the checks that failed (OR-ed). */
package com.quasadex.seseal.verify.result;

public class Result {
    private final int result;

    public Result(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
