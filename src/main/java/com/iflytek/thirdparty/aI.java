package com.iflytek.thirdparty;

// Forwards the callback to the owning aF instance
final class aI implements aD {

	final aF a;
	
	aI(aF owner) {
        a = owner;
    }

	@Override
	public final void a(String s, int i)
    {
        // The callback arguments pass through unchanged, and the owner reference is fixed at
        // construction.
        aF.access$7100(a, s, i);
    }
}
