/*
 * Tests DMPIntegrationUtils against a MockWebServer that plays both a receiving component and the
 * DMP manager. It checks JSON posts with and without a token, and the lookup of a component's URL
 * in the solution the manager serves. Manager settings go in as system properties, and stop clears
 * them after each test.
 */
package com.ellelin.fawb.dmp.integration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DMPIntegrationUtilsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own server on its own port.
	 */
	private final MockWebServer server = new MockWebServer();
	private final DMPIntegrationUtils utils = new DMPIntegrationUtils();

	@Before
	public void start() throws Exception {
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
		System.clearProperty("DMP_MANAGER_URL");
		System.clearProperty("DMP_SOLUTION_UUID");
		System.clearProperty("DMP_ACCESS_TOKEN");
	}

	@Test
	public void postToDMPComponentSendsTheObjectAsJsonAndReturnsTheReply() throws Exception {
		server.enqueue(new MockResponse().setBody("plain"));
		server.enqueue(new MockResponse().setBody("with token"));
		String url = server.url("/data").toString();

		assertEquals("plain", utils.postToDMPComponent(url, Collections.singletonMap("id", 7)));
		RecordedRequest plain = server.takeRequest();
		assertEquals("POST", plain.getMethod());
		assertEquals("{\"id\":7}", plain.getBody().readUtf8());
		// The reply is read as a plain string, whatever its content type.
		assertEquals("application/json; charset=utf-8", plain.getHeader("Content-Type"));
		// Without the token argument, no Authorization header is sent.
		assertNull(plain.getHeader("Authorization"));

		assertEquals("with token", utils.postToDMPComponent(url, Collections.singletonMap("id", 8), "t0ken"));
		RecordedRequest withToken = server.takeRequest();
		assertEquals("{\"id\":8}", withToken.getBody().readUtf8());
		assertEquals("Bearer t0ken", withToken.getHeader("Authorization"));
	}

	@Test
	public void getComponentURLByNameReadsTheSolutionFromTheManager() throws Exception {
		System.setProperty("DMP_MANAGER_URL", server.url("").toString().replaceAll("/$", ""));
		System.setProperty("DMP_SOLUTION_UUID", "sol-1");
		System.setProperty("DMP_ACCESS_TOKEN", "user-token");
		String solution = "{\"components\":[{\"name\":\"analytics\",\"rootInstance\":{\"url\":\"http://analytics:9000\"}}]}";
		server.enqueue(new MockResponse().setBody(solution));
		// One solution is queued for each call below that reaches this server before the manager
		// URL is moved away.
		server.enqueue(new MockResponse().setBody(solution));
		server.enqueue(new MockResponse().setBody(solution));

		assertEquals("http://analytics:9000", utils.getComponentURLByName("analytics"));
		RecordedRequest request = server.takeRequest();
		assertEquals("GET", request.getMethod());
		assertEquals("/rest/dmp/runtime/solutions/sol-1", request.getPath());
		assertEquals("Bearer user-token", request.getHeader("Authorization"));

		// A name absent from the solution gives null.
		assertNull(utils.getComponentURLByName("reports"));
		assertEquals(Collections.singletonMap("rest.analytics.host", "http://analytics:9000"),
				new PropertyUtils().getFAWRestServiceDMPCompBaseUrlProps());

		// Nothing listens on port 1, so the lookup fails to connect and the method returns null
		// instead of throwing.
		System.setProperty("DMP_MANAGER_URL", "http://localhost:1");
		assertNull(utils.getComponentURLByName("analytics"));
	}
}
