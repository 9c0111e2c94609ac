package edu.torneto.bmi.xml.schema.domainmodel;

/**
 * This class declares no fields or methods.
 */
class AssociationWalker$1
{

}
