/*
 * Mutable holder for one page-action entry: its path, the action instance and its auth flag,
 * filled by VelocityServletXmlParser and keyed by path.
 */
package cn.solnorix.x2.common.http.action.velocity;

/**
 * VelocityServletAction.xml 中的一个 action
 */
public class VmServletBean {

	private String path;

	private IVelocityAction action;

	private boolean auth;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public IVelocityAction getAction() {
		return action;
	}

	public void setAction(IVelocityAction action) {
		this.action = action;
	}

	public boolean getAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}
}
