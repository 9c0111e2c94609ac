/*
 * Runs SubmitStep against a DICOMDataService started on the test port, and checks the two failures
 * the client reports: no listener, and an error reply.
 */
package edu.torneto.bmi.ivi.dicomdataservice.test.steps;

import edu.torneto.bmi.ivi.dicomdataservice.client.DICOMDataServiceClient;
import edu.torneto.bmi.ivi.dicomdataservice.service.DICOMDataService;
import edu.torneto.bmi.ivi.dicomdataservice.submission.SubmissionInformation;
import edu.torneto.bmi.ivi.dicomdataservice.test.DICOMDataServiceTestConstants;

import java.net.ConnectException;
import java.rmi.RemoteException;

import org.junit.Test;

public class SubmitStepTest {

	@Test
	public void submitsToTheService() throws Throwable {
		DICOMDataService service = new DICOMDataService(DICOMDataServiceTestConstants.testingPort);
		try {
			new SubmitStep().runStep();
		} finally {
			// Stopped in finally so a failing step does not leave the port held for later tests.
			service.stop();
		}
	}

	@Test(expected = ConnectException.class)
	public void failsWhenNothingListens() throws Throwable {
		// No service is started here, so opening the connection is refused.
		new SubmitStep().runStep();
	}

	@Test(expected = RemoteException.class)
	public void failsWhenTheServiceAnswersAnError() throws Throwable {
		DICOMDataService service = new DICOMDataService(DICOMDataServiceTestConstants.testingPort);
		try {
			// The server runs, but this path names another service, so its reply is an error
			// status or a fault.
			new DICOMDataServiceClient("http://localhost:" + DICOMDataServiceTestConstants.testingPort + "/wsrf/services/cagrid/Other").submit(new SubmissionInformation());
		} finally {
			service.stop();
		}
	}
}
