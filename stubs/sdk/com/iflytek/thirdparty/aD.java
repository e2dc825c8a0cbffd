// Stand-in for the iFlytek SDK's aD: the callback interface aI implements.
package com.iflytek.thirdparty;

interface aD {
    void a(String s, int i);
}
