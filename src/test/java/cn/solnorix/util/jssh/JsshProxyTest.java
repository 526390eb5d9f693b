/*
 * Runs JsshProxy against an in-process SSH server on loopback. The tests cover uploading a file,
 * running scripts that succeed or fail, and being refused on a wrong password or on a host name
 * missing from known_hosts. The server and a known_hosts file holding its key are set up once for
 * the class, and the jssh.knownHosts property points JsshProxy at that file.
 */
package cn.solnorix.util.jssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JsshProxyTest {

	private static SshServer sshd;

	private static Path home;

	/** an SSH peer on loopback: password login, SFTP rooted at the home directory, commands run there by the local shell */
	@BeforeClass
	public static void startSshd() throws Exception {
		home = Files.createTempDirectory("home");
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 picks a free port; later code reads the actual port from getPort.
		sshd.setPort(0);
		// The host key is generated into a temp file, so each run has a fresh key, and known_hosts
		// is built from it below.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempDirectory("hostkey").resolve("key.ser")));
		sshd.setPasswordAuthenticator((user, password, session) -> "deployer".equals(user) && "s3cret".equals(password));
		// SFTP sees home as its root, so JsshProxy's upload to "./" lands directly in home.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Every exec command runs through /bin/sh after changing into home, so "sh operation.sh"
		// finds the script written there.
		sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", "cd '" + home + "' && " + command).createShell(channel));
		sshd.start();
		// the peer's host key, as ssh-keyscan would record it for 127.0.0.1 on this port
		KeyPair key = sshd.getKeyPairProvider().loadKeys(null).iterator().next();
		Path knownHosts = Files.createTempFile("known_hosts", "");
		Files.write(knownHosts, ("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes("UTF-8"));
		// Set before any test runs, because openSession reads this property on every connection.
		System.setProperty("jssh.knownHosts", knownHosts.toString());
	}

	@AfterClass
	public static void stopSshd() throws Exception {
		sshd.stop(true);
	}

	@Test
	public void uploadsTheWarAndRunsScripts() throws Exception {
		File war = File.createTempFile("viva2", ".war");
		Files.write(war.toPath(), "war-bytes".getBytes("UTF-8"));
		JsshProxy jssh = new JsshProxy("127.0.0.1", "deployer", "s3cret", sshd.getPort());

		CommandMessage cm = jssh.updateFile(JsshProxy.FileType.WAR, war);
		assertEquals(CommandMessage.MessageType.OK, cm.getType());
		// The uploaded bytes must equal the local file's, under the same file name.
		assertArrayEquals("war-bytes".getBytes("UTF-8"), Files.readAllBytes(home.resolve(war.getName())));

		// ls lists the uploaded war, so its name in the output shows that the script ran in home.
		Files.write(home.resolve("operation.sh"), "ls\necho deployed\n".getBytes("UTF-8"));
		cm = jssh.execute("operation.sh");
		assertEquals(CommandMessage.MessageType.OK, cm.getType());
		assertTrue(cm.getMessage(), cm.getMessage().contains(war.getName()) && cm.getMessage().contains("deployed"));

		// Text on stderr followed by exit 3 must give ERROR, with the stderr text still in the
		// message.
		Files.write(home.resolve("start.sh"), "echo no server >&2\nexit 3\n".getBytes("UTF-8"));
		cm = jssh.execute("start.sh");
		assertEquals(CommandMessage.MessageType.ERROR, cm.getType());
		assertTrue(cm.getMessage(), cm.getMessage().contains("no server"));
	}

	@Test
	public void refusedLoginAndUnknownHostKeyAnswerError() {
		JsshProxy jssh = new JsshProxy("127.0.0.1", "deployer", "wrong", sshd.getPort());
		// Login fails before the file is read, so it does not matter whether pom.xml exists.
		assertEquals(CommandMessage.MessageType.ERROR, jssh.updateFile(JsshProxy.FileType.WAR, new File("pom.xml")).getType());
		assertEquals(CommandMessage.MessageType.ERROR, jssh.execute("operation.sh").getType());

		// known_hosts has the key for 127.0.0.1 only: under another name the host is not trusted
		CommandMessage cm = new JsshProxy("localhost", "deployer", "s3cret", sshd.getPort()).execute("operation.sh");
		// The message is passed as the assertion text, so a failure shows what the connection
		// attempt reported.
		assertEquals(cm.getMessage(), CommandMessage.MessageType.ERROR, cm.getType());
	}
}
