// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.grouper;

import java.util.Set;

public interface GroupI {
	Set<String> getMembers();
}
