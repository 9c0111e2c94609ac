/*
 * Builds a fresh copy of a CQL query's target tree: copy descends through associations and groups,
 * and group copy hands off to merge. merge gathers a group's attributes, copied associations and
 * child groups into flat lists. It inlines any child group whose logic relation equals its
 * parent's, so AND(a, AND(b, c)) becomes AND(a, b, c).
 */
package edu.torneto.bmi.xml.xpath.queryrewrite;

import gov.nih.nci.cagrid.cqlquery.Association;
import gov.nih.nci.cagrid.cqlquery.Attribute;
import gov.nih.nci.cagrid.cqlquery.CQLQuery;
import gov.nih.nci.cagrid.cqlquery.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rewrites a CQL query before translation.
 */
public class QueryRewriter {

    /**
     * Returns a new query, the input untouched, in which a group nested directly in a group with
     * the same logical operator is merged into it, at every depth.
     */
    public static CQLQuery rewrite(CQLQuery query) {
        CQLQuery result = new CQLQuery();
        result.setTarget(copy(query.getTarget(), new gov.nih.nci.cagrid.cqlquery.Object()));
        return result;
    }

    /**
     * T lets one body fill either a plain Object or an Association; the caller adds the fields
     * only an Association has.
     */
    private static <T extends gov.nih.nci.cagrid.cqlquery.Object> T copy(gov.nih.nci.cagrid.cqlquery.Object source, T result) {
        result.setName(source.getName());
        // The attribute object is set as it is, not rebuilt.
        result.setAttribute(source.getAttribute());
        if (source.getAssociation() != null) {
            result.setAssociation(copy(source.getAssociation()));
        }
        if (source.getGroup() != null) {
            result.setGroup(copy(source.getGroup()));
        }
        return result;
    }

    private static Association copy(Association source) {
        Association result = copy(source, new Association());
        result.setRoleName(source.getRoleName());
        return result;
    }

    private static Group copy(Group source) {
        List<Attribute> attributes = new ArrayList<Attribute>();
        List<Association> associations = new ArrayList<Association>();
        List<Group> groups = new ArrayList<Group>();
        merge(source, attributes, associations, groups);
        Group result = new Group();
        result.setLogicRelation(source.getLogicRelation());
        result.setAttribute(attributes.toArray(new Attribute[0]));
        result.setAssociation(associations.toArray(new Association[0]));
        result.setGroup(groups.toArray(new Group[0]));
        return result;
    }

    /**
     * Within the result, a group's own attributes come before those of the groups merged into it,
     * each keeping its order.
     */
    private static void merge(Group group, List<Attribute> attributes, List<Association> associations, List<Group> groups) {
        if (group.getAttribute() != null) {
            attributes.addAll(Arrays.asList(group.getAttribute()));
        }
        if (group.getAssociation() != null) {
            for (Association a : group.getAssociation()) {
                associations.add(copy(a));
            }
        }
        if (group.getGroup() != null) {
            for (Group g : group.getGroup()) {
                // A child with a null or different relation stays a separate group, though copy
                // still flattens it inside.
                if (g.getLogicRelation() != null && g.getLogicRelation().equals(group.getLogicRelation())) {
                    merge(g, attributes, associations, groups);
                } else {
                    groups.add(copy(g));
                }
            }
        }
    }
}
