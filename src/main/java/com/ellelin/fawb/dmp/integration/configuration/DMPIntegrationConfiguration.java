/*
 * Under the dmp profile, builds the dBProperties bean from a database service in the DMP component
 * context and, when enabled, runs Flyway against the configured datasource.
 * getDBPropertiesDMPProfile reads the service id from app.properties into wmMySqlServiceId, and
 * _fetchDBServiceConfig then uses that field to pick the matching service whose options supply
 * url, username and password. The first configured datasource name prefixes those keys and also
 * names the datasource bean Flyway looks up.
 */
package com.ellelin.fawb.dmp.integration.configuration;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.DMPException;
import com.ellelin.dmp.manager.model.ServiceInstance;
import com.ellelin.fawb.dmp.integration.utils.PropertyUtils;
import com.ellelin.fawb.dmp.integration.utils.SpringUtility;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.Order;

@Configuration
public class DMPIntegrationConfiguration {

	/**
	 * Set by getDBPropertiesDMPProfile and read by _fetchDBServiceConfig, so it must be set before
	 * that lookup runs.
	 */
	private String wmMySqlServiceId;
	private static final String USER_KEY = "dbUserName";
	private static final String PASS_KEY = "dbPassword";
	private static final String URL_KEY = "jdbcUrl";

	/**
	 * Holds the three connection values read from the service options before they are copied into
	 * Properties.
	 */
	private static class _JdbcConfig {
		private String url;
		private String username;
		private String password;
	}

	private static final Logger LOG = LoggerFactory.getLogger(DMPIntegrationConfiguration.class);
	@Autowired
	SpringUtility springUtility;

	/**
	 * Returns null when no matching service or options exist, or when any exception is thrown
	 * while reading them.
	 */
	private _JdbcConfig getConfigurationProperties(){
		try {
			_JdbcConfig conf = new _JdbcConfig();
			LOG.info("Loading JDBC config from DMP context");
			final Map<?, ?> dmpConf = _fetchDBServiceConfig();
			if(dmpConf == null) return null;
			conf.username = getStringEntry(dmpConf, USER_KEY);
			conf.password = getStringEntry(dmpConf, PASS_KEY);
			conf.url = getStringEntry(dmpConf, URL_KEY);
			return conf;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Order(value = 1)
	@Bean(name = "dBProperties")
	@Profile({"dmp"})
	public Properties getDBPropertiesDMPProfile()
	{

		LOG.info("Instantiating propertyPlaceholderConfigurer DMP Profile");
		PropertyUtils propertyUtils=new PropertyUtils();
		wmMySqlServiceId = propertyUtils.readPropertyFromClassPathResource("app.properties", "app.environment.mysql.service.id");
		String fawDataSourceName=getDataSourceName();
		Properties properties=new Properties();
		if(fawDataSourceName!=null) {
			_JdbcConfig conf = getConfigurationProperties();
			if(conf != null) {
				// For a datasource named fawDb the keys become fawDb.url, fawDb.username and
				// fawDb.password.
				properties.setProperty(fawDataSourceName + ".url", conf.url);
				properties.setProperty(fawDataSourceName + ".username", conf.username);
				properties.setProperty(fawDataSourceName + ".password", conf.password);
				LOG.info("Instantiated PropertyPlaceHolder Configurer for  DMP Profile");
			}
		}

		// REST base-URL entries are added even when no database keys were set.
		loadFAWRestDMPBaseComponentProperties(propertyUtils,properties);
		return properties;
	}

	private void loadFAWRestDMPBaseComponentProperties(PropertyUtils propertyUtils,Properties properties){

		Map<String,String> restBaseUrlProperties=  propertyUtils.getFAWRestServiceDMPCompBaseUrlProps();
		restBaseUrlProperties.forEach((k,v)->{
			LOG.info("Properties for Rest Service Set Key : {} , Value : {}",k,v);
		properties.put(k,v);
		});
	}

	/**
	 * String.valueOf turns a missing key into the text "null" rather than a Java null.
	 */
	private String getStringEntry(Map<?,?> m , final String key){
		return String.valueOf(m.get(key));
	}


	private Map<?,?> _fetchDBServiceConfig()
	{
		Collection<ServiceInstance> serviceInstances=null;
		ServiceInstance wmMySqlService=null;
		try {
			serviceInstances = DMPContext.getContext().getComponentContext().listServices();
		} catch (DMPException dmpException) {
			dmpException.printStackTrace();
		}

		Iterator<ServiceInstance> iteratorObj= serviceInstances.iterator();
		while(iteratorObj.hasNext()){
			ServiceInstance serviceInstance=iteratorObj.next();
			// Takes the first service whose id equals wmMySqlServiceId; later matches are ignored.
			if(serviceInstance.getServiceId().equals(wmMySqlServiceId)){
				wmMySqlService = serviceInstance;
				break;
			}
		}
		if(wmMySqlService == null){
			LOG.info(" No DB Services Found for "+ wmMySqlServiceId );
			return null;
		}
		final Map<?,?>config=wmMySqlService.getOptions();
		if(config == null){
			LOG.info(" No DB Services Found for "+ wmMySqlServiceId );
			return null;
		}
		return config;
	}



	/**
	 * Spring calls migrate after this method returns, so migration runs during bean
	 * initialization; the bean exists only under the dmp profile when ConditionalBeanCreation
	 * matches, and is created after springUtility so the static getBean lookup works.
	 */
	@Bean(initMethod="migrate")
	@Profile({"dmp"})
	@Conditional(ConditionalBeanCreation.class)
	@DependsOn(value = {"springUtility"})
	public Flyway flyway(){
		String datasourceBeanName=getDataSourceBeanName();
		DataSource dataSource=(DataSource) SpringUtility.getBean(datasourceBeanName);
		LOG.info("Running  Flyway migration");
		Flyway flyway = new Flyway();
		flyway.setLocations("classpath:/");
		flyway.setDataSource(dataSource);
		flyway.setInitOnMigrate(true);
		LOG.info("Completed  Flyway migration");

		return flyway;
	}

	private String getDataSourceBeanName(){
		PropertyUtils propertyUtils=new PropertyUtils();
		List<String> configuredDataSources=propertyUtils.getFAWConfiguredDbNames("dataSourceType");
		// Appends WMManagedDataSource to the first configured name, so fawDb gives
		// fawDbWMManagedDataSource.
		return configuredDataSources.get(0)+"WMManagedDataSource";

	}

	private String getDataSourceName(){
		PropertyUtils propertyUtils=new PropertyUtils();
		List<String> configuredDataSources=propertyUtils.getFAWConfiguredDbNames("dataSourceType");
		// A null or empty list yields null, which makes getDBPropertiesDMPProfile skip the
		// database keys.
		if(configuredDataSources!=null&&configuredDataSources.size()>0)
			return configuredDataSources.get(0);
		return null;
	}
}
