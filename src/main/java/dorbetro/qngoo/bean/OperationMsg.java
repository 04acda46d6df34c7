/*
 * A mutable pair of an int status and a text message, read and written only through accessors,
 * with no checks.
 */
package dorbetro.qngoo.bean;

/**
 * The status and message of a write request's reply.
 */
public class OperationMsg {
	int status;
	String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
