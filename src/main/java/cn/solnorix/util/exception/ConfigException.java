/*
 * Unchecked exception for configuration reading failures that keeps both the message and the
 * underlying cause.
 */
package cn.solnorix.util.exception;

/**
 * 配置读取异常
 */
public class ConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
