package com.quasatia.sdk.utils.callback;

/**
 * Outcome of an asynchronous SDK call: a result code, and optionally the data returned, the
 * exception that made it fail and a message.
 */
public class Result {

	public static final int RES_SUCCESS = 0;
	public static final int RES_FAIL = 1;
	public static final int RES_REG_FAIL = 2;
	public static final int RES_UPDATE_FAIL = 3;
	public static final int RES_CANNOT_GET_PUSHID = 4;

	public int resultCode;
	public Object data;
	public Exception exception;
	public String message;

	public Result(int resultCode) {
		this.resultCode = resultCode;
	}

	public Result(int resultCode, Object data) {
		this.resultCode = resultCode;
		this.data = data;
	}

	public Result(int resultCode, Exception exception) {
		this.resultCode = resultCode;
		this.exception = exception;
	}

	public Result(int resultCode, Exception exception, String message) {
		this.resultCode = resultCode;
		this.exception = exception;
		this.message = message;
	}

}
