// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.bean;

/**
 * Queries and nested expressions joined by one logical operator.
 */
public class MembershipExpression {
	private MembershipQuery[] membershipQuery;
	private MembershipExpression[] membershipExpression;
	private LogicalOperator logicRelation;

	public MembershipQuery[] getMembershipQuery() { return membershipQuery; }
	public void setMembershipQuery(MembershipQuery[] membershipQuery) { this.membershipQuery = membershipQuery; }
	public MembershipExpression[] getMembershipExpression() { return membershipExpression; }
	public void setMembershipExpression(MembershipExpression[] membershipExpression) { this.membershipExpression = membershipExpression; }
	public LogicalOperator getLogicRelation() { return logicRelation; }
	public void setLogicRelation(LogicalOperator logicRelation) { this.logicRelation = logicRelation; }
}
