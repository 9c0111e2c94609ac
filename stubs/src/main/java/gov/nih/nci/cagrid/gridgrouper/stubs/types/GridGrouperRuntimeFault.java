// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.stubs.types;

public class GridGrouperRuntimeFault extends java.rmi.RemoteException {
	public GridGrouperRuntimeFault(String message) {
		super(message);
	}
}
