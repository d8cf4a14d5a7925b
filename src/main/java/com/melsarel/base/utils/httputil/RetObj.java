package com.melsarel.base.utils.httputil;

/** result of a request: state (0 OK, see HttpTipUtil), its message, the body text and raw bytes */
public class RetObj {
	private int state;
	private String msg;
	private Object obj;
	private byte[] rets;

	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public Object getObj() { return obj; }
	public void setObj(Object obj) { this.obj = obj; }
	public byte[] getRets() { return rets; }
	public void setRets(byte[] rets) { this.rets = rets; }
}
