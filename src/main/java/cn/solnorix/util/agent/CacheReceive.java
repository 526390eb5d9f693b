/*
 * Always marks the response ERROR with a fixed message, ignoring the request.
 */
package cn.solnorix.util.agent;

/**
 * 数据返回缓存处理。
 */
public class CacheReceive implements ICommandReceive {
	/**
	 * 始终返回错误结果。
	 */
	public void execute(RequestMessage request, ResponseMessage response) {
		response.setResult(Result.ERROR);
		response.setMessage("该处理器返回结果为空。");
	}
}
