/* Stand-in for the seal SDK's DN: a distinguished name as written into a seal signature. */
package com.quasadex.seseal;

public class DN {
    private final String name;

    public DN(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
