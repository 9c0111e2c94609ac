// Stand-in for the CVRG domain-model qualified name, which no registry serves.
package org.cvrgrid.xml.namespace.domainmodel;

import java.util.List;
import java.util.Objects;

/**
 * A chain of element steps, each a namespace URI, a local part and an XSI type.
 */
public class SimpleQName {
	private String namespaceURI;
	private String localPart;
	private String xsiType;
	private SimpleQName child;

	/**
	 * child is the next step, or null for the last.
	 */
	public SimpleQName(String namespaceURI, String localPart, String xsiType, SimpleQName child) {
		this.namespaceURI = namespaceURI;
		this.localPart = localPart;
		this.xsiType = xsiType;
		this.child = child;
	}

	public List<String> getAllLocalParts(List<String> parts) {
		parts.add(localPart);
		return child == null ? parts : child.getAllLocalParts(parts);
	}

	public List<String> getAllNamespaceURIs(List<String> uris) {
		uris.add(namespaceURI);
		return child == null ? uris : child.getAllNamespaceURIs(uris);
	}

	public List<String> getAllXSITypes(List<String> types) {
		types.add(xsiType);
		return child == null ? types : child.getAllXSITypes(types);
	}

	public boolean equals(Object o) {
		if (!(o instanceof SimpleQName))
			return false;
		SimpleQName q = (SimpleQName) o;
		return Objects.equals(namespaceURI, q.namespaceURI) && Objects.equals(localPart, q.localPart)
			&& Objects.equals(xsiType, q.xsiType) && Objects.equals(child, q.child);
	}

	public int hashCode() {
		return Objects.hash(namespaceURI, localPart, xsiType, child);
	}
}
