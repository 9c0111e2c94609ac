/*
 * Test step that builds a client for the locally hosted data service and submits a freshly
 * constructed submission request.
 */
package edu.torneto.bmi.ivi.dicomdataservice.test.steps;

import edu.torneto.bmi.ivi.dicomdataservice.client.DICOMDataServiceClient;
import edu.torneto.bmi.ivi.dicomdataservice.submission.SubmissionInformation;
import edu.torneto.bmi.ivi.dicomdataservice.test.DICOMDataServiceTestConstants;

public class SubmitStep extends BaseStep {

	public SubmitStep() throws Exception {
	}

	public void runStep() throws Throwable {
		
		System.out.println("Testing Submission ");
		// Endpoint is built from the shared testing port, which must match where the service is
		// deployed.
		DICOMDataServiceClient client = new DICOMDataServiceClient("http://localhost:" + DICOMDataServiceTestConstants.testingPort + "/wsrf/services/cagrid/DICOMDataService");
		SubmissionInformation request = new SubmissionInformation();

		client.submit(request);
		
	    
	}


}
