// Stand-in for the iFlytek SDK's aF: the owner aI forwards its callback to.
package com.iflytek.thirdparty;

abstract class aF {

    abstract void a(String s, int i);

    static void access$7100(aF owner, String s, int i) {
        owner.a(s, i);
    }
}
