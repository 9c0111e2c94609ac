/*
 * Shared port constant used by test steps to reach the local service.
 */
package edu.torneto.bmi.ivi.dicomdataservice.test;

public class DICOMDataServiceTestConstants {
	
	public static final int testingPort = 8888;
	
}
