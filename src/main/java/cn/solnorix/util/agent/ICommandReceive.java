package cn.solnorix.util.agent;

/**
 * 命令执行接口。
 */
@SuppressWarnings("all")
public interface ICommandReceive {

	/**
	 * 命令执行接口方法。
	 */
	void execute(RequestMessage request, ResponseMessage response);
}
