// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.client;

import edu.internet2.middleware.grouper.GroupNotFoundException;
import edu.internet2.middleware.grouper.StemNotFoundException;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipExpression;
import gov.nih.nci.cagrid.gridgrouper.bean.StemIdentifier;
import gov.nih.nci.cagrid.gridgrouper.grouper.GroupI;
import gov.nih.nci.cagrid.gridgrouper.grouper.GroupStore;

/**
 * Client of a remote GridGrouper; this stand-in reads the local group store in place of the
 * service at the URL.
 */
public class GridGrouper {

	public GridGrouper(String url) {
	}

	public GroupI findGroup(String groupName) throws GroupNotFoundException {
		return GroupStore.read().findGroup(groupName);
	}

	public StemIdentifier findStem(String stemName) throws StemNotFoundException {
		if (!GroupStore.read().hasStem(stemName))
			throw new StemNotFoundException(stemName);
		StemIdentifier stem = new StemIdentifier();
		stem.setStemName(stemName);
		return stem;
	}

	public boolean isMemberOf(String member, String groupName) throws GroupNotFoundException {
		return findGroup(groupName).getMembers().contains(member);
	}

	public boolean isMember(String member, MembershipExpression expression) throws GroupNotFoundException {
		return GroupStore.read().isMember(member, expression);
	}
}
