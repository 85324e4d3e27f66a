/*
 * Passes the game's purchase requests to the EgamePay SDK. do_pay_init initializes the SDK with
 * the shared context and reports success at once. do_pay_order looks up the tool alias for the
 * item index and starts a payment. Its listener turns success, failure and cancel into the
 * inherited callback; success hands back the extra string given to do_pay_order, not anything from
 * the SDK's params.
 */
package com.pelvovex.drillgame.iap;

import java.util.HashMap;
import java.util.Map;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

/**
 * Pays through egame, the pay service the game uses. The game's item index picks the egame tool
 * alias; a paid order reports the game's order id back.
 */
public class EgamePayProvider extends PayProvider {
    private final String[] toolsAliases;

    public EgamePayProvider(String[] toolsAliases) {
        this.toolsAliases = toolsAliases;
    }

    @Override
    protected void do_pay_init() {
        EgamePay.init(_context);
        _callback.onPayInit(true, null);
    }

    @Override
    protected void do_pay_order(int itemIndex, long AID, final String extra) {
        HashMap<String, String> payParams = new HashMap<String, String>();
        // itemIndex must be a valid index into toolsAliases; AID is not sent to the SDK.
        payParams.put("toolsAlias", toolsAliases[itemIndex]);
        EgamePay.pay(_context, payParams, new EgamePayListener() {
            @Override
            public void paySuccess(Map<String, String> params) {
                _callback.onPaySucceeded(extra);
            }

            @Override
            public void payFailed(Map<String, String> params, int errorCode) {
                _callback.onPayFailed(String.valueOf(errorCode));
            }

            @Override
            public void payCancel(Map<String, String> params) {
                _callback.onPayFailed(PAY_CANCEL);
            }
        });
    }

    @Override
    public String payName() {
        return "egame";
    }
}
