package cn.solnorix.x2.example;

import cn.solnorix.x2.common.http.ajax.IAjaxAction;
import cn.solnorix.x2.common.http.ajax.ResultMessage;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the given userId in the session.
 */
public class LoginAction implements IAjaxAction {

	@Override
	public ResultMessage execute(String uid, HttpServletRequest request) {
		String userId = request.getParameter("userId");
		request.getSession().setAttribute("userId", userId);
		ResultMessage message = new ResultMessage();
		message.setStatus(1);
		message.setData(userId);
		return message;
	}
}
