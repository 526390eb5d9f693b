/*
 * Tests that ReceiveHandle dispatches a command by name to the receiver registered in command.xml,
 * and that CommandReceiveFactory.iniSetting reads a command.xml from the working directory.
 */
package cn.solnorix.util.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ReceiveHandleTest {

	@Test
	public void registeredCommandRunsItsReceiverAndUnknownAnswersError() {
		// command.xml ships under WEB-INF/classes and registers CacheReceive as "cache"
		RequestMessage request = new RequestMessage();
		request.setCommand("cache");
		ResponseMessage response = new ReceiveHandle().sendCommand(request);
		// The response carries the same request object back, and a receiver that returns nothing
		// yields ERROR with the empty-result message.
		assertSame(request, response.getRequest());
		assertEquals(Result.ERROR, response.getResult());
		assertEquals("该处理器返回结果为空。", response.getMessage());

		request.setCommand("nothing");
		response = new ReceiveHandle().sendCommand(request);
		// An unregistered name gives ERROR with a different message, so the two cases can be told
		// apart.
		assertEquals(Result.ERROR, response.getResult());
		assertEquals("没有处理器处理该命令。", response.getMessage());
	}

	@Test
	public void commandXmlInTheWorkingDirectoryIsRead() throws Exception {
		File file = new File("command.xml");
		// Registers CacheReceive under the new name "local".
		Files.write(file.toPath(), ("<commands><command><command-name>local</command-name>"
				+ "<command-class>cn.solnorix.util.agent.CacheReceive</command-class></command></commands>").getBytes("UTF-8"));
		try {
			CommandReceiveFactory.iniSetting();
		} finally {
			// The file is deleted even if loading fails, so it cannot affect other tests.
			file.delete();
		}
		RequestMessage request = new RequestMessage();
		request.setCommand("local");
		// The empty-result message shows that "local" reached CacheReceive; an unknown name would
		// give the other message.
		assertEquals("该处理器返回结果为空。", new ReceiveHandle().sendCommand(request).getMessage());
	}
}
