/*
 * Mutable node of a recursive tree: a label, an integer id, a cls string, leaf and checked flags,
 * and a list of children of the same type. Nothing here links or checks nodes, so a leaf with
 * children or a null children list is kept as set.
 */
package cn.draridex.e3.policy.model;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the checkable trees that the service turns into JSON.
 */
public class PolicyTree implements Serializable {

	private static final long serialVersionUID = 1L;
	private String text;
	private Integer ids;
	private String cls;
	/**
	 * Primitive flags, so a new node is neither leaf nor checked until set.
	 */
	private boolean leaf;
	private boolean checked;
	private List<PolicyTree> children;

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<PolicyTree> getChildren() {
		return children;
	}

	public void setChildren(List<PolicyTree> children) {
		this.children = children;
	}
}
