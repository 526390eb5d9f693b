/*
 * Sets up a Velocity MVC servlet. Subclasses supply how the context is filled and the login, error
 * and user-id names. Init loads velocity.properties from the classpath, starts the Velocity engine
 * and parses VelocityServletAction.xml into a static map from servlet path to action bean. On each
 * request, requestServer reads the user id from the session and runs doRequest, then always calls
 * saveLog. doRequest builds a fresh VelocityContext, lets the subclass fill it, and runs the
 * action found by servlet path. It then turns the returned Response code into a redirect, a 304 or
 * a rendered template.
 */
package cn.solnorix.x2.common.http.servlet;

import cn.solnorix.util.ClassLoaderUtil;
import cn.solnorix.x2.common.http.action.Response;
import cn.solnorix.x2.common.http.action.velocity.VelocityServletXmlParser;
import cn.solnorix.x2.common.http.action.velocity.VmServletBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.JDOMException;

/**
 * 只需要把业务层的配置文件 VelocityServletAction.xml 放到resource下面，这里读取所有的 action
 * 由 action 接口处理数据，把处理好的数据放到 context 中返回。
 */
public abstract class MVCVelocityServlet extends LogServlet {

	/**
	 * One charset for reading the properties file, loading templates and the response content
	 * type.
	 */
	public static final String ENCODE = "UTF-8";
	private static final long serialVersionUID = -3329444102562079189L;
	/**
	 * Static, so all instances share it, and init replaces it as a whole; until then, or if
	 * parsing fails, lookups miss and every path gets the error view.
	 */
	protected static Map<String, VmServletBean> actionMap = Collections.emptyMap();

	/*
	 * 读取项目中的 VelocityServlet 相关文件
	 * velocity.properties 是velocity的配置文件
	 * VelocityServletAction.xml是业务处理类，自己添加
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// velocity.properties must be on the classpath as a plain file, since getResource returns
		// null when it is absent and the URL's file part is opened directly.
		String configFile = getClass().getResource("/velocity.properties").getFile();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		Properties properties = new Properties();
		// If loading fails the error is only printed and Velocity starts with whatever properties
		// were read, possibly none.
		try {
			fis = new FileInputStream(configFile);
			isr = new InputStreamReader(fis, ENCODE);
			properties.load(isr);
			fis.close();
			isr.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Registered under the ServletContext class name before Velocity.init, so components built
		// during init can look it up.
		Velocity.setApplicationAttribute(ServletContext.class.getName(), config == null ? null : config.getServletContext());
		Velocity.init(properties);
		URL url = ClassLoaderUtil.getResource("VelocityServletAction.xml", null);
		try {
			// Keys must be servlet paths, because executeRequest looks actions up with
			// request.getServletPath().
			actionMap = VelocityServletXmlParser.parserXml(url.getFile());
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void requestServer(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// getSession() creates a session if none exists; uid is null when the attribute is unset.
		String uid = (String) request.getSession().getAttribute(getVarUserId());
		try {
			doRequest(uid, request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached even when doRequest throws, since that is caught just above; the original uid is
		// logged, not the one fillContext may return.
		saveLog(uid, request, request.getSession().getId());
	}

	protected void doRequest(String uid, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Context context = null;
		try {
			// Cache headers come first so every outcome, including 302, 304 and 400, carries them.
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			context = new VelocityContext();
			// The uid that fillContext returns, not the session value, is what executeRequest and
			// the action see.
			uid = fillContext(uid, context, request);
			Response message = executeRequest(uid, context, request);
			// Example: code 302 with uri "/home" under context path "/app" sends Location
			// "/app/home"; codes other than 302, 304 and 200 write nothing and keep the default
			// status.
			switch (message.getCode()) {
			case 302:
				response.setStatus(302);
				message.setCookies(response);
				response.setHeader("Location", request.getContextPath() + message.getUri());
				break;
			case 304:
				response.setStatus(304);
				break;
			case 200:
				message.setCookies(response);
				response.setContentType("text/html;charset=" + ENCODE);
				// A template is loaded only for 200; a missing template raises
				// ResourceNotFoundException, which becomes status 400.
				Template template = handleRequest(message.getUri(), request, context);
				template.merge(context, response.getWriter());
				break;
			default:
				break;
			}
		} catch (IOException e) {
			response.setStatus(400);
		} catch (ResourceNotFoundException e) {
			response.setStatus(400);
		} catch (RuntimeException e) {
			response.setStatus(400);
			e.printStackTrace();
		} finally {
			// Runs on every path; context is still null if setting headers threw.
			requestCleanup(request, response, context);
		}
	}

	/**
	 * Hook for template choice; the default ignores request and context and loads by uri in UTF-8.
	 */
	protected Template handleRequest(String uri, HttpServletRequest request, Context context) {
		return Velocity.getTemplate(uri, ENCODE);
	}

	/**
	 * Returns the user id to use for the rest of the request, which may differ from the one passed
	 * in.
	 */
	protected abstract String fillContext(String uid, Context context, HttpServletRequest request);

	protected abstract String getLoginURI();

	protected abstract String getErrorURI();

	/**
	 * Name of the session attribute that holds the logged-in user id.
	 */
	protected abstract String getVarUserId();

	/**
	 * 根据url 找到对应的action 对其中的数据进行处理
	 */
	protected Response executeRequest(String uid, Context context, HttpServletRequest request) {
		// Only the servlet path is matched; path info is ignored.
		VmServletBean action = actionMap.get(request.getServletPath());
		if (action != null) {
			// An action that needs auth with no uid renders the login view with status 200, not a
			// redirect; "forward" keeps the requested path for that view.
			if (action.getAuth() && StringUtils.isEmpty(uid)) {
				context.put("forward", request.getServletPath());
				return new Response(200, getLoginURI());
			}
			// Timing covers only the action's execute call.
			long start = System.currentTimeMillis();
			Response message = action.getAction().execute(uid, context, request);
			log.info("*性能调试 " + request.getServletPath() + " action执行时长 = " + (System.currentTimeMillis() - start) + " ms");
			return message;
		} else {
			// An unknown path still answers 200, rendering the error view with the message in
			// __error_info__.
			context.put("__error_info__", "找不到 " + request.getServletPath() + " 对应的视图");
			return new Response(200, getErrorURI());
		}
	}

	/**
	 * Empty by default; runs in doRequest's finally block after every request.
	 */
	protected void requestCleanup(HttpServletRequest request, HttpServletResponse response, Context context) {
	}

	@SuppressWarnings("unused")
	private static String getPath(HttpServletRequest request) {
		String path = (String) request.getAttribute("javax.servlet.include.servlet_path");
		String info;
		if (path != null) {
			info = (String) request.getAttribute("javax.servlet.include.path_info");
		} else {
			path = request.getServletPath();
			info = request.getPathInfo();
		}
		if (info != null) {
			path = path + info;
		}
		return path;
	}

}
