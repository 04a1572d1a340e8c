package cn.draridex.e3.platform.privilege.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A node of the engine's resource trees, made from one QX_Resources row.
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int pid;
	/**
	 * The row's display flag: 1 shows the resource in the display trees.
	 */
	private int show;
	private boolean leaf;
	private List<Resource> children;

	/**
	 * The row must hold non-null numbers under id, pid and show. A missing key throws
	 * NullPointerException.
	 */
	public Resource(Map<String, Object> row, boolean leaf) {
		this.id = ((Number) row.get("id")).intValue();
		this.pid = ((Number) row.get("pid")).intValue();
		this.show = ((Number) row.get("show")).intValue();
		this.leaf = leaf;
	}

	public int getId() {
		return id;
	}

	public int getPid() {
		return pid;
	}

	public int getShow() {
		return show;
	}

	public List<Resource> getChildren() {
		return children;
	}

	public void setChildren(List<Resource> children) {
		this.children = children;
	}

	/**
	 * Equality and hash use only id, so duplicate rows collapse to one node in sets and maps.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Resource && ((Resource) obj).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
