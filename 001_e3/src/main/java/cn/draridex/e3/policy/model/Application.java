/*
 * Serializable bean of an integer id and three strings, name, url and dsc, each held as given by a
 * plain getter and setter; nothing checks or converts values, so any may be null.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;

/**
 * One managed application: a row of QX_APPLICATIONS.
 */
public class Application implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String url;
	private String dsc;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDsc() {
		return dsc;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}
}
