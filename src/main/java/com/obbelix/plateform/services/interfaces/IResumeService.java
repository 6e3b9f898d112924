/*
 * Declares creating, finding by user id and updating resumes, plus four operations that adjust
 * resumes after a certification, formation, experience or competence is removed.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.Resume;

import java.util.Optional;

public interface IResumeService {

    Resume insertNewResume(Resume resume) throws Exception;
    Optional<Resume> findByUserId(String userId) throws Exception;
    Resume updateResume(Resume resume) throws Exception;
    /**
     * Each of these takes the id of the removed item.
     */
    void updateCertificationInResumes(String certifId) throws Exception;
    void updateFormationInResumes(String formationId) throws Exception;
    void updateExperienceInResumes(String experienceId) throws Exception;
    void updateCompetenceInResumes(String competenceId) throws Exception;
}
