/*
 * Mutable holder for one ajax entry: its path, the action instance and its auth flag, filled by
 * AjaxServletXmlParser and keyed by path.
 */
package cn.solnorix.x2.common.http.ajax;

/**
 * AjaxServletAction.xml 中的一个 action
 */
public class AjaxServletBean {

	private String path;

	private IAjaxAction action;

	private boolean auth;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public IAjaxAction getAction() {
		return action;
	}

	public void setAction(IAjaxAction action) {
		this.action = action;
	}

	public boolean getAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}
}
