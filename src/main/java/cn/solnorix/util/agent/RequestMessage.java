/*
 * Serializable holder for a single command string; ResponseMessage keeps a reference to the
 * request it answers.
 */
package cn.solnorix.util.agent;

import java.io.Serializable;

/**
 * 命令请求。
 */
public class RequestMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String command;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
