/*
 * Builds the fawdb data source from placeholder-resolved settings. A static placeholder configurer
 * merges fawdb.properties with the dBProperties bean, and the data source bean takes its driver,
 * URL and credentials from the resolved fawdb.* keys.
 */
package com.ellelin.fawb.dmp.integration.configuration;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@Configuration
public class FAWDataSourceConfiguration {

	/** fawdb.properties holds the defaults; the dBProperties bean overrides them. */
	@Bean
	public static PropertySourcesPlaceholderConfigurer propertyPlaceholderConfigurer(@Qualifier("dBProperties") Properties dBProperties) {
		// The method is static because the configurer is a bean factory post-processor: Spring
		// must create it before the configuration class itself, or the @Value placeholders below
		// would not be resolved.
		PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
		configurer.setLocation(new ClassPathResource("fawdb.properties"));
		configurer.setProperties(dBProperties);
		// Without this, values in the file would win; with it, an empty dBProperties leaves the
		// file's values in place, such as the default MySQL URL.
		configurer.setLocalOverride(true);
		return configurer;
	}

	@Bean(name = "fawdbWMManagedDataSource")
	public DataSource fawdbWMManagedDataSource(@Value("${fawdb.driverClassName}") String driverClassName, @Value("${fawdb.url}") String url,
			@Value("${fawdb.username}") String username, @Value("${fawdb.password}") String password) {
		// DriverManagerDataSource opens a new connection on every getConnection call and keeps no
		// pool.
		DriverManagerDataSource dataSource = new DriverManagerDataSource(url, username, password);
		dataSource.setDriverClassName(driverClassName);
		return dataSource;
	}
}
