/*
 * Answers data-access questions by testing a user's membership in Grouper groups whose names are
 * derived from a resource id. The groups are reached through either an in-process Grid Grouper
 * service or a remote Grid Grouper client, chosen once at construction. authorize dispatches to
 * localAuthorize or gridAuthorize. Each first tests direct membership in the inherited white
 * group. Then, when the children white group exists, each evaluates a delegation expression built
 * by getDelegationMembershipExpression. Direct membership sets the requested bit in the low word,
 * and delegation membership sets the same bit shifted into the high word, while checked failures
 * become NONE or false instead of being thrown.
 */
package edu.torneto.bmi.security.authorization.gridgrouper;

import edu.internet2.middleware.grouper.GroupNotFoundException;
import edu.internet2.middleware.grouper.StemNotFoundException;
import edu.internet2.middleware.grouper.SubjectFinder;
import edu.torneto.bmi.security.authorization.DataAuthorization;

import gov.nih.nci.cagrid.gridgrouper.bean.GroupIdentifier;
import gov.nih.nci.cagrid.gridgrouper.bean.LogicalOperator;
import gov.nih.nci.cagrid.gridgrouper.bean.MemberFilter;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipExpression;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipQuery;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipStatus;
import gov.nih.nci.cagrid.gridgrouper.bean.StemIdentifier;
import gov.nih.nci.cagrid.gridgrouper.client.GridGrouper;
import gov.nih.nci.cagrid.gridgrouper.grouper.GroupI;
import gov.nih.nci.cagrid.gridgrouper.stubs.types.GridGrouperRuntimeFault;
import gov.nih.nci.cagrid.gridgrouper.stubs.types.GroupNotFoundFault;
import gov.nih.nci.cagrid.gridgrouper.stubs.types.StemNotFoundFault;

import org.apache.axis.types.URI.MalformedURIException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class GridGrouperDataAuthorization extends DataAuthorization {
	/**
	 * Remote service address; assigned only when the constructor runs in remote mode, so it stays
	 * null in local mode.
	 */
	URI gridGrouperURL;
	/**
	 * Decides which of lgrouper and ggrouper each call uses; the constructor always overwrites
	 * this default.
	 */
	boolean localGrouper = true;
	/**
	 * Set true only as the constructor's last step; authorize answers NONE and authStemExists
	 * answers false while it is false.
	 */
	boolean connected = false;
	/**
	 * Remote client; non-null only in remote mode.
	 */
	private GridGrouper ggrouper = null;
	/**
	 * In-process service; non-null only in local mode.
	 */
	private gov.nih.nci.cagrid.gridgrouper.service.GridGrouper lgrouper = null;

	private boolean isLocalGrouper() {
		return localGrouper;
	}
	
	/**
	 * In local mode the URI is ignored and an in-process service is built; in remote mode a null
	 * URI throws MalformedURIException before any client is made. Either way the opening time is
	 * printed in milliseconds.
	 */
	public GridGrouperDataAuthorization(URI gridGrouperURL, boolean localGrouper) throws GridGrouperRuntimeFault, MalformedURIException {
		this.localGrouper = localGrouper;
		if (this.localGrouper) {
			Date d1 = new Date();
			lgrouper = new gov.nih.nci.cagrid.gridgrouper.service.GridGrouper();
			Date d2 = new Date();
			System.out.println("open local grouper elapsed time = " + (d2.getTime() - d1.getTime()));
		} else {
			this.gridGrouperURL = gridGrouperURL;
			if (this.gridGrouperURL == null)
				throw new MalformedURIException("ERROR GridGrouper URL is not set.");
			Date d1 = new Date();
			this.ggrouper = new GridGrouper(this.gridGrouperURL.toString());
			Date d2 = new Date();
			System.out.println("open grid grouper elapsed time = " + (d2.getTime() - d1.getTime()));
		}
		connected = true;
	}

	@Override
	public boolean authorizedToRead(String identity, String resourceId) {
		int permission = authorize(identity, resourceId, READ);
		// Stricter than the inherited check: READ must be granted directly and must not also carry
		// the deferred READ bit. For example 1 passes, while 1 | (1 << 16) = 65537 fails even
		// though bit 0 is set.
		return (((permission & READ) == READ) && !isDeferred(permission, READ));
	}
	@Override
	public boolean authorizedToWrite(String identity, String resourceId) {
		int permission = authorize(identity, resourceId, WRITE);
		// Same rule for WRITE: 2 passes, while 2 | (2 << 16) = 131074 fails.
		return (((permission & WRITE) == WRITE) && !isDeferred(permission, WRITE));
	}
	
	@Override
	public int authorize(String userIdentity, String resourceId, int permit) {
		if (!connected)
			return NONE;
		if (isLocalGrouper()) {
			// Each checked failure of the local path becomes NONE, so callers see a denial rather
			// than an exception; missing stems and groups also print the resource id.
			try {
				return localAuthorize(userIdentity, resourceId, permit);
			} catch (GridGrouperRuntimeFault e) {
				return NONE;
			} catch (StemNotFoundFault e) {
				System.out.println("ERROR: stem not found : " + resourceId );
				return NONE;
			} catch (GroupNotFoundFault e) {
				System.out.println("ERROR: group not found : " + resourceId );
				return NONE;
			}
		}
		// Remote path, reached only when not local; its checked failures are likewise mapped to
		// NONE.
		try {
			return gridAuthorize(userIdentity, resourceId, permit);
		} catch (MalformedURIException e) {
			return NONE;
		} catch (RemoteException e) {
			return NONE;
		} catch (GroupNotFoundException e) {
			System.out.println("ERROR: group not found : " + resourceId );
			return NONE;
		}
	}
	
	private int gridAuthorize(String userIdentity, String resourceId, int permit) throws MalformedURIException, RemoteException, GroupNotFoundException {
		GroupConstants groupConsts = null;
		// Only an exact READ or WRITE selects group names; a combined value such as READ | WRITE =
		// 3, or any other bit, returns NONE without contacting the grouper.
		if (permit == READ)
			groupConsts = GridGrouperUtil.READ_CONSTS;
		else if (permit == WRITE)
			groupConsts = GridGrouperUtil.WRITE_CONSTS;
		else
			return DataAuthorization.NONE;
		int permission = NONE;

		Date d1 = new Date();
    	// Direct membership in the inherited white group for resourceId grants the plain permit
    	// bit.
    	boolean s = ggrouper.isMemberOf(userIdentity, groupConsts.getInheritedWhiteGroupName(resourceId));
		Date d2 = new Date();
		System.out.println("isMemberOf elapsed time = " + (d2.getTime() - d1.getTime()));
	    System.out.println(" user " + userIdentity + " is " + (s?"":"not") + " authorized to access " + groupConsts.getInheritedWhiteGroupName(resourceId));
	    if (s)
	    	permission |= permit;
	    
	    d1 = new Date();
	    // The delegation expression is built even when direct membership failed, so the result can
	    // carry the deferred bit alone; a null expression means the children white group is
	    // missing and no deferred bit is set.
	    MembershipExpression exp = getDelegationMembershipExpression(userIdentity, resourceId, groupConsts);
	    d2 = new Date();
		System.out.println("get delegation membership expression elapsed time = " + (d2.getTime() - d1.getTime()));

	    if (exp != null) {
		    d1 = new Date();
	    	boolean deferred = ggrouper.isMember(userIdentity, exp);
    		d2 = new Date();
			System.out.println("delegated isMember elapsed time = " + (d2.getTime() - d1.getTime()));
    	
    	    // For example READ with both memberships gives 1 | 65536 = 65537, which
    	    // authorizedToRead then refuses.
    	    if (deferred)
    	    	permission |= defer(permit);
	    }
	    
	    return permission;
	}

	// Builds an OR of three AND clauses over the inherited white, children white and
	// children black groups; returns null when the children white group does not exist.
	private MembershipExpression getDelegationMembershipExpression(String callerIdentity, String resourceId, GroupConstants groupConsts) throws GridGrouperRuntimeFault {

	    // These two identifiers are made first because the children white group must be found
	    // before the expression is assembled.
	    GroupIdentifier wgroup = new GroupIdentifier();
	    wgroup.setGroupName(groupConsts.getInheritedWhiteGroupName(resourceId));
	    GroupIdentifier cwgroup = new GroupIdentifier();
	    cwgroup.setGroupName(groupConsts.getChildrenWhiteGroupName(resourceId));
	    
		// Local mode asks lgrouper for the group using the given caller identity, remote mode asks
		// ggrouper by name; a not-found result returns null, which callers read as no delegation
		// configured.
		if (localGrouper) {
		    try {
				Date d1 = new Date();
				lgrouper.getGroup(callerIdentity, cwgroup);
				Date d2 = new Date();
				System.out.println("local getGroup elapsed time = " + (d2.getTime() - d1.getTime()));
			} catch (GroupNotFoundFault e) {
				System.out.println("GridGrouper Not Configured for deferred membership");
				return null;
			}
		} else {
		    try {
				Date d1 = new Date();
				ggrouper.findGroup(cwgroup.getGroupName());
				Date d2 = new Date();
				System.out.println("grid findGroup elapsed time = " + (d2.getTime() - d1.getTime()));
			} catch (GroupNotFoundException e) {
				System.out.println("GridGrouper Not Configured for deferred membership");
				return null;
			}
		}

	    // The children black group is used without its own existence check.
	    GroupIdentifier cbgroup = new GroupIdentifier();
	    cbgroup.setGroupName(groupConsts.getChildrenBlackGroupName(resourceId));
	    
	    Date d1 = new Date();
	    // The result evaluates to (childrenWhite AND childrenBlack) OR (NOT inheritedWhite AND
	    // childrenWhite) OR (inheritedWhite AND childrenBlack). For example a user only in the
	    // inherited white group matches no clause, while a user only in children white matches the
	    // second.
	    MembershipExpression exps[] = new MembershipExpression[3];
	    MembershipQuery query1[] = new MembershipQuery[2];
	    query1[0] = new MembershipQuery();
	    query1[0].setGroupIdentifier(cwgroup);
	    query1[0].setMembershipStatus(MembershipStatus.MEMBER_OF);
	    query1[1] = new MembershipQuery();
	    query1[1].setGroupIdentifier(cbgroup);
	    query1[1].setMembershipStatus(MembershipStatus.MEMBER_OF);
	    exps[0] = new MembershipExpression();
	    exps[0].setMembershipQuery(query1);
	    exps[0].setLogicRelation(LogicalOperator.AND);
	    MembershipQuery query2[] = new MembershipQuery[2];
	    query2[0] = new MembershipQuery();
	    query2[0].setGroupIdentifier(wgroup);
	    query2[0].setMembershipStatus(MembershipStatus.NOT_MEMBER_OF);
	    query2[1] = new MembershipQuery();
	    query2[1].setGroupIdentifier(cwgroup);
	    query2[1].setMembershipStatus(MembershipStatus.MEMBER_OF);
	    exps[1] = new MembershipExpression();
	    exps[1].setMembershipQuery(query2);
	    exps[1].setLogicRelation(LogicalOperator.AND);
	    MembershipQuery query3[] = new MembershipQuery[2];
	    query3[0] = new MembershipQuery();
	    query3[0].setGroupIdentifier(wgroup);
	    query3[0].setMembershipStatus(MembershipStatus.MEMBER_OF);
	    query3[1] = new MembershipQuery();
	    query3[1].setGroupIdentifier(cbgroup);
	    query3[1].setMembershipStatus(MembershipStatus.MEMBER_OF);
	    exps[2] = new MembershipExpression();
	    exps[2].setMembershipQuery(query3);
	    exps[2].setLogicRelation(LogicalOperator.AND);
	    // The top-level node holds the three AND sub-expressions and joins them with OR.
	    MembershipExpression exp = new MembershipExpression();
	    exp.setMembershipExpression(exps);
	    exp.setLogicRelation(LogicalOperator.OR);
	    Date d2 = new Date();
		System.out.println("create membership expression elapsed time = " + (d2.getTime() - d1.getTime()));
	    return exp;
	}
	
	private int localAuthorize(String userIdentity, String resourceId, int permit) throws GridGrouperRuntimeFault, StemNotFoundFault, GroupNotFoundFault {
		
		GroupConstants groupConsts = null;
		// Same filter as gridAuthorize: only an exact READ or WRITE goes on, anything else returns
		// NONE.
		if (permit == READ)
			groupConsts = GridGrouperUtil.READ_CONSTS;
		else if (permit == WRITE)
			groupConsts = GridGrouperUtil.WRITE_CONSTS;
		else
			return DataAuthorization.NONE;
		int permission = NONE;

		Date d1 = new Date();
		// The root subject's name is passed as the caller identity to every lgrouper call below,
		// while userIdentity is only the subject being tested.
		String root = SubjectFinder.findRootSubject().getName();
	    Date d2 = new Date();
	    System.out.println("findRootSubject elapsed time = " + (d2.getTime() - d1.getTime()));
	
	    GroupIdentifier wgroup = new GroupIdentifier();
	    wgroup.setGroupName(groupConsts.getInheritedWhiteGroupName(resourceId));
	    
	    d1 = new Date();
	    // Asks, as root, whether userIdentity belongs to the inherited white group under the All
	    // member filter; a hit grants the plain permit bit.
	    boolean s = lgrouper.isMemberOf(root, wgroup, userIdentity, MemberFilter.All);
	    d2 = new Date();
		System.out.println("local grouper isMemberOf elapsed time = " + (d2.getTime() - d1.getTime()));
	    System.out.println(" user " + userIdentity + " is " + (s?"":"not") + " authorized to access " + wgroup.getGroupName());
	    if (s)
	    	permission |= permit;
	    
	    d1 = new Date();
	    // The children white group lookup inside is also made as the root subject.
	    MembershipExpression exp = getDelegationMembershipExpression(root, resourceId, groupConsts);
	    d2 = new Date();
		System.out.println("membership expression elapsed time = " + (d2.getTime() - d1.getTime()));

	    if (exp != null) {
		    d1 = new Date();
    	    // A match on the delegation expression adds the permit shifted into the deferred word.
    	    boolean deferred = lgrouper.isMember(root, userIdentity, exp);
    		d2 = new Date();
    		System.out.println("local group isMember elapsed time = " + (d2.getTime() - d1.getTime()));
    	
    	    if (deferred)
    	    	permission |= defer(permit);
	    }
	    return permission;
	}
	
	
	/**
	 * Manual probe: looks up groups and memberships through a remote client at a fixed URL. It
	 * then builds an authorizer in local mode, so the final authorizedToRead calls go through the
	 * in-process service rather than that URL.
	 */
	public static void main(String arg[]) {
		URL u = null;
		try {
			u = new URL("https://localhost:8443/wsrf/services/cagrid/GridGrouper");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		GridGrouper grouper = new GridGrouper(u.toString());
		try {
			GroupI g = grouper.findGroup("User:OSU:BMI:System");
			System.out.println("got a group " + g.toString());
		    System.out.println("  members: " + g.getMembers().toString());
		} catch (GroupNotFoundException e) {
			e.printStackTrace();
		}
		try {
			GroupI g = grouper.findGroup("User:CALGB:Imaging:Interventional:CT");
			System.out.println("got a group " + g.toString());
		} catch (GroupNotFoundException e) {
			e.printStackTrace();
		}

		try {
			GroupI g = grouper.findGroup("Data:OSU:127.0.0.1-4008:1.3.6.1.4.1.9328.50.1.0002:Read");
			System.out.println("got a group " + g.toString());
		} catch (GroupNotFoundException e) {
			e.printStackTrace();
		}

		try {
			GroupI g = grouper.findGroup("Data:OSU:127.0.0.1-4008:1.3.6.1.4.1.9328.50.1.0002:1.3.6.1.4.1.9328.50.1.678:1.3.6.1.4.1.9328.50.1.749:Read");
			System.out.println("got a group " + g.toString());
		} catch (GroupNotFoundException e) {
			e.printStackTrace();
		}

		try {
			boolean s = grouper.isMemberOf("/O=osu/OU=bmi/OU=teton/OU=IdP [1]/CN=testuser2",
					"Data:OSU:127.0.0.1-4008:1.3.6.1.4.1.9328.50.1.0002:1.3.6.1.4.1.9328.50.1.678:1.3.6.1.4.1.9328.50.1.749:Read");
			System.out.println("should be member: " + s);
		} catch (GroupNotFoundException e) {
			e.printStackTrace();
		}

		try {
			boolean s = grouper.isMemberOf("/O=osu/OU=bmi/OU=teton/OU=IdP [1]/CN=testuser1",
					"Data:OSU:127.0.0.1-4008:1.3.6.1.4.1.9328.50.1.0002:1.3.6.1.4.1.9328.50.1.678:1.3.6.1.4.1.9328.50.1.683:Read");
			System.out.println("should not be member: " + s);
		} catch (GroupNotFoundException e) {
			e.printStackTrace();
		}
		
		GridGrouperDataAuthorization auth = null;
		try {
			auth = new GridGrouperDataAuthorization(u.toURI(), true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (GridGrouperRuntimeFault e) {
			e.printStackTrace();
		} catch (MalformedURIException e) {
			e.printStackTrace();
		}
		// Exits with status 1 when the authorizer could not be built.
		if (auth == null)
			System.exit(1);
		
		System.out.println("grid should be able to read: " + auth.authorizedToRead("/O=osu/OU=bmi/OU=teton/OU=IdP [1]/CN=testuser2", 
				"Data:OSU:127.0.0.1-4008:1.3.6.1.4.1.9328.50.1.0002:1.3.6.1.4.1.9328.50.1.678:1.3.6.1.4.1.9328.50.1.749"));
		System.out.println("grid should not be able to read: " + auth.authorizedToRead("/O=osu/OU=bmi/OU=teton/OU=IdP [1]/CN=testuser1", 
				"Data:OSU:127.0.0.1-4008:1.3.6.1.4.1.9328.50.1.0002:1.3.6.1.4.1.9328.50.1.678:1.3.6.1.4.1.9328.50.1.749"));

	}

	/**
	 * Same dispatch as authorize; each checked failure prints a stack trace and yields false.
	 */
	@Override
	public boolean authStemExists(String stem) {
		if (!connected)
			return false;
		if (isLocalGrouper()) {
			try {
				return localAuthStemExists(stem);
			} catch (GridGrouperRuntimeFault e) {
				e.printStackTrace();
				return false;
			} catch (StemNotFoundFault e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			return gridAuthStemExists(stem);
		} catch (MalformedURIException e) {
			e.printStackTrace();
			return false;
		} catch (StemNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean gridAuthStemExists(String resourceId) throws StemNotFoundException, MalformedURIException {
		// Remote stem lookup needs gridGrouperURL; a null URL throws, which authStemExists turns
		// into false.
		if (gridGrouperURL == null)
			throw new MalformedURIException("ERROR GridGrouper URL is not set.");
		Date d1 = new Date();
		// True when findStem returns a stem; a StemNotFoundException from it reaches
		// authStemExists, which returns false.
		boolean result = ggrouper.findStem(resourceId) != null;
		Date d2 = new Date();
		System.out.println("grid auth Stem Exists time = " + (d2.getTime() - d1.getTime()));
		return result;
	}
	
	private boolean localAuthStemExists(String resourceId) throws GridGrouperRuntimeFault, StemNotFoundFault {
		Date d1 = new Date();
		// As in localAuthorize, the root subject acts as the caller of the stem lookup.
		String root = SubjectFinder.findRootSubject().getName();
		Date d2 = new Date();
		System.out.println("grid auth Stem Exists time = " + (d2.getTime() - d1.getTime()));
		StemIdentifier s = new StemIdentifier();
		s.setStemName(resourceId);
		d1 = new Date();
		// True when getStem returns a stem; a StemNotFoundFault reaches authStemExists, which
		// returns false.
		boolean result = lgrouper.getStem(root, s) != null;
		d2 = new Date();
		System.out.println("grid auth Stem Exists time = " + (d2.getTime() - d1.getTime()));
		return result;
	}

	@Override
	public Set<String> authorize(String userIdentity, Set<String> resources, int permit) {
		System.out.println("should not be using this method for GridGrouperDataAuthorization");
		Set<String> output = new HashSet<String>();
		// A resource is kept only when every requested bit among CREATE, DELETE, LIST, MODIFY,
		// READ and WRITE passes its authorizedTo check. Because authorize answers NONE for any
		// permit other than READ or WRITE, a requested CREATE, DELETE, LIST or MODIFY bit drops
		// every resource, and permit 0 keeps all of them.
		for (String resource : resources) {
			boolean result = true;
			if ((permit & CREATE) == CREATE)
				result &= authorizedToCreate(userIdentity, resource);
			if ((permit & DELETE) == DELETE)
				result &= authorizedToDelete(userIdentity, resource);
			if ((permit & LIST) == LIST)
				result &= authorizedToList(userIdentity, resource);
			if ((permit & MODIFY) == MODIFY)
				result &= authorizedToModify(userIdentity, resource);
			if ((permit & READ) == READ)
				result &= authorizedToRead(userIdentity, resource);
			if ((permit & WRITE) == WRITE)
				result &= authorizedToWrite(userIdentity, resource);
			if (result)
				output.add(resource);
		}
		return output;
	}

}
