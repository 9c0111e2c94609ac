// Stand-in for the caGrid CQL object model (gov.nih.nci.cagrid.cqlquery), which no registry serves.
package gov.nih.nci.cagrid.cqlquery;

/**
 * CQL group: attributes, associations and nested groups joined by one operator.
 */
public class Group {
	private Attribute[] attribute;
	private Association[] association;
	private Group[] group;
	private LogicalOperator logicRelation;

	public Attribute[] getAttribute() { return attribute; }
	public void setAttribute(Attribute[] attribute) { this.attribute = attribute; }
	public Association[] getAssociation() { return association; }
	public void setAssociation(Association[] association) { this.association = association; }
	public Group[] getGroup() { return group; }
	public void setGroup(Group[] group) { this.group = group; }
	public LogicalOperator getLogicRelation() { return logicRelation; }
	public void setLogicRelation(LogicalOperator logicRelation) { this.logicRelation = logicRelation; }
}
