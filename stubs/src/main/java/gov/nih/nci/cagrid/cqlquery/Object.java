// Stand-in for the caGrid CQL object model (gov.nih.nci.cagrid.cqlquery), which no registry serves.
package gov.nih.nci.cagrid.cqlquery;

/**
 * A class of the query: its name and at most one of attribute, association or group.
 */
public class Object {
	private String name;
	private Attribute attribute;
	private Association association;
	private Group group;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Attribute getAttribute() { return attribute; }
	public void setAttribute(Attribute attribute) { this.attribute = attribute; }
	public Association getAssociation() { return association; }
	public void setAssociation(Association association) { this.association = association; }
	public Group getGroup() { return group; }
	public void setGroup(Group group) { this.group = group; }
}
