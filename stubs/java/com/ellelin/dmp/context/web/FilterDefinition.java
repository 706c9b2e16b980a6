// Stand-in for the DMP platform's SDK: a global DMP filter to register in the servlet context.
package com.ellelin.dmp.context.web;

import java.util.List;
import java.util.Map;

public class FilterDefinition {

	private final String name;
	private final String className;
	private final Map<String, String> initParameters;
	private final List<String> urlPatterns;

	public FilterDefinition(String name, String className, Map<String, String> initParameters, List<String> urlPatterns) {
		this.name = name;
		this.className = className;
		this.initParameters = initParameters;
		this.urlPatterns = urlPatterns;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public Map<String, String> getInitParameters() {
		return initParameters;
	}

	public List<String> getUrlPatterns() {
		return urlPatterns;
	}
}
