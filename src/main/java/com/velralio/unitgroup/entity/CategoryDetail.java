/*
 * Category tree node: an id, a name and a list of child nodes of the same type, so levels nest
 * recursively; CategralItemAdapter shows typename as the row text.
 */
package com.velralio.unitgroup.entity;

import java.util.List;

public class CategoryDetail {

	private int typeid;
	private String typename;
	private List<CategoryDetail> childitem;

	public CategoryDetail(int typeid, String typename, List<CategoryDetail> childitem) {
		this.typeid = typeid;
		this.typename = typename;
		this.childitem = childitem;
	}

	public int getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}

	public List<CategoryDetail> getChilditem() {
		return childitem;
	}

}
