/*
 * Serves REST endpoints under /api/obbelix/gestion-formation that read, delete and update one
 * Formation through IFormationService. Every handler turns any thrown exception, whether from an
 * Assert check or a service call, into a 500 answer with a "FAIL" ResponseMessage. A successful
 * delete is followed by a call to IResumeService with the same id, which is the only place the
 * resume service is used.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.Formation;
import com.obbelix.plateform.services.interfaces.IFormationService;
import com.obbelix.plateform.services.interfaces.IResumeService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Cross-origin calls are accepted from every origin; the OpenAPI tag and security requirement
 * annotations document the endpoints for the API description.
 */
@CrossOrigin(origins = "*")
@Tag(name = "Formation APIs")
@RestController
@RequestMapping("/api/obbelix/gestion-formation")
public class FormationController {
    /**
     * Logger for the catch blocks, which record only e.getMessage() at info level.
     */
    private static final Logger log = LogManager.getLogger(FormationController.class);
    private final IFormationService formationService;
    private final IResumeService resumeService;

    /**
     * Dependencies come in through the constructor and are never reassigned.
     */
    public FormationController(IFormationService formationService, IResumeService resumeService) {
        this.formationService = formationService;
        this.resumeService = resumeService;
    }

    @Operation(summary = "Fetch Formation Info By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/get-one-by-id")
    public ResponseEntity<?> getFormationById (@RequestParam(name = "formationId", required = true) String formationId) throws Exception {
        try {
            // A missing formationId is already refused by Spring because the parameter is
            // required; an empty or whitespace-only value makes isTrue throw, which the catch maps
            // to 500, not to a client error.
            Assert.notNull(formationId, "certifId CANNOT BE NULL !!");
            Assert.isTrue(!formationId.trim().isEmpty(), "certifId CANNOT BE EMPTY !!");
            Formation formation = this.formationService.fetchFormationById(formationId);
            // The service signals an unknown id by returning null, which becomes 404; a found
            // formation is serialized directly as the 200 body.
            if (formation != null){
                return new ResponseEntity<>(formation, HttpStatus.OK);
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ResponseMessage("FAIL", Arrays.asList("Formation Not FOUND !")));
        } catch (Exception e){
            // Every failure in this handler reaches this point and gets the same generic body, so
            // the cause appears only in the log.
            log.info("Error Fetching Formation By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ResponseMessage("FAIL", Arrays.asList("An Error Occured...")));
        }
    }

    @Operation(summary = "Delete Formation By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @DeleteMapping("/delete-one-by-id")
    public ResponseEntity<?> deleteFormation (@RequestParam(name = "formationId", required = true) String formationId) throws Exception {
        try {
            Assert.notNull(formationId, "formationId CANNOT BE NULL !!");
            Assert.isTrue(!formationId.trim().isEmpty(), "formationId CANNOT BE EMPTY !!");
            // true gives 200 with SUCCESS, false gives 404 with FAIL.
            boolean deleted = this.formationService.deleteFormation(formationId);
            if (deleted){
                // Runs only when the delete returned true; an exception here still produces 500
                // although the formation has been deleted.
                this.resumeService.updateFormationInResumes(formationId);
                return ResponseEntity.status(HttpStatus.OK).body(new ResponseMessage("SUCCESS", Arrays.asList("Formation DELETED Successfully !")));
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ResponseMessage("FAIL", Arrays.asList("Formation Not FOUND !")));
        } catch (Exception e){
            log.info("Error DELETING Formation By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ResponseMessage("FAIL", Arrays.asList("Failed to DELETE Formation!")));
        }
    }

    @Operation(summary = "UPDATE Formation By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping("/update-one")
    public ResponseEntity<?> updateFormation (@RequestBody Formation formation) throws Exception {
        try {
            // The body must be present, but nothing else about the formation is checked before it
            // goes to the service.
            Assert.notNull(formation, "Formation CANNOT BE NULL !!");
            this.formationService.updateFormation(formation);
            // The reply is UPDATED as long as updateFormation does not throw.
            return ResponseEntity.status(HttpStatus.OK).body(new ResponseMessage("UPDATED", Arrays.asList("Formation UPDATED Successfully !")));
        } catch (Exception e){
            log.info("Error UPDATED Formation By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ResponseMessage("FAIL", Arrays.asList("Failed to UPDATE Formation!")));
        }
    }
}
