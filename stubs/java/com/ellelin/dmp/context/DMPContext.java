// Stand-in for the DMP platform's SDK (not served by any registry): the context that the platform
// hands a component, read from system properties or else environment variables, and DMP-INF/services.json.
package com.ellelin.dmp.context;

import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.manager.model.ServiceInstance;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Each getter builds a new object and reads its setting anew on every call, so a property set
 * after startup is seen by the next call.
 */
public class DMPContext {

	public static DMPContext getContext() {
		return new DMPContext();
	}

	public static String getEnv(String name) {
		String value = System.getProperty(name);
		return value != null ? value : System.getenv(name);
	}

	public static String getDataDirectory() {
		return getEnv("DMP_DATA_DIRECTORY");
	}

	public ComponentContext getComponentContext() {
		return new ComponentContext();
	}

	public SecurityContext getSecurityContext() {
		return new SecurityContext();
	}

	public static class ComponentContext {

		public Collection<ServiceInstance> listServices() throws DMPException {
			File services = new File(getDataDirectory(), "DMP-INF/services.json");
			try {
				return new ObjectMapper().readValue(services, new TypeReference<Collection<ServiceInstance>>() {});
			} catch (IOException e) {
				throw new DMPException("Unable to read the bound services from " + services, e);
			}
		}

		public String getSolutionUUID() {
			return getEnv("DMP_SOLUTION_UUID");
		}
	}

	public static class SecurityContext {

		public DMPUserPrincipal getUserPrincipal() {
			return new DMPUserPrincipal(getEnv("DMP_ACCESS_TOKEN"));
		}
	}
}
