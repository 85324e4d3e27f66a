package com.norvavel.pkgame.service.vo;

import java.io.Serializable;

/**
 * A server answer. st "0" means success. The server sends one message, which the screens read as
 * result, msg or msgInfo. requestKey and responseCode are set by whoever ran the request.
 */
public class BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String st;
	private String msg;//服务器消息
	private String state;
	private String url;
	private String requestKey;
	private int responseCode;

	/** Only used as a parameter type of BaseActivity.putMessageByObject. */
	public interface Message {
	}

	public String getSt() {
		return st;
	}
	public void setSt(String st) {
		this.st = st;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getResult() {
		return msg;
	}
	public String getMsgInfo() {
		return msg;
	}
	public String getState() {
		return state;
	}
	public String getUrl() {
		return url;
	}
	public String getRequestKey() {
		return requestKey;
	}
	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
