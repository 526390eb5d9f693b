/*
 * Ajax action that replies with status 1 and the uid it was given as data, so the JSON result
 * carries exactly the id the dispatcher passed in.
 */
package cn.solnorix.x2.example;

import cn.solnorix.x2.common.http.ajax.IAjaxAction;
import cn.solnorix.x2.common.http.ajax.ResultMessage;

import javax.servlet.http.HttpServletRequest;

/**
 * Answers the session's userId; AjaxServletAction.xml marks it auth.
 */
public class UserAction implements IAjaxAction {

	@Override
	public ResultMessage execute(String uid, HttpServletRequest request) {
		ResultMessage message = new ResultMessage();
		message.setStatus(1);
		message.setData(uid);
		return message;
	}
}
