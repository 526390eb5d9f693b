/*
 * Contract for page actions: fill the Velocity context for the request and return the status code
 * and template to render.
 */
package cn.solnorix.x2.common.http.action.velocity;

import cn.solnorix.x2.common.http.action.Response;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * 页面处理器，把数据放入 context，返回模板
 */
public interface IVelocityAction {

	Response execute(String uid, Context context, HttpServletRequest request);
}
