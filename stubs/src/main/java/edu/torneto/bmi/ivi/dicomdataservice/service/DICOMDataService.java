// Stand-in for the DICOM data service, a grid server that is not to be had here.
package edu.torneto.bmi.ivi.dicomdataservice.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * A small HTTP server on localhost for the service path: it accepts a well-formed SOAP submit
 * request and answers success, and answers a SOAP fault to anything else.
 */
public class DICOMDataService {
	public static final String PATH = "/wsrf/services/cagrid/DICOMDataService";
	/**
	 * DICOMDataServiceTestConstants.testingPort, the port the test steps call.
	 */
	public static final int DEFAULT_PORT = 8888;
	private static final String SUBMIT = "namespace-uri(/*)='http://schemas.xmlsoap.org/soap/envelope/' and "
		+ "count(/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='submit']/*[local-name()='SubmissionInformation'])=1";

	private HttpServer server;

	public DICOMDataService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] request = exchange.getRequestBody().readAllBytes();
		boolean submit = false;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
			submit = PATH.equals(exchange.getRequestURI().getPath()) && "POST".equals(exchange.getRequestMethod())
				&& "true".equals(XPathFactory.newInstance().newXPath().evaluate(SUBMIT, doc));
		} catch (Exception e) {
			submit = false;
		}
		String body = submit ? "<submitResponse/>"
			: "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>not a submit request</faultstring></soapenv:Fault>";
		byte[] response = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
			+ body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(submit ? 200 : 500, response.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response);
		}
	}

	/**
	 * Starts the service on the port given, or the default one, until the process is ended.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new DICOMDataService(port);
		System.out.println("DICOM data service stand-in at http://localhost:" + port + PATH);
	}
}
