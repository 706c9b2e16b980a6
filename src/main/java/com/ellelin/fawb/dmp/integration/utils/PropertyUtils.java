/*
 * Reads settings from properties files. One method loads a classpath resource with Properties. Two
 * others scan files in the classpath root directory line by line using substring matching. The
 * last maps rest host properties whose value names a DMP component to that component's base URL
 * through DMPIntegrationUtils. Keys or files not found yield null or empty results.
 */
package com.ellelin.fawb.dmp.integration.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUtils {

	private static final Logger LOG = LoggerFactory.getLogger( PropertyUtils.class );

	public String readPropertyFromClassPathResource(String relativePath,String propertyKey) {
		Properties properties = new Properties();
		try {
			properties.load(getClass().getClassLoader().getResourceAsStream(relativePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns null when the key is absent.
		return (String) properties.get(propertyKey);
	}

	public List<String> getFAWConfiguredDbNames(final String searchKey) {
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// The empty resource name resolves to the classpath root. If that is not a directory,
		// listFiles returns null and the helper returns an empty list.
		final URL root = classLoader.getResource("");
		final File folder = new File(root == null ? "" : URI.create(root.toString()).getPath());
		final File[] propertyFiles = folder.listFiles(new FilenameFilter() {			
			@Override
			public boolean accept(File dir, String filename) {				
				return filename.endsWith( ".properties" ); 
			}
		});
		return findFAWDBConfigNames(propertyFiles,searchKey);
	}

	private List<String> findFAWDBConfigNames(final File[] propertyFiles,final String searchKey) {
		List<String> configuredDbNames = new ArrayList<>();
		if(propertyFiles == null) return configuredDbNames;
		// The try wraps the whole loop, so a file that cannot be opened ends the scan, and only
		// the names found so far are returned.
		try {
			for(File file : propertyFiles) {
				Scanner scanner = new Scanner(file);
				while(scanner.hasNextLine()) {
					String lineFromFile = scanner.nextLine();
					// Plain substring test on every line, comments included. A match records the
					// file name up to its first dot, e.g. sales.db.properties gives sales, and the
					// break keeps each file to one entry.
					if(lineFromFile.contains(searchKey)) {
						configuredDbNames.add(StringUtils.substringBefore(file.getName(), "."));
						break;
					}
				}
				scanner.close();
			}
		} catch (FileNotFoundException e) {
			LOG.error("Error  Scanning the file for DB Names: {}",e.getMessage() );
		}
		return configuredDbNames;
	}	

	public String getPropertyVal(final String searchKey) {
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		final URL root = classLoader.getResource("");
		final File folder = new File(root == null ? "" : URI.create(root.toString()).getPath());
		final File[] propertyFiles = folder.listFiles(new FilenameFilter() {			
			@Override
			public boolean accept(File dir, String filename) {				
				// Only a file named exactly app.properties in the root is scanned.
				return filename.equals( "app.properties" ); 
			}
		});
		return findPropertyValue(propertyFiles,searchKey);
	}
	

	private String findPropertyValue(final File[] propertyFiles,final String searchKey) {
		String propertyVal = null;
		if(propertyFiles == null) return propertyVal;
		try {
			for(File file : propertyFiles) {
				Scanner scanner = new Scanner(file);
				while(scanner.hasNextLine()) {
					String lineFromFile = scanner.nextLine();
					if(lineFromFile.contains(searchKey)) {
						// The first line containing the key wins, so a longer key sharing the text
						// can match too. The value is everything after the first = trimmed, e.g.
						// "db.url = a=b" gives "a=b"; a line without = gives an empty string.
						propertyVal = StringUtils.substringAfter( lineFromFile, "=" ).trim();
						break;
					}
				}
				scanner.close();
			}
		} catch (FileNotFoundException e) {
			LOG.error("Error  Scanning the file for DB Names: {}",e.getMessage() );
		}
		return propertyVal;
	}
	
	
	/**
	 * Map the rest.*.host properties that point at DMP components to the component base URLs.
	 *
	 * @return
	 */
	public Map<String, String> getFAWRestServiceDMPCompBaseUrlProps() {
		final Map<String, String> fawRestDMPComponentNamePropertyUrlMap = new HashMap<>();
		final DMPIntegrationUtils dmpIntegrationUtils = new DMPIntegrationUtils();
		final Properties properties = new Properties();
		try {
			properties.load(getClass().getClassLoader().getResourceAsStream("app.properties") );
		} catch (IOException e) {
			e.printStackTrace();
		} 		
		
		for (Map.Entry<Object, Object> e : properties.entrySet()) {
			// Pattern.matches needs the whole key to match, and the dots are regex wildcards, e.g.
			// rest.orders.host matches.
			if (Pattern.matches("rest.*.host", (String) e.getKey())) {				
				if(StringUtils.startsWith((String) e.getValue(), "dmp.")) {
					LOG.info("Rest Properties Matched  : {} ", e.getKey() );
					// The component name is what follows the first dot of a value such as
					// dmp.orders, giving orders. Each lookup refetches the solution descriptor.
					// Properties whose component is not found are left out of the map.
					final String componentName = StringUtils.substringAfter((String) e.getValue(), "." );
					final String componentBaseUrl = dmpIntegrationUtils.getComponentURLByName( componentName );
					if( componentBaseUrl != null ) {
						fawRestDMPComponentNamePropertyUrlMap.put( (String) e.getKey(),componentBaseUrl );
					}
				}				
			}
		}
		return fawRestDMPComponentNamePropertyUrlMap;
	}
}
