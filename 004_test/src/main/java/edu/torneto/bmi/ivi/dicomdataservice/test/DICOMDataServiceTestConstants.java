package edu.torneto.bmi.ivi.dicomdataservice.test;

public class DICOMDataServiceTestConstants {
	
	/**
	 * Must match the port written directly into SubmitStep's service URL.
	 */
	public static final int testingPort = 8888;
	
}
