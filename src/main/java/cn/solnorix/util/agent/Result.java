package cn.solnorix.util.agent;

/**
 * 命令返回结果枚举。
 */
public enum Result {
	/**
	 * 执行成功。
	 */
	OK,
	/**
	 * 执行失败。
	 */
	ERROR;
}
