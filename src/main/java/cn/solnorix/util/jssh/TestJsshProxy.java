/*
 * Command-line driver that uses JsshProxy to upload a WAR file to the host named by system
 * properties and runs operation.sh only if the upload reports OK. It prints the outcome of each
 * step, then runs start.sh and exits.
 */
package cn.solnorix.util.jssh;

import com.jcraft.jsch.JSchException;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class TestJsshProxy {

    public static void main(String[] args) throws JSchException {
        JsshProxy jssh = new JsshProxy(System.getProperty("jssh.host", "192.168.0.45"), "root", System.getProperty("jssh.password", "YOUR_PASSWORD"), 22);
        CommandMessage cm = jssh.updateFile(JsshProxy.FileType.WAR, new File(System.getProperty("jssh.war", "/Users/devuser/workspace/cms/dist/viva2.war")));
        // The message types are compared by their string form, using null-safe StringUtils.equals.
        if (StringUtils.equals(cm.getType().toString(), CommandMessage.MessageType.OK.toString())) {
            System.out.println("程序上传完毕！");
            cm = jssh.execute("operation.sh");
            if (StringUtils.equals(cm.getType().toString(), CommandMessage.MessageType.OK.toString())) {
                System.out.println("部署完毕！");
            } else {
                System.out.println("部署失败！");
            }
        } else {
            System.out.println("程序上传失败！");
        }
        
        // start.sh runs whether the upload and deploy succeeded or not, and its result is not
        // checked. System.exit ends the JVM even if other threads are still running.
        cm = jssh.execute("start.sh");
        System.exit(0);
    }
}
