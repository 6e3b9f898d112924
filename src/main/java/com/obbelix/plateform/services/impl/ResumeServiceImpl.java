/*
 * Stores resumes and keeps them consistent with their embedded certifications, competences,
 * experiences and formations. Inserting a resume first saves each of the four sub-lists through
 * its own repository and puts the returned entities back on the resume, so the resume is inserted
 * holding the saved versions. The four update...InResumes methods share one pattern: a
 * MongoTemplate updateMulti that selects every resume whose list holds an element with the given
 * _id and pulls that element out. In every write path a failure is logged with its message and
 * turned into a generic exception.
 */
package com.obbelix.plateform.services.impl;

import com.mongodb.BasicDBObject;
import com.obbelix.plateform.models.Resume;
import com.obbelix.plateform.repositories.CertificationRepository;
import com.obbelix.plateform.repositories.CompetenceRepository;
import com.obbelix.plateform.repositories.ExperienceRepository;
import com.obbelix.plateform.repositories.FormationRepository;
import com.obbelix.plateform.repositories.ResumeRepository;
import com.obbelix.plateform.services.interfaces.IResumeService;

import jakarta.validation.constraints.NotNull;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class ResumeServiceImpl implements IResumeService {

    private static final Logger log = LogManager.getLogger(ResumeServiceImpl.class);

    private final ResumeRepository resumeRepository;
    private final CertificationRepository certificationRepository;
    private final CompetenceRepository competenceRepository;
    private final ExperienceRepository experienceRepository;
    private final FormationRepository formationRepository;
    /**
     * Used by the four pull updates, which change many resumes in one database call without
     * loading them.
     */
    private final MongoTemplate mongoTemplate;

    public ResumeServiceImpl(ResumeRepository resumeRepository, CertificationRepository certificationRepository,
                             CompetenceRepository competenceRepository,ExperienceRepository experienceRepository,
                             FormationRepository formationRepository,MongoTemplate mongoTemplate){
        this.resumeRepository = resumeRepository;
        this.certificationRepository = certificationRepository;
        this.competenceRepository = competenceRepository;
        this.experienceRepository = experienceRepository;
        this.formationRepository = formationRepository;
        this.mongoTemplate = mongoTemplate;
    }

    @Override
    public Resume insertNewResume(@NotNull Resume resume) throws Exception {
        try{
            // The sub-lists are saved before the resume so that it embeds the saved entities, for
            // example with ids set on new ones; saveAll rejects a null list, so all four lists
            // must be non-null.
            resume.setCertifications(this.certificationRepository.saveAll(resume.getCertifications()));
            resume.setCompetences(this.competenceRepository.saveAll(resume.getCompetences()));
            resume.setExperiences(this.experienceRepository.saveAll(resume.getExperiences()));
            resume.setFormations(this.formationRepository.saveAll(resume.getFormations()));
            return this.resumeRepository.insert(resume);
        }catch (Exception e){
            // The original exception is only logged at info level, and callers receive a plain
            // Exception with a fixed message that does not tell which of the five steps failed.
            log.info("An Error Occured while saving Resume : {}", e.getMessage());
            throw new Exception("CANNOT SAVE RESUME !");
        }
    }

    @Override
    public Optional<Resume> findByUserId(String id) throws Exception {
        // The given value is matched against the resume's own document id through findById; no
        // resume gives an empty Optional.
        return this.resumeRepository.findById(id);
    }

    @Override
    public Resume updateResume(Resume updatedResume) throws Exception {
        // Returns the argument it was given rather than the result of save, which inserts or
        // replaces the document by id.
        this.resumeRepository.save(updatedResume);
        return updatedResume;
    }

    @Override
    public void updateCertificationInResumes(String certifId) throws Exception {
        try {
            // Define the query to find resumes containing the certification with the given id
            Query query = new Query(Criteria.where("certifications._id").is(certifId));

            // Define the update operation to pull the certification from the list
            Update update = new Update().pull("certifications", new BasicDBObject("_id", certifId));

            // Perform the update operation
            mongoTemplate.updateMulti(query, update, Resume.class);
        } catch (Exception e) {
            // Any failure is logged at error level and rethrown as an unchecked RuntimeException
            // without the cause attached.
            log.error("Error updating certification in resumes: {}", e.getMessage());
            throw new RuntimeException("Failed to update certification in resumes");
        }
    }

    @Override
    public void updateCompetenceInResumes(String competenceId) throws Exception {
        try {
            // Define the query to find resumes containing the competence with the given id
            Query query = new Query(Criteria.where("competences._id").is(competenceId));

            // Define the update operation to pull the competence from the list
            Update update = new Update().pull("competences", new BasicDBObject("_id", competenceId));

            // Perform the update operation
            mongoTemplate.updateMulti(query, update, Resume.class);
        } catch (Exception e) {
            log.error("Error updating competence in resumes: {}", e.getMessage());
            throw new RuntimeException("Failed to update competence in resumes");
        }
    }

    @Override
    public void updateFormationInResumes(String formationId) throws Exception {
        try {
            // Define the query to find resumes containing the formation with the given id
            Query query = new Query(Criteria.where("formations._id").is(formationId));

            // Define the update operation to pull the formation from the list
            Update update = new Update().pull("formations", new BasicDBObject("_id", formationId));

            // Perform the update operation
            mongoTemplate.updateMulti(query, update, Resume.class);
        } catch (Exception e) {
            log.error("Error updating formation in resumes: {}", e.getMessage());
            throw new RuntimeException("Failed to update formation in resumes");
        }
    }

    @Override
    public void updateExperienceInResumes(String experienceId) throws Exception {
        try {
            // Define the query to find resumes containing the experience with the given id
            Query query = new Query(Criteria.where("experiences._id").is(experienceId));

            // Define the update operation to pull the experience from the list
            Update update = new Update().pull("experiences", new BasicDBObject("_id", experienceId));

            // Perform the update operation
            mongoTemplate.updateMulti(query, update, Resume.class);
        } catch (Exception e) {
            log.error("Error updating experience in resumes: {}", e.getMessage());
            throw new RuntimeException("Failed to update experience in resumes");
        }
    }
}
