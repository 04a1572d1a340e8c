/*
 * Mutable node of a recursive tree with the same fields as PolicyTree except the checked flag; its
 * children are of this type only, so the two kinds of node don't mix in one tree.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the trees without check boxes that the service turns into JSON.
 */
public class PolicyTreeNoCheck implements Serializable {

	private static final long serialVersionUID = 1L;
	private String text;
	private Integer ids;
	private String cls;
	/**
	 * Primitive, so a new node is not a leaf until set.
	 */
	private boolean leaf;
	private List<PolicyTreeNoCheck> children;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getIds() {
		return ids;
	}

	public void setIds(Integer ids) {
		this.ids = ids;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public List<PolicyTreeNoCheck> getChildren() {
		return children;
	}

	public void setChildren(List<PolicyTreeNoCheck> children) {
		this.children = children;
	}
}
