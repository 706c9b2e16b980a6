/*
 * Servlet context listener that adds the DMP filter definitions to the servlet container at
 * startup. contextInitialized acts only when the DMP_MANAGER_URL environment value is present and
 * the configurator flag is not "false"; it then calls defineFilters before getFilters, and
 * registerFilters adds each filter with its init parameters and URL patterns.
 */
package com.ellelin.fawb.dmp.integration.configuration.Filter;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.web.DMPFilterConfigurator;
import com.ellelin.dmp.context.web.FilterDefinition;

import java.util.List;
import java.util.Map;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FAWDMPFilterServletConfiguration extends DMPFilterConfigurator {

	private static final Logger _logger = LoggerFactory.getLogger(FAWDMPFilterServletConfiguration.class);
	protected void registerFilters(final ServletContextEvent event, final List<FilterDefinition> filters) {
		_logger.info("Registering FAWB Filters");
		final ServletContext context = event.getServletContext();
		for (FilterDefinition filter : filters) {
			// Each definition is registered under its own name with its class name, so the
			// container instantiates the filter itself.
			final FilterRegistration.Dynamic fd = context.addFilter(filter.getName(), filter.getClassName());

			// Load initParameter
			final Map<String, String> initParams = filter.getInitParameters();
			for (Map.Entry<String, String> entry : initParams.entrySet()) {
				fd.setInitParameter(entry.getKey(), entry.getValue());
			}

			// Map the filter to its url patterns
			for (String urlPattern : filter.getUrlPatterns()) {
				// Null dispatcher types mean the container default of REQUEST, and false places
				// this mapping before any mappings declared in web.xml.
				fd.addMappingForUrlPatterns(null, false, urlPattern);
			}
		}
	}

	public void contextInitialized(final ServletContextEvent event)
	{
		if (DMPContext.getEnv("DMP_MANAGER_URL") != null)
		{
			final String dmpFilterConfiguratorFlag = DMPContext.getEnv(DMPFilterConfigurator.class.getName());
			if (dmpFilterConfiguratorFlag != null && "false".equalsIgnoreCase(dmpFilterConfiguratorFlag))
			{
				_logger.info("Skipping registration of global DMP filters");
			}
			else
			{
				_logger.info("Registering global DMP filters");
				defineFilters(event.getServletContext());
				registerFilters(event, getFilters());
			}
		}
	}
}
