package cn.draridex.e3.platform.privilege.user;

import java.io.Serializable;

/**
 * The logged-in user, kept in the HTTP session.
 */
public class User implements Serializable {

	/**
	 * Fixed so that sessions serialized earlier still deserialize after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
