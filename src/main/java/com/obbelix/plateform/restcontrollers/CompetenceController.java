/*
 * Exposes REST endpoints under /api/obbelix/gestion-competence to fetch, delete and update a
 * Competence through the competence service; a successful delete is followed by a resume-service
 * update for that id. Every handler catches all exceptions, logs the message at info level and
 * answers 500 with a FAIL ResponseMessage. That includes the IllegalArgumentException from
 * Spring's Assert checks on the input.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.Competence;
import com.obbelix.plateform.services.interfaces.ICompetenceService;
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

@CrossOrigin(origins = "*")
@Tag(name = "Competence APIs")
@RestController
@RequestMapping("/api/obbelix/gestion-competence")
public class CompetenceController {

    private static final Logger log = LogManager.getLogger(CompetenceController.class);

    private final ICompetenceService competenceService;
    private final IResumeService resumeService;

    public CompetenceController(ICompetenceService competenceService, IResumeService resumeService) {
        this.competenceService = competenceService;
        this.resumeService = resumeService;
    }

    /**
     * The query parameter must be sent as CompetenceId with that exact capitalisation, e.g.
     * ?CompetenceId=42. A request without it is rejected by Spring before this method runs,
     * because required is true.
     */
    @Operation(summary = "Fetch Competence Info By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping(value = "/get-one-by-id")
    public ResponseEntity<?> getCompetenceById(@RequestParam(name = "CompetenceId", required = true) String CompetenceId)
            throws Exception {
        try {
            Assert.notNull(CompetenceId, "CompetenceId CANNOT BE NULL !!");
            // A blank id fails here and, like any exception in this block, ends up as 500 rather
            // than 404.
            Assert.isTrue(!CompetenceId.trim().isEmpty(), "CompetenceId CANNOT BE EMPTY !!");
            Competence competence = competenceService.fetchCompetenceById(CompetenceId);
            if (competence != null) {
                resumeService.updateCompetenceInResumes(CompetenceId);

                return new ResponseEntity<>(competence, HttpStatus.OK);
            }
            // Only a null lookup result leads to 404.
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Competence Not FOUND !")));
        } catch (Exception e) {
            log.info("Error Fetching Competence By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("An Error Occured...")));
        }

    }

    @Operation(summary = "Delete Competence By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @DeleteMapping(value = "/delete-one-by-id")
    public ResponseEntity<?> deleteCompetence(@RequestParam(name = "CompetenceId", required = true) String CompetenceId)
            throws Exception {
        try {
            Assert.notNull(CompetenceId, "CompetenceId CANNOT BE NULL !!");
            Assert.isTrue(!CompetenceId.trim().isEmpty(), "CompetenceId CANNOT BE EMPTY !!");
            // Existence is decided by the boolean returned from deleteCompetence rather than by a
            // prior fetch. False gives 404 and skips the resume update.
            boolean deleted = competenceService.deleteCompetence(CompetenceId);
            if (deleted) {
                // The resume update runs after the delete. If it throws, the reply is 500 although
                // the competence has already been removed.
                resumeService.updateCompetenceInResumes(CompetenceId);

                return ResponseEntity.status(HttpStatus.OK)
                        .body(new ResponseMessage("SUCCESS", Arrays.asList("Competence DELETED Successfully !")));
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Competence Not FOUND !")));
        } catch (Exception e) {
            log.info("Error DELETING Competence By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Failed to DELETE Competence!")));
        }
    }

    @Operation(summary = "UPDATE Competence By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping(value = "/update-one")
    public ResponseEntity<?> updateCompetence(@RequestBody Competence competence) throws Exception {
        try {
            // Only a null body is checked. A 200 "UPDATED" reply means updateCompetence returned
            // without throwing, not that this handler confirmed a matching competence existed.
            Assert.notNull(competence, "Certification CANNOT BE NULL !!");
            competenceService.updateCompetence(competence);
            return ResponseEntity.status(HttpStatus.OK)
                    .body(new ResponseMessage("UPDATED", Arrays.asList("competence UPDATED Successfully !")));
        } catch (Exception e) {
            log.info("Error UPDATED competence By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Failed to UPDATE competence!")));
        }
    }

}
