/*
 * Velocity page action that copies the request's name parameter into the template context and
 * renders vm/hello.vm with status 200; a missing parameter puts null.
 */
package cn.solnorix.x2.example;

import cn.solnorix.x2.common.http.action.Response;
import cn.solnorix.x2.common.http.action.velocity.IVelocityAction;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Puts the name parameter into the page.
 */
public class HelloAction implements IVelocityAction {

	@Override
	public Response execute(String uid, Context context, HttpServletRequest request) {
		context.put("name", request.getParameter("name"));
		return new Response(200, "vm/hello.vm");
	}
}
