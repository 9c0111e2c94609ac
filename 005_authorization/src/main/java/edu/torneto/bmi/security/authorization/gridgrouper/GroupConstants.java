package edu.torneto.bmi.security.authorization.gridgrouper;

/**
 * The names of the groups that one permission of a resource is read from: R:Read for resource R
 * and permission Read, and R:ReadChildrenWhite and R:ReadChildrenBlack for its children.
 */
public class GroupConstants {
	private String permission;

	public GroupConstants(String permission) {
		this.permission = permission;
	}

	public String getInheritedWhiteGroupName(String resourceId) {
		return resourceId + ":" + permission;
	}

	public String getChildrenWhiteGroupName(String resourceId) {
		return resourceId + ":" + permission + "ChildrenWhite";
	}

	public String getChildrenBlackGroupName(String resourceId) {
		return resourceId + ":" + permission + "ChildrenBlack";
	}
}
