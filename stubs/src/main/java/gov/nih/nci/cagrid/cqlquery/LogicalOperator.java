// Stand-in for the caGrid CQL object model (gov.nih.nci.cagrid.cqlquery), which no registry serves.
package gov.nih.nci.cagrid.cqlquery;

public enum LogicalOperator {
	AND, OR;

	public String getValue() { return name(); }
}
