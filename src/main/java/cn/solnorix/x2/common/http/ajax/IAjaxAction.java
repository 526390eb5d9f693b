/*
 * Contract for ajax handlers: given a uid and the request, return the ResultMessage to send back.
 */
package cn.solnorix.x2.common.http.ajax;

import javax.servlet.http.HttpServletRequest;

/**
 * ajax 处理器，AjaxServletAction.xml 中按路径配置
 */
public interface IAjaxAction {

	ResultMessage execute(String uid, HttpServletRequest request);
}
