/*
 * Base servlet that routes GET and POST through one request method. That method wraps the request
 * and response, lets the subclass fill them in requestServer, then writes the buffered response
 * and saves the session. The session id comes from the TOKEN cookie or, failing that, from the
 * TOKEN parameter, and a new TOKEN cookie is issued when the session id changes. For each path
 * listed in AjaxServletAction.xml or VelocityServletAction.xml, it keeps a call count, a total
 * time and a maximum time in milliseconds. saveLog lets subclasses queue a BI record with client
 * IP, device id, URL and service name.
 */
package cn.solnorix.x2.common.http.servlet;

import cn.solnorix.util.ClassLoaderUtil;
import cn.solnorix.util.CookieUtils;
import cn.solnorix.util.log.LogBi;
import cn.solnorix.util.log.LogCached;
import cn.solnorix.x2.common.http.ajax.AjaxServletXmlParser;
import cn.solnorix.x2.common.http.session.VHttpServletRequest;
import cn.solnorix.x2.common.http.session.VHttpServletResponse;
import cn.solnorix.x2.common.spring.CacheCallCountStat;
import cn.solnorix.x2.common.spring.DaoCallCountStat;
import cn.solnorix.x2.common.spring.ServiceCallCountStat;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

public abstract class LogServlet extends HttpServlet {

	protected static final Logger log = Logger.getLogger(LogServlet.class);

	public static final String CHARACTER_ENCODING = "UTF-8";

	/**
	 * Per-path counters keyed by servlet path; the maps are filled in init and afterwards only
	 * read, while their AtomicLong values are updated concurrently.
	 */
	public static final Map<String, AtomicLong> accessCountMap = new HashMap<String, AtomicLong>();	
	
	public static final Map<String, AtomicLong> accessStatDateMap = new HashMap<String, AtomicLong>();
	
	public static final Map<String, AtomicLong> accessMaxDateMap = new HashMap<String, AtomicLong>();
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		URL url1 = ClassLoaderUtil.getResource("AjaxServletAction.xml", null);
		URL url2 = ClassLoaderUtil.getResource("VelocityServletAction.xml",null); 
		try {
			// Each init call puts fresh zeroed counters, so initializing another subclass instance
			// resets the counts for these paths.
			Set<String> paths = AjaxServletXmlParser.parserXml(url1.getFile())
					.keySet();
			for (String path : paths) {
				accessCountMap.put(path, new AtomicLong());
				accessStatDateMap.put(path, new AtomicLong());
				accessMaxDateMap.put(path, new AtomicLong());
			}
			
			paths = AjaxServletXmlParser.parserXml(url2.getFile())
					.keySet();
			for (String path : paths) {
				accessCountMap.put(path, new AtomicLong());
				accessStatDateMap.put(path, new AtomicLong());
				accessMaxDateMap.put(path, new AtomicLong());
			}
			
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public abstract void requestServer(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request(request, response);
	}

	public void request(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		long start = System.currentTimeMillis();
		// Paths not listed in either XML file are not counted.
		if (accessCountMap.get(request.getServletPath()) != null) {
			accessCountMap.get(request.getServletPath()).incrementAndGet();
		}
		
		// The encoding is set before any parameter is read below.
		request.setCharacterEncoding(CHARACTER_ENCODING);
		// 页面生成的数据全部用UTF-8
		response.setCharacterEncoding(CHARACTER_ENCODING);
		
		String sessionId = CookieUtils.getCookieValue(request, "TOKEN", null);
		// The cookie takes precedence over the request parameter; if both are missing, sessionId
		// stays null.
		if(sessionId == null)
			sessionId = request.getParameter("TOKEN");
		
		VHttpServletRequest vRequest = new VHttpServletRequest(request,sessionId);
		VHttpServletResponse vResponse = new VHttpServletResponse(response);

		// initCount is called just before requestServer and getCount right after, so the logged
		// counts cover the subclass work.
		if (LogParmeter.logStat) {
			long requestStart = System.currentTimeMillis();
			ServiceCallCountStat.initCount();
			DaoCallCountStat.initCount();
			CacheCallCountStat.initCount();

			requestServer(vRequest, vResponse);

			log.info("serviceCount= "+ServiceCallCountStat.getCount() 
					+" daoCount= "+DaoCallCountStat.getCount()
					+" cacheCount= "+CacheCallCountStat.getCount());
			log.info("*性能调试 " + request.getServletPath() + " 模板生成总共= "+ (System.currentTimeMillis() - requestStart) + " ms");
		}else{
			requestServer(vRequest, vResponse);
		}			
		
		// Issues a TOKEN cookie when a session exists whose id differs from the incoming one, e.g.
		// a newly created session; the cookie is set before the buffered response is written.
		if(vRequest.isHasSession() && !vRequest.getSession().getId().equals(sessionId)){
			CookieUtils.setCookie(response, "TOKEN", vRequest.getSession().getId());
		}
		
		if (LogParmeter.logStat) {	
			long writeStart = System.currentTimeMillis();
			vResponse.writerResponse();
			long writeEnd = System.currentTimeMillis() - writeStart;
			
			long sessionSaveStart = System.currentTimeMillis();
			vRequest.saveSession();
			
			log.info("*性能调试 " + request.getServletPath() + " doPost总共= "
					+ (System.currentTimeMillis() - start) + " ms"+ " (wirte数据=" + writeEnd + "ms"
					+ " Session保存时长＝" + (System.currentTimeMillis() - sessionSaveStart) + "ms)");
			log.info("＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
		}else{
			vResponse.writerResponse();	
			
			vRequest.saveSession();
		}
		
		// The elapsed time covers the whole request, including writing the response and saving the
		// session.
		long time = System.currentTimeMillis() - start;
		
		if(accessStatDateMap.get(request.getServletPath())!=null){
			accessStatDateMap.get(request.getServletPath()).addAndGet(time);
		}
		
		AtomicLong atomicLong = accessMaxDateMap.get(request.getServletPath());
		if (atomicLong  != null) {		
			long oldMax  = atomicLong.get();
			// Lock-free maximum: with a max of 40 and a time of 55 the swap succeeds; if another
			// thread stored 60 first, the swap fails, 60 is reread and the loop stops because 55
			// is not greater.
			while (time > oldMax && !atomicLong.compareAndSet(oldMax ,time)) {
				oldMax = atomicLong.get();
			}			
		}
	}

	/**
	 * Fills the record from the request and hands it to LogCached's queue.
	 */
	public void saveLog(String uid,HttpServletRequest request,String token){
		LogBi logBi = new LogBi();
		String ip = request.getHeader("x-forwarded-for");
		// Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, treating empty or
		// "unknown" as absent, and finally falls back to the socket address.
		if (ip == null || ip.length() == 0
				|| "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0
				|| "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0
				|| "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		String deviceid = request.getHeader("deviceid");
		// A missing or empty header, or one that spells null in any of three casings, falls back
		// to the deviceid parameter.
		if(deviceid==null||"".equals(deviceid)||"null".equals(deviceid)||"NULL".equals(deviceid)||"Null".equals(deviceid)){
			deviceid = request.getParameter("deviceid");
		}
		String url = request.getRequestURL().toString();
		if(request.getQueryString()!=null && !"null".equals(request.getQueryString())){
			url += "?"+request.getQueryString();
		}
		if(token!=null){
			logBi.setToken(token);
		}
		if(uid!=null){
			logBi.setUid(uid);
		}
		String service = request.getServletPath();
		// Drops the leading slash, e.g. "/user/login" gives "user/login"; this expects a non-empty
		// servlet path.
		service = service.substring(1, service.length());
		logBi.setDeviceid(deviceid);
		logBi.setResource(url);
		logBi.setProtocol(request.getProtocol());
		logBi.setMethod(request.getMethod());
		logBi.setUserIp(ip);
		logBi.setUserAgent(request.getHeader("User-Agent"));
		logBi.setService(service);
		LogCached.setLogBiQueue(logBi);		
	}
	
}
