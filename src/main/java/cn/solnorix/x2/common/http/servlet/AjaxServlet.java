/*
 * Dispatches each request by servlet path to an action bean loaded from AjaxServletAction.xml
 * during init. An action marked as needing auth is refused with a status-0 JSON message when the
 * session has no userId. Otherwise the action runs with that uid, and its result is written as
 * text, or a status-0 error is written when it returns null. Handled requests, including ones
 * whose action fails, are then queued as BI log records via saveLog. Unknown paths get status 400
 * with no body.
 */
package cn.solnorix.x2.common.http.servlet;

import cn.solnorix.util.ClassLoaderUtil;
import cn.solnorix.x2.common.http.ajax.AjaxServletBean;
import cn.solnorix.x2.common.http.ajax.AjaxServletXmlParser;
import cn.solnorix.x2.common.http.ajax.ResultMessage;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

public class AjaxServlet extends LogServlet {

	private static final Logger log = Logger.getLogger(AjaxServlet.class);

	/**
	 * Shared by all instances; until init replaces it, every lookup returns null and requests get
	 * 400.
	 */
	protected static Map<String, AjaxServletBean> ajaxActionMap = Collections.EMPTY_MAP;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		URL url = ClassLoaderUtil.getResource("AjaxServletAction.xml",null);
		try {
			ajaxActionMap = AjaxServletXmlParser.parserXml(url.getFile());
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestServer(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String token = request.getSession().getId();
		String uid = (String) request.getSession().getAttribute("userId");

		AjaxServletBean bean = ajaxActionMap.get(request.getServletPath());
		if (bean != null) {
			if (bean.getAuth()
					&& (uid == null || "".equals(uid) || "null".equals(uid))) {
				ResultMessage errorStatus = new ResultMessage();
				errorStatus.setStatus(0);
				errorStatus.setData("您的账户已退出登录状态，请重新登录");
				errorStatus.setStatusMessage("您的账户已退出登录状态，请重新登录");

				log.debug("sessionId=" + request.getSession().getId() + " devid="
						+ request.getHeader("deviceid") + " 无效token===》" + 
						request.getParameter("token"));
				printToJson(response, JSONObject.toJSONString(errorStatus));
				return;
			}

			try {
				long start = System.currentTimeMillis();
				ResultMessage json = bean.getAction().execute(uid, request);
				if (json != null) {
					// Cookies go onto the response before the body is written.
					json.setCookies(response);
				}
				log.info("*性能调试 " + request.getServletPath() + " ajax执行时长 = "
						+ (System.currentTimeMillis() - start) + " ms");
				if (null != json) {
					response.getWriter().write(json.toString());
				}else{
					ResultMessage errorStatus = new ResultMessage();
					errorStatus.setStatus(0);
					errorStatus.setStatusMessage("返回数据错误.");
					printToJson(response, JSONObject.toJSONString(errorStatus));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failing action leaves a 500 status but still falls through to saveLog.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			saveLog(uid, request, token);
		} else {
			response.setStatus(400);
			log.error("URI=" + request.getServletPath() + ", 没有指定的ajax处理器");
		}

	}
	
	
	
	/**
	 * Writes the message as UTF-8 with headers that stop HTTP/1.0 and HTTP/1.1 caches from storing
	 * the reply.
	 */
	public void printToJson(HttpServletResponse response, String message) {
		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("utf-8");
		// Set standard HTTP/1.0 no-cache header.
		response.setHeader("Pragma", "No-cache");
		// Set standard HTTP/1.1 no-cache header.
		response.setHeader("Cache-Control", "no-cache");
		// Set standard HTTP/1.0 no-cache header.
		response.setDateHeader("Expires", 0);
		try {
			response.getWriter().print(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
