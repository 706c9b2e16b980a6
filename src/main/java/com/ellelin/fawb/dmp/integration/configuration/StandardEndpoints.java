package com.ellelin.fawb.dmp.integration.configuration;

import com.ellelin.dmp.context.DMPContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dmp")
public class StandardEndpoints {

    @RequestMapping("/component.json")
    @Produces("application/json")
    public String getComponentDescriptor() {
        final File file = new File(DMPContext.getDataDirectory() + "/DMP-INF/component.json");
        try(final Scanner scanner = new Scanner(file)) {
            return scanner.useDelimiter("\\A").next();
        } catch (FileNotFoundException e) {
            throw new WebApplicationException(e, Response.Status.NOT_FOUND);
        }
    }

    @POST
    @Path("commit")
    public void commit() {

    }

    @POST
    @Path("pull")
    public Response pull(){
        return Response.noContent().build();
    }

    @POST
    @Path("sync")
    public Response sync(){
        return Response.noContent().build();
    }

}
