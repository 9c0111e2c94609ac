// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.bean;

public class MembershipQuery {
	private GroupIdentifier groupIdentifier;
	private MembershipStatus membershipStatus;

	public GroupIdentifier getGroupIdentifier() { return groupIdentifier; }
	public void setGroupIdentifier(GroupIdentifier groupIdentifier) { this.groupIdentifier = groupIdentifier; }
	public MembershipStatus getMembershipStatus() { return membershipStatus; }
	public void setMembershipStatus(MembershipStatus membershipStatus) { this.membershipStatus = membershipStatus; }
}
