// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.service;

import edu.internet2.middleware.grouper.GroupNotFoundException;
import gov.nih.nci.cagrid.gridgrouper.bean.GroupIdentifier;
import gov.nih.nci.cagrid.gridgrouper.bean.MemberFilter;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipExpression;
import gov.nih.nci.cagrid.gridgrouper.bean.StemIdentifier;
import gov.nih.nci.cagrid.gridgrouper.grouper.GroupI;
import gov.nih.nci.cagrid.gridgrouper.grouper.GroupStore;
import gov.nih.nci.cagrid.gridgrouper.stubs.types.GridGrouperRuntimeFault;
import gov.nih.nci.cagrid.gridgrouper.stubs.types.GroupNotFoundFault;
import gov.nih.nci.cagrid.gridgrouper.stubs.types.StemNotFoundFault;

/**
 * The in-process GridGrouper service, over the local group store. Each call takes the caller's
 * name first.
 */
public class GridGrouper {

	public GroupI getGroup(String caller, GroupIdentifier group) throws GridGrouperRuntimeFault, GroupNotFoundFault {
		try {
			return GroupStore.read().findGroup(group.getGroupName());
		} catch (GroupNotFoundException e) {
			throw new GroupNotFoundFault(e.getMessage());
		}
	}

	public StemIdentifier getStem(String caller, StemIdentifier stem) throws GridGrouperRuntimeFault, StemNotFoundFault {
		if (!GroupStore.read().hasStem(stem.getStemName()))
			throw new StemNotFoundFault(stem.getStemName());
		return stem;
	}

	public boolean isMemberOf(String caller, GroupIdentifier group, String member, MemberFilter filter) throws GridGrouperRuntimeFault, GroupNotFoundFault {
		// This stub ignores the caller and the filter and checks only the group's listed members,
		// while the GridGrouper service applies the MemberFilter to pick immediate or effective
		// memberships.
		return getGroup(caller, group).getMembers().contains(member);
	}

	public boolean isMember(String caller, String member, MembershipExpression expression) throws GridGrouperRuntimeFault, GroupNotFoundFault {
		try {
			return GroupStore.read().isMember(member, expression);
		} catch (GroupNotFoundException e) {
			throw new GroupNotFoundFault(e.getMessage());
		}
	}
}
