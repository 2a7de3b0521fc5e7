// Stand-in for the TopOn host's constants holder: only the currency enum this project's adapters pass.
package com.anythink.core.api;

public final class ATAdConst {

    private ATAdConst() {
    }

    public enum CURRENCY {
        RMB
    }
}
