/*
 * Declares the four DMP resource operations, matching DMPResourceService; the interface itself
 * carries the Spring @Controller annotation.
 */
package com.ellelin.fawb.dmp.integration.interfaces;

import javax.xml.ws.Response;

import org.springframework.stereotype.Controller;

@Controller
public interface DMPResourceController {

    public String getComponentDescriptor();

    public void commit();

    public Response pull();

    public Response sync();
}
