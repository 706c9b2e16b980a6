/*
 * Spring component implementing DMPResourceService with fixed results: a constant descriptor
 * string, console prints for commit and pull, and null responses from pull and sync.
 */
package com.ellelin.fawb.dmp.integration.impl;

import com.ellelin.fawb.dmp.integration.interfaces.DMPResourceService;

import javax.xml.ws.Response;

import org.springframework.stereotype.Component;

@Component
public class DMPResourceUrlImpl implements DMPResourceService {

    @Override
    public String getComponentDescriptor() {
        return "Component.json ";
    }



    @Override
    public void commit(){
        System.out.println("Commit called");
    }



    @Override
    public Response pull(){
        System.out.println("Pull Called!!!");
        return null;
    }

    @Override
    public Response sync(){
        return null;
    }
}
