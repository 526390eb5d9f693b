/*
 * Dispatches a request to the handler registered for its command name and returns a response
 * linked to that request, set to ERROR when no handler exists or the handler leaves the result
 * unset.
 */
package cn.solnorix.util.agent;

/**
 * 中心命令执行处理。
 */
public class ReceiveHandle implements ICommandService {
	public ResponseMessage sendCommand(RequestMessage request) {
		ICommandReceive commandReceive = CommandReceiveFactory.getCommandReceive(request.getCommand());
		if (commandReceive == null) {
			ResponseMessage response = new ResponseMessage();
			response.setRequest(request);
			response.setResult(Result.ERROR);
			response.setMessage("没有处理器处理该命令。");
			return response;
		}

		ResponseMessage response = new ResponseMessage();
		response.setRequest(request);
		commandReceive.execute(request, response);
		if (response.getResult() == null) {
			response.setResult(Result.ERROR);
			response.setMessage("该处理器未设定结果。");
		}
		return response;
	}

}
