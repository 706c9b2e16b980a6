/*
 * REST endpoints under /dmp: component.json serves a descriptor file from the DMP data directory,
 * while commit, pull and sync accept POST requests and do no work.
 */
package com.ellelin.fawb.dmp.integration.configuration;

import com.ellelin.dmp.context.DMPContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/dmp")
public class StandardEndpoints {

    @RequestMapping(value = "/component.json", produces = "application/json")
    public String getComponentDescriptor() {
        final File file = new File(DMPContext.getDataDirectory() + "/DMP-INF/component.json");
        try(final Scanner scanner = new Scanner(file)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            return scanner.useDelimiter("\\A").next();
        } catch (FileNotFoundException e) {
            // A missing file becomes an HTTP 404 with the cause attached.
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, null, e);
        }
    }

    @PostMapping("commit")
    public void commit() {

    }

    @PostMapping("pull")
    public ResponseEntity<Void> pull(){
        // Responds 204 No Content with an empty body.
        return ResponseEntity.noContent().build();
    }

    @PostMapping("sync")
    public ResponseEntity<Void> sync(){
        return ResponseEntity.noContent().build();
    }

}
