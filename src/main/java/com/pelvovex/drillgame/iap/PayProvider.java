/*
 * Abstract base for a payment channel. A Factory registered with setFactory builds concrete
 * providers; until one is registered, createProvider returns null. payInit stores the activity,
 * callback and data, then runs do_pay_init on the UI thread. payOrder posts do_pay_order through
 * that stored activity, so payInit must be called first. Subclasses report outcomes through
 * Callback.
 */
package com.pelvovex.drillgame.iap;

import android.app.Activity;

import org.json.JSONObject;

public abstract class PayProvider {
    /**
     * String codes a provider can report, for example as a failure reason.
     */
    public static final String PAY_CANCEL = "cancel";
    public static final String PAY_DATA_ERROR = "dataerror";
    public static final String PAY_NOT_AVAILABLE = "nopay";
	public static final String PAY_NOT_INIT = "init";
    
	public interface Factory {
    	PayProvider createProvider();
    } 
    
    /**
     * One static factory shared by every caller; each setFactory call replaces the previous one.
     */
    private static Factory _factory;
    
    public static void setFactory(Factory factory) {
    	_factory = factory;
    }
	
	public static final PayProvider createProvider () {    	
    	if (_factory == null) {
    		return null;
    	} else {
    		return _factory.createProvider();
    	}
    }
	
	protected Activity _context;
	protected Callback _callback;
	protected JSONObject _data;
	
	public final void payInit(Activity ctx, Callback handler, JSONObject data) {
		_context = ctx;
		_callback = handler;
		_data = data;
		
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				do_pay_init();
			}
		});
	}
	
	/**
	 * Relies on _context set by payInit; called before it, _context is null and the call throws a
	 * NullPointerException.
	 */
	public final void payOrder(final int itemIndex, final long AID, final String extra) {
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				do_pay_order(itemIndex, AID, extra);
			}
		});
	}
	
	protected abstract void do_pay_init();
	protected abstract void do_pay_order(int itemIndex, long AID, String extra);
	public abstract String payName();
		
	public interface Callback {
		void onPayInit(boolean success, String errorDesc);
		void onPaySucceeded(String data);
		void onPayFailed(String reason);
	}
	
}
