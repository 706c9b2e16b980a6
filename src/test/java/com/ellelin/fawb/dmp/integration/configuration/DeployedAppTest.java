/*
 * Deploys the web app in an embedded Tomcat with its settings passed as system properties, then
 * checks what the deployment produced through the Spring context, the servlet context and HTTP
 * calls. Each test first prepares a data directory and, where needed, queues a solution on the
 * mock manager, then calls deploy. undeploy stops Tomcat and the manager and clears every key in
 * SETTINGS, so each test starts with none of them set.
 */
package com.ellelin.fawb.dmp.integration.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.web.context.WebApplicationContext;

/** The app as deployed: src/main/webapp with target/classes (through a path with a space) as WEB-INF/classes in an embedded Tomcat 9. */
public class DeployedAppTest {

	/**
	 * Every key any test passes to deploy. A new key must be added here, or undeploy leaves it set
	 * for the later tests in the same JVM.
	 */
	private static final String[] SETTINGS = { "spring.profiles.active", "DMP_MANAGER_URL", "DMP_DATA_DIRECTORY",
			"DMP_SOLUTION_UUID", "DMP_ACCESS_TOKEN", "com.ellelin.dmp.context.web.DMPFilterConfigurator" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Plays the DMP manager: a test queues the solution JSON it returns and afterwards reads the
	 * request it received.
	 */
	private final MockWebServer manager = new MockWebServer();
	private Tomcat tomcat;
	private ServletContext servletContext;
	private WebApplicationContext spring;

	private Response call(String method, String path) throws Exception {
		String url = "http://localhost:" + tomcat.getConnector().getLocalPort() + path;
		// OkHttp rejects a POST without a body and a GET with one, so POST sends an empty body and
		// every other method sends null.
		RequestBody body = method.equals("POST") ? RequestBody.create(null, new byte[0]) : null;
		return new OkHttpClient().newCall(new Request.Builder().url(url).method(method, body).build()).execute();
	}

	private void deploy(String... settings) throws Exception {
		// Settings come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name. They are set before tomcat.start so the app sees them at startup.
		for (int i = 0; i < settings.length; i += 2) {
			System.setProperty(settings[i], settings[i + 1]);
		}
		tomcat = new Tomcat();
		tomcat.setBaseDir(folder.newFolder("tomcat").getPath());
		// Port 0 lets the system pick a free port; call reads the chosen one back from the
		// connector.
		tomcat.setPort(0);
		// Tomcat 9 creates its default connector only when asked, so without this call start would
		// open no port.
		tomcat.getConnector();
		// Tomcat's default web.xml is not added, so no default or JSP servlet is added and only
		// the app's own configuration defines servlets.
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context context = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
		WebResourceRoot resources = new StandardRoot(context);
		// The link name contains a space, so the classes are reached through such a path. Both the
		// link and the Tomcat base directory live under the TemporaryFolder, which is removed
		// after each test.
		File classes = Files.createSymbolicLink(new File(folder.getRoot(), "web app classes").toPath(), new File("target/classes").getAbsoluteFile().toPath()).toFile();
		// Mounts target/classes at /WEB-INF/classes ahead of the webapp's own resources, so the
		// compiled classes are found even though src/main/webapp holds none.
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes", classes.getPath(), "/"));
		context.setResources(resources);
		tomcat.start();
		servletContext = context.getServletContext();
		// The attribute name is FrameworkServlet's context prefix plus the servlet name fawb, so
		// this reads that servlet's own context. It is null if no servlet of that name started.
		spring = (WebApplicationContext) servletContext.getAttribute("org.springframework.web.servlet.FrameworkServlet.CONTEXT.fawb");
	}

	@After
	public void undeploy() throws Exception {
		// tomcat is null when a test failed before deploying; the manager is still shut down and
		// the settings are still cleared.
		if (tomcat != null) {
			tomcat.stop();
			tomcat.destroy();
		}
		manager.shutdown();
		for (String setting : SETTINGS) {
			System.clearProperty(setting);
		}
	}

	private File dataDirectory(String servicesJson) throws Exception {
		File dataDirectory = folder.newFolder("data");
		new File(dataDirectory, "DMP-INF").mkdir();
		Files.write(new File(dataDirectory, "DMP-INF/services.json").toPath(), servicesJson.getBytes());
		return dataDirectory;
	}

	@Test
	public void dmpProfileTakesTheBoundDatabaseAndRestHostsMigratesAndRegistersTheFilters() throws Exception {
		String jdbcUrl = "jdbc:h2:mem:bound;DB_CLOSE_DELAY=-1";
		// Two services are bound: one with an unrelated id and one with serviceId mysql. The
		// assertions expect only the mysql options to reach the fawdb.* keys.
		File dataDirectory = dataDirectory("[{\"serviceId\":\"other\",\"options\":{}},{\"serviceId\":\"mysql\",\"options\":"
				+ "{\"jdbcUrl\":\"" + jdbcUrl + "\",\"dbUserName\":\"sa\",\"dbPassword\":\"secret\"}}]");
		manager.enqueue(new MockResponse().setBody("{\"components\":[{\"name\":\"analytics\",\"rootInstance\":{\"url\":\"http://analytics:9000\"}}]}"));
		manager.start();
		String managerUrl = manager.url("").toString().replaceAll("/$", "");

		deploy("spring.profiles.active", "dmp", "DMP_MANAGER_URL", managerUrl, "DMP_DATA_DIRECTORY", dataDirectory.getPath(),
				"DMP_SOLUTION_UUID", "sol-1", "DMP_ACCESS_TOKEN", "user-token");

		Properties dBProperties = (Properties) spring.getBean("dBProperties");
		assertEquals(jdbcUrl, dBProperties.getProperty("fawdb.url"));
		assertEquals("sa", dBProperties.getProperty("fawdb.username"));
		assertEquals("secret", dBProperties.getProperty("fawdb.password"));
		assertEquals("http://analytics:9000", dBProperties.getProperty("rest.analytics.host"));
		// takeRequest returns the first request the mock received, which here is the solution
		// lookup made while the app started.
		RecordedRequest solution = manager.takeRequest();
		assertEquals("/rest/dmp/runtime/solutions/sol-1", solution.getPath());
		assertEquals("Bearer user-token", solution.getHeader("Authorization"));

		// Connects to the same named in-memory H2 database, which DB_CLOSE_DELAY=-1 keeps alive
		// after the app's connections close. The query throws if no migration created
		// test_migration.
		try (Connection connection = DriverManager.getConnection(jdbcUrl, "sa", "secret")) {
			connection.createStatement().executeQuery("SELECT COUNT(*) FROM test_migration");
		}

		FilterRegistration filter = servletContext.getFilterRegistration("DMPPassThroughFilter");
		assertEquals("[/*]", filter.getUrlPatternMappings().toString());
		assertEquals(managerUrl, filter.getInitParameter("DMP_MANAGER_URL"));
	}

	@Test
	public void withoutDmpProfileTheDefaultsHoldAndTheSkipSettingRegistersNoFilter() throws Exception {
		// Without the dmp profile, and with the configurator's class name set to false, no DMP
		// filter is expected.
		deploy("DMP_MANAGER_URL", "http://localhost:1", "com.ellelin.dmp.context.web.DMPFilterConfigurator", "false");

		assertTrue(((Properties) spring.getBean("dBProperties")).isEmpty());
		assertFalse(spring.containsBean("flyway"));
		// dBProperties is empty, so this URL can only come from fawdb.properties.
		assertEquals("jdbc:mysql://localhost:3306/fawdb", ((DriverManagerDataSource) spring.getBean("fawdbWMManagedDataSource")).getUrl());
		assertNull(servletContext.getFilterRegistration("DMPPassThroughFilter"));
	}

	@Test
	public void standardEndpointsAnswerTheDescriptorAndThePosts() throws Exception {
		File dataDirectory = dataDirectory("[]");
		File descriptor = new File(dataDirectory, "DMP-INF/component.json");
		Files.write(descriptor.toPath(), "{\"name\":\"fawb\"}".getBytes());
		// Only the data directory is set: the endpoints must work without the dmp profile.
		deploy("DMP_DATA_DIRECTORY", dataDirectory.getPath());

		Response found = call("GET", "/dmp/component.json");
		assertEquals(200, found.code());
		assertEquals("application/json", found.body().contentType().type() + "/" + found.body().contentType().subtype());
		assertEquals("{\"name\":\"fawb\"}", found.body().string());
		// Deleting the descriptor after the first call shows that the endpoint reads the file on
		// each request; the second GET must then give 404.
		descriptor.delete();
		assertEquals(404, call("GET", "/dmp/component.json").code());

		Response commit = call("POST", "/dmp/commit");
		assertTrue(commit.isSuccessful());
		// commit only has to succeed with an empty body, while pull and sync must answer exactly
		// 204.
		assertEquals("", commit.body().string());
		assertEquals(204, call("POST", "/dmp/pull").code());
		assertEquals(204, call("POST", "/dmp/sync").code());
	}
}
