// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.stubs.types;

public class GroupNotFoundFault extends java.rmi.RemoteException {
	public GroupNotFoundFault(String message) {
		super(message);
	}
}
