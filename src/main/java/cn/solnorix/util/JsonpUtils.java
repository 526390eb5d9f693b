package cn.solnorix.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * 跨域请求工具类
 *
 */
public class JsonpUtils {

	/**
	 * 跨域请求工具方法
	 * @param callback 回调的方法名
	 * @param json 需要返回的json
	 * @param response HTTP 响应
	 */
	public static void printJSONP(String callback, String json, HttpServletResponse response) throws IOException {
		// Set before getWriter so the writer encodes as UTF-8.
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		// only plain identifiers are accepted as callback names
		if (callback != null && !"".equals(callback) && callback.matches("[\\w.$]+")) {
			response.setHeader("Content-Type", "text/javascript;charset=UTF-8");
			out.print(callback);
			out.print("(");
			out.print(json);
			out.print(");");
		} else {
			response.setHeader("Content-Type", "text/html;charset=UTF-8");
			out.print(json);
		}
	}

}
