// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.stubs.types;

public class StemNotFoundFault extends java.rmi.RemoteException {
	public StemNotFoundFault(String message) {
		super(message);
	}
}
