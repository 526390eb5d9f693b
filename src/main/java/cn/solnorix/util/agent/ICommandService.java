package cn.solnorix.util.agent;

/**
 * 命令执行服务接口。
 */
public interface ICommandService {
	/**
	 * 发送命令。
	 */
	ResponseMessage sendCommand(RequestMessage request);
}
