/*
 * Serializable bean mirroring one privilege row with plain accessors: its names, its application,
 * the resource and operation it covers, its parent and a deletion flag. All ids are Integer, so
 * any may be null until set.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;

/**
 * A row of QX_PRIVILEGES: one operation on one resource, or a folder of privileges.
 */
public class Privilege implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String dsc;
	private Integer appId;
	private Integer resId;
	private Integer opId;
	/**
	 * Parent privilege id; the tests put top-level rows under 0 and a folder's privileges under
	 * the folder's id.
	 */
	private Integer pid;
	private Integer delFlag;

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

	public Integer getResId() {
		return resId;
	}

	public void setResId(Integer resId) {
		this.resId = resId;
	}

	public Integer getOpId() {
		return opId;
	}

	public void setOpId(Integer opId) {
		this.opId = opId;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public Integer getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}
}
