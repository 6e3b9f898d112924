/*
 * Exposes REST endpoints under /api/obbelix/gestion-certif to read, delete and update a
 * Certification, with storage handled by the certification service. On delete, the resume service
 * is also asked to update resumes for the removed id. Each handler wraps its work in a try block,
 * so any exception is logged at info level and turned into a 500 response carrying a
 * ResponseMessage with status "FAIL". That includes the IllegalArgumentException thrown by
 * Spring's Assert checks on the input.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.Certification;
import com.obbelix.plateform.services.interfaces.ICertificationService;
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
 * The browser CORS check accepts requests from any origin, because origins is "*".
 */
@CrossOrigin(origins = "*")
@Tag(name = "Certif APIs")
@RestController
@RequestMapping("/api/obbelix/gestion-certif")
public class CertificationController {

    private static final Logger log = LogManager.getLogger(CertificationController.class);

    /**
     * Both services arrive through the constructor and are final, so each controller instance
     * keeps the same pair for its lifetime.
     */
    private final ICertificationService certificationService;
    private final IResumeService resumeService;

    public CertificationController(ICertificationService certificationService, IResumeService ResumeService) {
        this.certificationService = certificationService;
        this.resumeService = ResumeService;
    }

    @Operation(summary = "Fetch Certif Info By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping(value = "/get-one-by-id")
    public ResponseEntity<?> getCertifById(@RequestParam(name = "certifId", required = true) String certifId)
            throws Exception {
        try {
            // A blank id such as "   " trims to empty and fails the second assertion. The
            // resulting IllegalArgumentException lands in the catch below, so the caller gets 500
            // "An Error Occured..." rather than 404.
            Assert.notNull(certifId, "certifId CANNOT BE NULL !!");
            Assert.isTrue(!certifId.trim().isEmpty(), "certifId CANNOT BE EMPTY !!");
            Certification certif = certificationService.fetchCertificationById(certifId);
            // A null result from the service is the only path to 404; a found certification is
            // returned as the body with 200.
            if (certif != null) {

                return new ResponseEntity<>(certif, HttpStatus.OK);
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Certif Not FOUND !")));
        } catch (Exception e) {
            log.info("Error Fetching Certif By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("An Error Occured...")));
        }
    }


    @Operation(summary = "Delete Certif By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @DeleteMapping(value = "/delete-one-by-id")
    public ResponseEntity<?> deleteCertif(@RequestParam(name = "certifId", required = true) String certifId) {
        try {
            Assert.notNull(certifId, "certifId CANNOT BE NULL !!");
            Assert.isTrue(!certifId.trim().isEmpty(), "certifId CANNOT BE EMPTY !!");
            // This lookup only decides between 404 and the delete path; the fetched object is not
            // used afterwards.
            Certification deletedCertif = certificationService.fetchCertificationById(certifId);
            if (deletedCertif != null) {
                // Resumes are updated only after deleteCertif returns. If the resume update
                // throws, the catch reports 500 even though the certification is already deleted.
                certificationService.deleteCertif(certifId);
                resumeService.updateCertificationInResumes(certifId);
                return ResponseEntity.status(HttpStatus.OK)
                        .body(new ResponseMessage("SUCCESS", Arrays.asList("Certif DELETED Successfully !")));
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Certif Not FOUND !")));
        } catch (Exception e) {
            log.info("Error DELETING Certif By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Failed to DELETE Certif!")));
        }
    }

    @Operation(summary = "UPDATE Certif By ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping(value = "/update-one")
    public ResponseEntity<?> updateCertif(@RequestBody Certification certif) throws Exception {
        // No existence check is made here. Only a thrown exception, from the null assertion or
        // from the service, turns the 200 "UPDATED" reply into a 500.
        try {
            Assert.notNull(certif, "Certification CANNOT BE NULL !!");
            certificationService.updateCertif(certif);
            return ResponseEntity.status(HttpStatus.OK)
                    .body(new ResponseMessage("UPDATED", Arrays.asList("Certif UPDATED Successfully !")));
        } catch (Exception e) {
            log.info("Error UPDATED Certif By ID : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Failed to UPDATE Certif!")));
        }
    }

}
