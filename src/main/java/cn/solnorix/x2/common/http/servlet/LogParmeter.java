/*
 * Holds a global switch that makes LogServlet log per-request call counts and timings.
 */
package cn.solnorix.x2.common.http.servlet;

public final class LogParmeter {

	public static boolean logStat = false;
	
}
