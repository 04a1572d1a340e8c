package cn.draridex.e3.policy.model;

import java.io.Serializable;

/**
 * Query filters of the user lists: a user id or name, and the application.
 */
public class PolicyDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	/**
	 * A new instance with all three fields null means no filter; the tests count every user of the
	 * directory with it.
	 */
	private Integer appId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}
}
