/*
 * Declares personal-profile operations: lookup by owning user or by profile id, insert, update,
 * delete, a user-id uniqueness check, paged searches by main skill, timezone or both, and updates
 * of main skill, photo and view count.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.PersonalProfil;

import jakarta.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.web.multipart.MultipartFile;

public interface IPersonalProfilService {
    PersonalProfil getUserPersonalProfil(String userId) throws Exception;
    PersonalProfil fetchPersonalProfilById(String id) throws Exception;
    PersonalProfil insertNewPersonalProfil(@Valid PersonalProfil personalProfil) throws Exception;
    PersonalProfil updatePersonalProfil(PersonalProfil personalProfil) throws Exception;
    boolean deletePersonalProfil(String id) throws Exception;
    Boolean isUserIdUnique(String userId) throws Exception;
    /**
     * Each paged search takes a page index and a page size and returns one Spring Data Page of
     * matches.
     */
    Page<PersonalProfil> fetchPersonalProfilByMainSkill(String skill, int page, int size) throws Exception;
    Page<PersonalProfil> fetchPersonalProfilByTimezone(String timezone, int page, int size) throws Exception;
    Page<PersonalProfil> fetchPersonalProfilByMainSkillAndTimezone(String skill, String timezone, int page, int size) throws Exception;
    void updateMainSkill(String id , String mainskill) throws Exception;
    void incrementViewsForTalent(String id , String idVisiteur) throws Exception;
    void updateProfilPhoto(MultipartFile file, String userId) throws Exception;
}
