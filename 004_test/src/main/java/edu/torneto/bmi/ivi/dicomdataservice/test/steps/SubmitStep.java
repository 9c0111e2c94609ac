package edu.torneto.bmi.ivi.dicomdataservice.test.steps;

import edu.torneto.bmi.ivi.dicomdataservice.client.DICOMDataServiceClient;
import edu.torneto.bmi.ivi.dicomdataservice.submission.SubmissionInformation;

public class SubmitStep extends BaseStep {

	public SubmitStep() throws Exception {
	}

	public void runStep() throws Throwable {
		
		System.out.println("Testing Submission ");
		// This port must match testingPort, which the URL does not read.
		DICOMDataServiceClient client = new DICOMDataServiceClient("http://localhost:8888/wsrf/services/cagrid/DICOMDataService");
		edu.torneto.bmi.ivi.dicomdataservice.submission.SubmissionInformation request = new SubmissionInformation();

		// Sends an unpopulated request; any failure propagates out of runStep.
		client.submit(request);
		
	    
	}


}
