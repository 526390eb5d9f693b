/*
 * Immutable outcome of a remote operation: an OK or ERROR type plus message text, both fixed at
 * construction.
 */
package cn.solnorix.util.jssh;

/**
 * 远程操作的结果。
 */
public class CommandMessage {

	public enum MessageType {
		OK, ERROR
	}

	private final MessageType type;

	private final String message;

	public CommandMessage(MessageType type, String message) {
		this.type = type;
		this.message = message;
	}

	public MessageType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
