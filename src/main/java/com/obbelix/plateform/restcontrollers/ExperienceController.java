/*
 * Exposes three REST endpoints under /api/obbelix/gestion-experience that fetch, delete or update
 * a single Experience by passing the request to IExperienceService. Each handler runs inside a try
 * block, so any exception, including a failed Assert check, becomes a 500 response whose
 * ResponseMessage carries "FAIL" and a generic text. Only the delete handler uses IResumeService,
 * and it calls it after the experience service reports that the delete succeeded.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.Experience;
import com.obbelix.plateform.services.interfaces.IExperienceService;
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
 * Any origin may call these endpoints cross-site; the Swagger tag and security annotations below
 * only describe the API in the generated documentation.
 */
@CrossOrigin(origins = "*")
@Tag(name = "Experience APIs")
@RestController
@RequestMapping("/api/obbelix/gestion-experience")
public class ExperienceController {
    /**
     * One logger is shared by all handlers, and each catch logs only the exception message, at
     * info level.
     */
    private static final Logger log = LogManager.getLogger(ExperienceController.class);
    private final IExperienceService experienceService;
    private final IResumeService resumeService;

    /**
     * Both services are injected through the constructor and kept in final fields.
     */
    public ExperienceController(IExperienceService experienceService, IResumeService resumeService) {
        this.experienceService = experienceService;
        this.resumeService = resumeService;
    }

    @Operation(summary = "Fetch Experience Info By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/get-one-by-id")
    public ResponseEntity<?> getExperienceById (@RequestParam(name = "experienceId", required = true) String experienceId) throws Exception {
        try {
            // Spring rejects a request with no experienceId before this runs, because the
            // parameter is required; a blank value such as "  " still gets here, fails isTrue with
            // an IllegalArgumentException, and the catch answers 500.
            Assert.notNull(experienceId, "experienceId CANNOT BE NULL !!");
            Assert.isTrue(!experienceId.trim().isEmpty(), "experienceId CANNOT BE EMPTY !!");
            Experience experience = this.experienceService.fetchExperienceById(experienceId);
            // A null result from the service is treated as a missing record and answered with 404;
            // otherwise the entity itself is the 200 body.
            if (experience != null){
                return new ResponseEntity<>(experience, HttpStatus.OK);
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ResponseMessage("FAIL", Arrays.asList("Experience Not FOUND !")));
        } catch (Exception e){
            // Errors from the asserts and from the service all end here, and the client sees the
            // same generic text for every cause.
            log.info("Error Fetching Experience By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ResponseMessage("FAIL", Arrays.asList("An Error Occured...")));
        }
    }

    @Operation(summary = "Delete Experience By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @DeleteMapping("/delete-one-by-id")
    public ResponseEntity<?> deleteExperience (@RequestParam(name = "experienceId", required = true) String experienceId) throws Exception {
        try {
            Assert.notNull(experienceId, "certifId CANNOT BE NULL !!");
            Assert.isTrue(!experienceId.trim().isEmpty(), "certifId CANNOT BE EMPTY !!");
            // The service's boolean decides between 200 and 404: false means nothing was deleted.
            boolean deleted = this.experienceService.deleteExperience(experienceId);
            if (deleted){
                // The resume update runs only after a successful delete and gets the same id; if
                // it throws, the catch returns 500 even though the experience is already gone.
                this.resumeService.updateExperienceInResumes(experienceId);
                return ResponseEntity.status(HttpStatus.OK).body(new ResponseMessage("SUCCESS", Arrays.asList("Experience DELETED Successfully !")));
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ResponseMessage("FAIL", Arrays.asList("Experience Not FOUND !")));
        } catch (Exception e){
            log.info("Error DELETING Experience By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ResponseMessage("FAIL", Arrays.asList("Failed to DELETE Experience!")));
        }
    }

    @Operation(summary = "UPDATE Experience By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping("/update-one")
    public ResponseEntity<?> updateExperience (@RequestBody Experience experience) throws Exception {
        try {
            // Only a null body is rejected here; no field of the experience, including its id, is
            // checked in this method.
            Assert.notNull(experience, "Certification CANNOT BE NULL !!");
            this.experienceService.updateExperience(experience);
            // UPDATED is returned whenever updateExperience completes without throwing.
            return ResponseEntity.status(HttpStatus.OK).body(new ResponseMessage("UPDATED", Arrays.asList("Experience UPDATED Successfully !")));
        } catch (Exception e){
            log.info("Error UPDATED Experience By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ResponseMessage("FAIL", Arrays.asList("Failed to UPDATE Experience!")));
        }
    }
}
