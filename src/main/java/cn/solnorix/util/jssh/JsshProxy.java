/*
 * Deploys over SSH with password login: updateFile copies a local file by SFTP into the remote
 * directory of its FileType, and execute runs a script with sh and reports its exit code and
 * output. Each call opens its own session through openSession and closes it in finally.
 * openSession accepts only hosts whose key is already in known_hosts. Failures come back as an
 * ERROR CommandMessage, not as exceptions.
 */
package cn.solnorix.util.jssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 通过 SSH 上传程序并执行部署脚本。
 */
public class JsshProxy {

	/**
	 * 上传文件的类型，对应远程目录（相对登录用户的主目录）。
	 */
	public enum FileType {
		WAR(".");

		/**
		 * Joined to the file name with "/", so WAR's "." puts "app.war" at "./app.war", in the
		 * directory the SFTP channel starts in.
		 */
		private final String remoteDir;

		FileType(String remoteDir) {
			this.remoteDir = remoteDir;
		}
	}

	/**
	 * Milliseconds allowed for connecting the session and each channel.
	 */
	private static final int TIMEOUT = 30000;

	private final String host;
	private final String user;
	private final String password;
	private final int port;

	public JsshProxy(String host, String user, String password, int port) {
		this.host = host;
		this.user = user;
		this.password = password;
		this.port = port;
	}

	/**
	 * 通过 SFTP 上传文件到类型对应的远程目录。
	 */
	public CommandMessage updateFile(FileType type, File file) {
		Session session = null;
		try {
			session = openSession();
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(TIMEOUT);
			// The remote name keeps only the local file's name; with JSch's default put mode an
			// existing remote file of that name is overwritten.
			sftp.put(file.getAbsolutePath(), type.remoteDir + "/" + file.getName());
			sftp.disconnect();
			return new CommandMessage(CommandMessage.MessageType.OK, file.getName());
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null", so the returned
			// message is never null.
			return new CommandMessage(CommandMessage.MessageType.ERROR, String.valueOf(e.getMessage()));
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/**
	 * 在登录用户的主目录下执行脚本，退出码为 0 时返回 OK，消息为脚本的输出。
	 */
	public CommandMessage execute(String script) {
		Session session = null;
		try {
			session = openSession();
			ChannelExec exec = (ChannelExec) session.openChannel("exec");
			exec.setCommand("sh " + script);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Stderr goes into the same buffer as stdout, so a failing script's error text reaches
			// the caller; true keeps JSch from closing the buffer when the channel ends.
			exec.setErrStream(output, true);
			InputStream in = exec.getInputStream();
			exec.connect(TIMEOUT);
			byte[] buf = new byte[1024];
			// Copies stdout into the buffer until the stream reports end of input.
			for (int n; (n = in.read(buf)) >= 0;) {
				output.write(buf, 0, n);
			}
			// The exit status is set only once the channel is closed; read earlier, getExitStatus
			// gives -1 and the result would be ERROR.
			while (!exec.isClosed()) {
				Thread.sleep(50);
			}
			exec.disconnect();
			// Exit code 0 maps to OK and any other, for example 3, to ERROR; the output is decoded
			// as UTF-8 either way.
			return new CommandMessage(exec.getExitStatus() == 0 ? CommandMessage.MessageType.OK : CommandMessage.MessageType.ERROR,
					output.toString("UTF-8"));
		} catch (Exception e) {
			return new CommandMessage(CommandMessage.MessageType.ERROR, String.valueOf(e.getMessage()));
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

	private Session openSession() throws Exception {
		JSch jsch = new JSch();
		// 主机公钥须已记在 known_hosts 中（默认 ~/.ssh/known_hosts，可用 -Djssh.knownHosts 指定）
		jsch.setKnownHosts(System.getProperty("jssh.knownHosts", System.getProperty("user.home") + "/.ssh/known_hosts"));
		Session session = jsch.getSession(user, host, port);
		session.setPassword(password);
		// With "yes", connect fails for a host whose key is missing from known_hosts or differs
		// from the key stored there, and nothing is added to the file.
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect(TIMEOUT);
		return session;
	}
}
