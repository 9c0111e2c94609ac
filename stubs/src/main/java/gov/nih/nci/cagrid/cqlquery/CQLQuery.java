// Stand-in for the caGrid CQL object model (gov.nih.nci.cagrid.cqlquery), which no registry serves.
package gov.nih.nci.cagrid.cqlquery;

public class CQLQuery {
	private Object target;

	public Object getTarget() { return target; }
	public void setTarget(Object target) { this.target = target; }
}
