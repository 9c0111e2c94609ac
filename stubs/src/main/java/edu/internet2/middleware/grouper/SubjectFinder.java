// Stand-in for Internet2 Grouper, whose version with these classes no registry serves.
package edu.internet2.middleware.grouper;

public class SubjectFinder {

	public static class Subject {
		private final String name;

		Subject(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The subject that holds every privilege.
	 */
	public static Subject findRootSubject() {
		return new Subject("GrouperSystem");
	}
}
