/*
 * Serializable reply pairing the RequestMessage it answers with a result value and a message text.
 * Java serialization of it also serializes the request and result objects, so any non-null ones
 * must be serializable too.
 */
package cn.solnorix.util.agent;

import java.io.Serializable;

/**
 * 命令返回。
 */
public class ResponseMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private RequestMessage request;

	private Result result;

	private String message;

	public RequestMessage getRequest() {
		return request;
	}

	public void setRequest(RequestMessage request) {
		this.request = request;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
