/*
 * Posts a SOAP 1.1 envelope calling submit to the service URL over HttpURLConnection and reads the
 * whole reply. Any status other than 200, or a reply containing a Fault element, becomes a
 * RemoteException.
 */
package edu.torneto.bmi.ivi.dicomdataservice.client;

import edu.torneto.bmi.ivi.dicomdataservice.submission.SubmissionInformation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

/**
 * Client of the DICOM data service at a URL: each call is a SOAP request over HTTP.
 */
public class DICOMDataServiceClient {
	public static final String NAMESPACE = "http://dicomdataservice.ivi.bmi.torneto.edu/DICOMDataService";

	private String url;

	public DICOMDataServiceClient(String url) {
		this.url = url;
	}

	/**
	 * Throws when the service can't be reached or answers a fault or an error status.
	 */
	public void submit(SubmissionInformation submission) throws Exception {
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
			+ "<submit xmlns=\"" + NAMESPACE + "\"><SubmissionInformation/></submit></soapenv:Body></soapenv:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		// Needed before getOutputStream, which otherwise refuses to open a request body.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"submit\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		// Blocks until the reply status arrives; a refused connection fails earlier, at
		// getOutputStream.
		int status = connection.getResponseCode();
		// getInputStream throws for error statuses, so their body is read from getErrorStream,
		// which can be null; a missing body reads as "".
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		// Any prefix matches, so a 200 reply whose body holds soapenv:Fault still throws.
		if (status != HttpURLConnection.HTTP_OK || response.contains(":Fault>")) {
			throw new RemoteException("DICOM data service answered " + status + ": " + response);
		}
	}
}
