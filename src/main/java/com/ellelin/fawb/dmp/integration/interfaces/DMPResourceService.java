/*
 * Contract for the four DMP resource operations, implemented by DMPResourceUrlImpl.
 */
package com.ellelin.fawb.dmp.integration.interfaces;

import javax.xml.ws.Response;

public interface DMPResourceService {

    public String getComponentDescriptor();

    public void commit();

    public Response pull();

    public Response sync();
}
