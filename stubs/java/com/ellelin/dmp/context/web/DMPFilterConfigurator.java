// Stand-in for the DMP platform's SDK: the listener that defines the platform's global filters,
// here the one pass-through DMPPassThroughFilter on /*, given the DMP manager's URL.
package com.ellelin.dmp.context.web;

import com.ellelin.dmp.context.DMPContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public abstract class DMPFilterConfigurator implements ServletContextListener {

	private final List<FilterDefinition> filters = new ArrayList<>();

	protected void defineFilters(ServletContext context) {
		filters.add(new FilterDefinition("DMPPassThroughFilter", DMPPassThroughFilter.class.getName(),
				Collections.singletonMap("DMP_MANAGER_URL", DMPContext.getEnv("DMP_MANAGER_URL")),
				Collections.singletonList("/*")));
	}

	protected List<FilterDefinition> getFilters() {
		return filters;
	}

	protected abstract void registerFilters(ServletContextEvent event, List<FilterDefinition> filters);
}
