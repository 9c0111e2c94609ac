// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.bean;

public class StemIdentifier {
	private String stemName;

	public String getStemName() { return stemName; }
	public void setStemName(String stemName) { this.stemName = stemName; }
}
