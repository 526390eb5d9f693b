package cn.solnorix.util.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ReceiveHandleTest {

	@Test
	public void registeredCommandRunsItsReceiverAndUnknownAnswersError() {
		// command.xml ships under WEB-INF/classes and registers CacheReceive as "cache"
		RequestMessage request = new RequestMessage();
		request.setCommand("cache");
		ResponseMessage response = new ReceiveHandle().sendCommand(request);
		assertSame(request, response.getRequest());
		assertEquals(Result.ERROR, response.getResult());
		assertEquals("该处理器返回结果为空。", response.getMessage());

		request.setCommand("nothing");
		response = new ReceiveHandle().sendCommand(request);
		assertEquals(Result.ERROR, response.getResult());
		assertEquals("没有处理器处理该命令。", response.getMessage());
	}
}
