// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.bean;

public enum MembershipStatus {
	MEMBER_OF, NOT_MEMBER_OF
}
