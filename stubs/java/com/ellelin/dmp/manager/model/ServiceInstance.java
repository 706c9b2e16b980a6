// Stand-in for the DMP platform's SDK: a service bound to the component, as listed in DMP-INF/services.json.
package com.ellelin.dmp.manager.model;

import java.util.Map;

public class ServiceInstance {

	private String serviceId;
	private Map<String, Object> options;

	public String getServiceId() {
		return serviceId;
	}

	public Map<String, Object> getOptions() {
		return options;
	}
}
