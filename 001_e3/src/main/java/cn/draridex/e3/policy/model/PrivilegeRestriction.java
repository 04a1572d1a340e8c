/*
 * Serializable bean of one restriction row, with plain accessors; priId ties it to the restricted
 * privilege's id. The bounds value1 and value2 are kept as strings, such as '0' and '100' in the
 * tests, so any ordering or conversion happens in the code that reads them.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;

/**
 * A row of QX_PRIVILEGERESTRICTION: a restriction on one privilege.
 */
public class PrivilegeRestriction implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String dsc;
	private Integer priId;
	/**
	 * Kept as an Integer code; the tests store 1 here, and 1 or 0 in effect.
	 */
	private Integer inclusiveType;
	private String value1;
	private String value2;
	private Integer effect;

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

	public Integer getPriId() {
		return priId;
	}

	public void setPriId(Integer priId) {
		this.priId = priId;
	}

	public Integer getInclusiveType() {
		return inclusiveType;
	}

	public void setInclusiveType(Integer inclusiveType) {
		this.inclusiveType = inclusiveType;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public Integer getEffect() {
		return effect;
	}

	public void setEffect(Integer effect) {
		this.effect = effect;
	}
}
