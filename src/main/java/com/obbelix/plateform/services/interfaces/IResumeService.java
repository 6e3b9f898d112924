package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.Resume;

import java.util.Optional;

public interface IResumeService {

    Resume insertNewResume(Resume resume) throws Exception;
    /**
     * An absent resume is expressed as an empty Optional, though Exception is still declared.
     */
    Optional<Resume> findByUserId(String userId) throws Exception;
    Resume updateResume(Resume resume) throws Exception;
    /**
     * Each of these takes a single String describing the changed item.
     */
    void updateCertificationInResumes(String certification) throws Exception;
    void updateFormationInResumes(String formation) throws Exception;
    void updateExperienceInResumes(String experience) throws Exception;
    void updateCompetenceInResumes(String competence) throws Exception;
}
