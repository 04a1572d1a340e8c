/*
 * Serializable bean of an id, a name, a dsc and the owning application's id, with plain getters
 * and setters that store values as given, null included.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;

/**
 * A row of QX_PRIVILEGEGROUP: a named set of privileges of one application.
 */
public class PrivilegeGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String dsc;
	private Integer appId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDsc() {
		return dsc;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}
}
