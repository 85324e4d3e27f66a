package cn.egame.terminal.paysdk;

/** Stand-in for the egame billing SDK's exit callback (see EgamePay). */
public interface EgameExitListener {
    void cancel();

    void exit();
}
