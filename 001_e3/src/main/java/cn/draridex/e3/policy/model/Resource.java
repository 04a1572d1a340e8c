/*
 * Serializable bean of one resource row, a node of a per-application tree, with plain accessors
 * that store values as given. Parent links go through pid, with 0 for a top-level node in the
 * tests, and isLeaf is an Integer 0 or 1 rather than a boolean.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;

/**
 * A row of QX_RESOURCES: a folder or a leaf resource of one application.
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String dsc;
	/**
	 * Serial string; the tests set it to the upper-cased name, and the service keys a user's
	 * privileges by it.
	 */
	private String resSN;
	private String url;
	private String target;
	private Integer appId;
	/**
	 * 1 for a live row; the tests mark a resource deleted by setting it to 0.
	 */
	private Integer delFlag;
	private Integer orderNum;
	private Integer pid;
	/**
	 * Type code string; the tests use '002_006' for business resources and '002_004' for URL
	 * resources.
	 */
	private String type;
	private Integer isLeaf;
	private Integer level;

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

	public String getResSN() {
		return resSN;
	}

	public void setResSN(String resSN) {
		this.resSN = resSN;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public Integer getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(Integer isLeaf) {
		this.isLeaf = isLeaf;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}
