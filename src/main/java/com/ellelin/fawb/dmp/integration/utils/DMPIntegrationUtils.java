/*
 * Fetches this solution's descriptor from the DMP manager over HTTP and posts JSON objects to DMP
 * component endpoints. getComponentURLByName calls getComponents, which calls
 * getSolutionDescriptor, which calls getFromDmpManager with the solution UUID and the headers from
 * getCommonHeaders. Every lookup therefore issues a fresh GET, and nothing is cached. Read
 * failures come back as an empty Solution or null rather than as exceptions. The post methods
 * serialize with their own default mapper and return the response text, or null on IOException.
 */
package com.ellelin.fawb.dmp.integration.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.context.DMPUserPrincipal;
import com.ellelin.dmp.manager.model.Component;
import com.ellelin.dmp.manager.model.Solution;
import com.google.json.JsonSanitizer;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPIntegrationUtils
{
	/**
	 * Used by the read path. INDENT_OUTPUT and NON_NULL affect only serialization, and turning off
	 * FAIL_ON_UNKNOWN_PROPERTIES lets descriptor JSON carry fields that Solution does not declare.
	 */
	protected static final ObjectMapper mapper = new ObjectMapper();
    
    static
    {
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private static final Logger logger = LoggerFactory.getLogger( DMPIntegrationUtils.class );


  enum TokenType
    {
        user, solution
    }


	/**
     * 
     * To get Solution Descriptor.
     * 
     * @return
     */
    public Solution getSolutionDescriptor()
    {
        // The solution UUID from the current DMPContext is appended to the runtime solutions path,
        // e.g. UUID abc gives /rest/dmp/runtime/solutions/abc.
        byte[] solnRespBytes = getFromDmpManager( "/rest/dmp/runtime/solutions/" + getSolutionId(),
                                                  TokenType.user );
        // Null means the GET failed or the reply had no entity. Callers get an empty Solution so
        // they can read it without a null check.
        if( null == solnRespBytes )
        {
            return new Solution();
        }
        try
        {
            // Read the response into the Solution Object that will be
            // returned.

            return mapper.readValue( solnRespBytes, Solution.class );
        }
        catch (IOException ioe)
        {
            logger.info(" Unable to read from DMP - "+ioe);
            
        }

        // Reached only when Jackson could not parse the sanitized bytes.
        return new Solution();

    }


    /**
     * 
     * To get a resource from the DMP-Manager.
     *
     * @param url
     * @param tokenType
     * @return
     */
    public byte[] getFromDmpManager( String url, TokenType tokenType )
    {
        IOUtils.HttpResponse response = null;
        
        // The base URL comes from the DMP_MANAGER_URL environment entry and is joined to the
        // relative path by plain concatenation, so the relative path supplies its own leading
        // slash.
        String managerUrl = DMPContext.getEnv( "DMP_MANAGER_URL" );
        
        logger.debug( " DMP Manger URL  - "+managerUrl );

        try
        {
            Map<String, String> commonHeaders = getCommonHeaders();

            // Any status code is accepted; only whether a body is present decides the result.
            response = IOUtils.http( managerUrl + url, IOUtils.GET, commonHeaders );
            
            logger.debug( " Response from DMP Manager  - "+response.getBody() );

            // With no entity, null is returned. Otherwise the body is decoded and re-encoded with
            // the platform default charset around JsonSanitizer, which rewrites it into
            // well-formed JSON before the caller parses it.
            if( null == response.getBody() )
            {
                return null;
            }
            else
                return JsonSanitizer.sanitize( new String( response.getBody(),
                                                           Charset.defaultCharset() ) ).getBytes();
        }
        catch (IOException ioe)
        {
            logger.info(" Unable to read from DMP - "+ioe);
            
        }

        return null;

    }
    
    
    
    /**
     * 
     * Get the common Header for all requests.
     * 
     * @return
     */
    public Map<String, String> getCommonHeaders()
    {
        final DMPContext dmpContext = DMPContext.getContext();
        
        final DMPUserPrincipal principal = dmpContext.getSecurityContext().getUserPrincipal();
        
        final Map<String, String> headers = new HashMap<>();
        
        String accessToken = principal.getAccessToken();
        
        logger.debug( "  Access Token present  - "+(accessToken != null && !accessToken.isEmpty()) );
        
        // Only a non-empty token adds an Authorization: Bearer header. Otherwise the map stays
        // empty and the request carries no credentials.
        if( accessToken != null && !accessToken.isEmpty() )
        {
            logger.debug( " Access Token added to headers " );
            
            headers.put( "Authorization", "Bearer " + accessToken );
        }

        return headers;

    }
    
    
    /**
     * 
     * Get the solution ID.
     * 
     * @return
     */
    public String getSolutionId()
    {
        return DMPContext.getContext().getComponentContext().getSolutionUUID();
    }   
    
    
    /**
     * 
     * Get the list of components of the solution.
     * 
     * @return
     */
    private List<Component> getComponents()
    {
        final Solution solution = getSolutionDescriptor();
        
        // A missing component list becomes an empty list, so the stream in getComponentURLByName
        // needs no null check.
        return Optional.ofNullable(solution)
                       .map(Solution::getComponents)
                       .orElse(Collections.emptyList());        
    }    
    
    
    /**
     * 
     * Get the root instance URL of a component by Name.
     * 
     * @param componentName
     * @return
     */
    public String getComponentURLByName( String componentName )
    {
        // Names are compared exactly and case-sensitively. When several components share a name,
        // the first in descriptor order wins, and null is returned when none match.
        final Optional<Component> optionalComp = getComponents().stream()
                                                                .filter( comp -> comp.getName().equals( componentName ) )
                                                                .findFirst();
        if( optionalComp.isPresent() )
        {
            return optionalComp.get().getRootInstance().getUrl();
        }
        
        return null;
    }
    
    
    /**
     * Send data to DMP.
     * 
     * @param url
     * @param obj
     * @return  
     */    
    public String postToDMPComponent(String url,Object obj) {
    	
    	try {
    		logger.info(" Posting to DMP ");
	        // This fresh default ObjectMapper ignores the shared mapper's NON_NULL and indentation
	        // settings, so null fields are written.
	        ObjectMapper mapper  = new ObjectMapper();
	        
	        logger.debug(" Object Passed is  - {}",mapper.writeValueAsString(obj));
	        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapper.writeValueAsString(obj));
	        
	        logger.debug(" RequestBody is   - {}",reqBody.toString());
			// Returns the raw response body text. A failed serialization or post is logged, and
			// null is returned below.
			return HttpUtils.doPost(url, reqBody).body().string();
		} catch (IOException e) {
			 logger.error("Unable to post to DMP Component {} ",e.getMessage());
			 e.printStackTrace();
		 }		
    	return null;
    }
    
    
    /**
     * Send data to DMP.
     * 
     * @param url
     * @param obj
     * @param accessToken
     * @return  
     */    
    public String postToDMPComponent(String url,Object obj, String accessToken) {
    	
    	try {
    		logger.info(" Posting to DMP ");
	        ObjectMapper mapper  = new ObjectMapper();
	        
	        logger.debug(" Object Passed is  - {}",mapper.writeValueAsString(obj));
	        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapper.writeValueAsString(obj));
	        
	        logger.debug(" RequestBody is   - {}",reqBody.toString());
			// Same as the other overload, except that the access token is passed to
			// HttpUtils.doPost with the request.
			return HttpUtils.doPost(url, reqBody, accessToken).body().string();
		} catch (IOException e) {
			 logger.error("Unable to post to DMP Component {} ",e.getMessage());
			 e.printStackTrace();
		 }		
    	return null;
    }
}
