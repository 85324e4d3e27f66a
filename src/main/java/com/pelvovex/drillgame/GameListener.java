/*
 * Result callback: a status code, normally one of the constants below, and an optional message.
 */
package com.pelvovex.drillgame;

public interface GameListener {

    static final int P_STATUS_OK = 0;
    static final int P_STATUS_FAIL = 1;
    static final int P_STATUS_CANCEL = 2;
    static final int P_STATUS_NO_AUTH = 3;

    void dispatch(int status, String msg);

}
