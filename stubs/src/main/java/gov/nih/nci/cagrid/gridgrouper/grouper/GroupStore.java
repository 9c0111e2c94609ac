// Stand-in for the caGrid GridGrouper service and client, which no registry serves.
package gov.nih.nci.cagrid.gridgrouper.grouper;

import edu.internet2.middleware.grouper.GroupNotFoundException;
import gov.nih.nci.cagrid.gridgrouper.bean.LogicalOperator;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipExpression;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipQuery;
import gov.nih.nci.cagrid.gridgrouper.bean.MembershipStatus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The groups and stems that the client and service stand-ins share: a text file named by the
 * system property gridgrouper.store, with lines "group NAME | MEMBER | MEMBER ..." and
 * "stem NAME" (# starts a comment). It is read anew for each call.
 */
public class GroupStore {
	public static final String PROPERTY = "gridgrouper.store";

	private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
	private final Set<String> stems = new HashSet<String>();

	private static class Group implements GroupI {
		private final String name;
		private final Set<String> members;

		Group(String name, Set<String> members) {
			this.name = name;
			this.members = members;
		}

		public Set<String> getMembers() {
			return members;
		}

		public String toString() {
			return name;
		}
	}

	public static GroupStore read() {
		GroupStore store = new GroupStore();
		String file = System.getProperty(PROPERTY);
		try {
			for (String line : file == null ? Arrays.<String>asList() : Files.readAllLines(Paths.get(file))) {
				line = line.trim();
				if (line.startsWith("stem ")) {
					store.stems.add(line.substring(5).trim());
				} else if (line.startsWith("group ")) {
					Set<String> members = new LinkedHashSet<String>();
					for (String part : line.substring(6).split("\\|"))
						members.add(part.trim());
					String name = members.iterator().next();
					members.remove(name);
					store.groups.put(name, members);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return store;
	}

	public GroupI findGroup(String name) throws GroupNotFoundException {
		if (!groups.containsKey(name))
			throw new GroupNotFoundException(name);
		return new Group(name, groups.get(name));
	}

	public boolean hasStem(String name) {
		return stems.contains(name);
	}

	/**
	 * Evaluates the queries and nested expressions, joined by the expression's operator.
	 */
	public boolean isMember(String member, MembershipExpression exp) throws GroupNotFoundException {
		boolean and = exp.getLogicRelation() == LogicalOperator.AND;
		for (MembershipQuery q : exp.getMembershipQuery() == null ? new MembershipQuery[0] : exp.getMembershipQuery()) {
			boolean in = findGroup(q.getGroupIdentifier().getGroupName()).getMembers().contains(member);
			if ((in == (q.getMembershipStatus() == MembershipStatus.MEMBER_OF)) != and)
				return !and;
		}
		for (MembershipExpression e : exp.getMembershipExpression() == null ? new MembershipExpression[0] : exp.getMembershipExpression()) {
			if (isMember(member, e) != and)
				return !and;
		}
		return and;
	}
}
