/*
 * Queries PersonalProfil documents in MongoDB by user, main skill and timezone, with Spring Data
 * deriving each query from the method name. The filtered searches return pages sorted by id
 * descending. Each page takes its size and zero-based page number from the PageRequest.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.models.PersonalProfil;

import java.util.Optional;

import org.springframework.dao.DataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface PersonalProfilDAO extends MongoRepository<PersonalProfil, String> {

    Optional<PersonalProfil> findByUser(String user) throws DataAccessException;

    /**
     * Compares the main skill case-insensitively, and each returned page also carries the total
     * count of matches.
     */
    Page<PersonalProfil> findByMainSkillIgnoreCaseOrderByIdDesc(String mainSkill, PageRequest pageable) throws DataAccessException;

    Page<PersonalProfil> findByTimezoneIgnoreCaseOrderByIdDesc(String timezone, PageRequest pageable) throws DataAccessException;

    /**
     * The first argument matches mainSkill and the second timezone, both ignoring case.
     */
    Page<PersonalProfil> findByMainSkillIgnoreCaseAndTimezoneIgnoreCaseOrderByIdDesc(String mainSkill, String timezone, PageRequest pageable) throws DataAccessException;

    Boolean existsByUserIgnoreCase(String user) throws DataAccessException;
}
