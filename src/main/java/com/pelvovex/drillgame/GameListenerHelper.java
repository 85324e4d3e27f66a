package com.pelvovex.drillgame;

/**
 * dispatch is implemented in the native library. The _1 field is never read from Java.
 */
class GameListenerHelper implements GameListener {

    // DO NOT DELETE THIS
    private long _1;

    @Override
    public native void dispatch(int status, String msg);
}
