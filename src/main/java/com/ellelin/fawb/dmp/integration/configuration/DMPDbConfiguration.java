/*
 * Registers an empty Properties bean named dBProperties; DMPIntegrationConfiguration declares a
 * bean of the same name under the dmp profile and fills it with datasource and REST settings.
 */
package com.ellelin.fawb.dmp.integration.configuration;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration

public class DMPDbConfiguration
{
	private static final Logger LOG = LoggerFactory.getLogger(DMPDbConfiguration.class);


 	@Bean(name = "dBProperties")
	@Order(value = 1)
	public   Properties  getDBProperties()
	{
		LOG.info("Instantiated propertyPlaceholderConfigurer ");
		Properties properties=new Properties();
		return properties;
	}
}
