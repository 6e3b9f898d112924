/*
 * Handles resume endpoints: attaching a new resume to a personal profile once, and letting the
 * talent who owns a resume replace its content. Creation looks up the profile by id, saves the
 * resume through the resume service, then stores the returned resume on the profile and updates
 * the profile. Updating matches the authenticated user's profile against the submitted resume id,
 * saves each certification, experience, formation and competence through its own service, giving
 * fresh ObjectId strings to entries without ids, and finally saves the resume document directly
 * with MongoTemplate.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.Certification;
import com.obbelix.plateform.models.Competence;
import com.obbelix.plateform.models.Experience;
import com.obbelix.plateform.models.Formation;
import com.obbelix.plateform.models.PersonalProfil;
import com.obbelix.plateform.models.Resume;
import com.obbelix.plateform.services.impl.UserDetailsImpl;
import com.obbelix.plateform.services.interfaces.ICertificationService;
import com.obbelix.plateform.services.interfaces.ICompetenceService;
import com.obbelix.plateform.services.interfaces.IExperienceService;
import com.obbelix.plateform.services.interfaces.IFormationService;
import com.obbelix.plateform.services.interfaces.IPersonalProfilService;
import com.obbelix.plateform.services.interfaces.IResumeService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@CrossOrigin(origins = "*")
@Tag(name = "Resumes APIs")
@RestController
@RequestMapping("/api/obbelix/resumes")
public class ResumeController {

	private static final Logger log = LogManager.getLogger(ResumeController.class);

	private final IResumeService resumeService;

	private final IPersonalProfilService personalProfilService;

	private final ICertificationService certificationService;

	/**
	 * Used only for the final save in updateResume, which writes the resume document without going
	 * through the resume service.
	 */
	private final MongoTemplate mongoTemplate;

	private final IFormationService formationService;

	private final IExperienceService experienceService;

	private final ICompetenceService competenceService;

	public ResumeController(IResumeService resumeService, IPersonalProfilService personalProfilService,
			ICertificationService certificationService, MongoTemplate mongoTemplate,
			IFormationService formationService, IExperienceService experienceService, ICompetenceService competenceService) {
		this.resumeService = resumeService;
		this.personalProfilService = personalProfilService;
		this.certificationService = certificationService;
		this.mongoTemplate = mongoTemplate;
		this.competenceService = competenceService;
		this.experienceService = experienceService;
		this.formationService = formationService;
	}

	/**
	 * A missing profile gives 400 rather than 404, and a profile that already holds a resume is
	 * refused with 400, so this endpoint attaches at most one resume per profile.
	 */
	@Operation(summary = "create Resume", description = "create Resume")
	@SecurityRequirement(name = "Bearer Authentication")
	@PostMapping("/create-resume")
	public ResponseEntity<?> createResume(@RequestParam(name = "profileId", required = true) String profileId,
			@RequestBody Resume resume) throws Exception {
		try {

			Assert.notNull(profileId, "profileId CANNOT BE NULL !!");
			Assert.isTrue(!profileId.trim().isEmpty(), "profileId CANNOT BE EMPTY !!");

			PersonalProfil profile = personalProfilService.fetchPersonalProfilById(profileId);

			if (profile == null) {
				return ResponseEntity.status(HttpStatus.BAD_REQUEST)
						.body(new ResponseMessage("FAIL", Arrays.asList("Profil Not Found")));
			}

			Resume existingResume = profile.getResume();
			if (profile != null && existingResume == null) {

				// The resume is inserted first, and the object returned by insertNewResume, not
				// the request body, is set on the profile before the profile is updated.
				profile.setResume(resumeService.insertNewResume(resume));

				personalProfilService.updatePersonalProfil(profile);

				return ResponseEntity.status(HttpStatus.CREATED)
						.body(new ResponseMessage("SUCCESS", Arrays.asList("Resume successfully Saved !")));
			}

			else {
				return ResponseEntity.status(HttpStatus.BAD_REQUEST)
						.body(new ResponseMessage("FAIL", Arrays.asList("This Profil has Already a CV !")));
			}

		} catch (Exception e) {
			// Unlike the other endpoints, the exception message is also sent to the client as the
			// second entry of the body.
			log.info("An Error Occured while saving Resume : {}", e.getMessage());

			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
					.body(new ResponseMessage("FAIL", Arrays.asList("Cannot save Resume !", e.getMessage())));

		}
	}

	/**
	 * Only callers with role TALENT reach the body; ownership of the resume is checked separately
	 * below.
	 */
	@Operation(summary = "update Resume", description = "update Resume")
	@SecurityRequirement(name = "Bearer Authentication")
	@PostMapping("/update-resume")
	@PreAuthorize("hasRole('TALENT')")
	public Resume updateResume(@RequestBody Resume updatedResume) throws Exception {

		// Seul le talent dont le profil porte ce CV peut le modifier
		UserDetailsImpl userDetails = (UserDetailsImpl) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		// The authenticated principal's id is used to find the caller's own profile.
		PersonalProfil profile = personalProfilService.getUserPersonalProfil(userDetails.getId());
		// Refuses with 403 when the caller has no profile, no resume, or a resume whose id differs
		// from the submitted one; a null submitted id never matches and is refused as well.
		if (profile == null || profile.getResume() == null || !profile.getResume().getId().equals(updatedResume.getId())) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, "action non autorisée !");
		}

		// Mettez à jour les certifications
		for (Certification certification : updatedResume.getCertifications()) {

			// Entries without an id get a new ObjectId hex string before saving, so the ids
			// written through the service match those saved inside the resume below; each list is
			// iterated directly and must not be null.
			if (certification.getId() == null || certification.getId().isEmpty()) {
				certification.setId(new ObjectId().toString());
			}

			certificationService.updateCertif(certification);
		}

		// Mettez à jour les expériences
		for (Experience experience : updatedResume.getExperiences()) {
			// Same id rule as for certifications.
			if (experience.getId() == null || experience.getId().isEmpty()) {
				experience.setId(new ObjectId().toString());
			}
			experienceService.updateExperience(experience);
		}

		// Mettez à jour les formations
		for (Formation formation : updatedResume.getFormations()) {
			if (formation.getId() == null || formation.getId().isEmpty()) {
				formation.setId(new ObjectId().toString());
			}
			formationService.updateFormation(formation);
		}

		// Mettez à jour les compétences
		for (Competence competence : updatedResume.getCompetences()) {
			if (competence.getId() == null || competence.getId().isEmpty()) {
				competence.setId(new ObjectId().toString());
			}
			competenceService.updateCompetence(competence);
		}

		// Mettez à jour le CV lui-même
		mongoTemplate.save(updatedResume);

		// Sub-entries are saved before the resume itself, so a failure partway leaves earlier ones
		// saved; the response is the submitted resume with generated ids filled in.
		return updatedResume;
	}

}
