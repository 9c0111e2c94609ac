package edu.torneto.bmi.ivi.dicomdataservice.test.steps;

/**
 * A step of the DICOM data service's system tests; the framework that runs steps calls runStep,
 * and any failure propagates out of it.
 */
public abstract class BaseStep {

	public BaseStep() throws Exception {
	}

	public abstract void runStep() throws Throwable;
}
