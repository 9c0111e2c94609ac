// Stand-in for the caGrid CQL object model (gov.nih.nci.cagrid.cqlquery), which no registry serves.
package gov.nih.nci.cagrid.cqlquery;

public enum Predicate {
	EQUAL_TO, NOT_EQUAL_TO, LIKE, IS_NULL, IS_NOT_NULL, LESS_THAN, LESS_THAN_EQUAL_TO, GREATER_THAN, GREATER_THAN_EQUAL_TO;

	public String getValue() { return name(); }
}
