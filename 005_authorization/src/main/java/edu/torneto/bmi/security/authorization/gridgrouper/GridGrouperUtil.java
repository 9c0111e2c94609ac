/*
 * Shared group-name builders for the Read and Write permissions.
 */
package edu.torneto.bmi.security.authorization.gridgrouper;

public class GridGrouperUtil {
	public static final GroupConstants READ_CONSTS = new GroupConstants("Read");
	public static final GroupConstants WRITE_CONSTS = new GroupConstants("Write");
}
