package cn.draridex.e3.platform.privilege.util;

import java.io.Serializable;

/**
 * The application that the session works in, kept in the HTTP session.
 */
public class Application implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The explicit version above keeps stored sessions readable after compatible edits to this
	 * class.
	 */
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
