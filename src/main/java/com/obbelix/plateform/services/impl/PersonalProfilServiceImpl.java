/*
 * Provides read, insert, save, delete and paged search operations on personal profiles, mostly as
 * thin calls onto PersonalProfilDAO, where a lookup that finds nothing yields null rather than
 * throwing. Paged searches build a PageRequest from a zero-based page and a size, and the DAO
 * orders the results by id descending. Two methods read, change and write back: updateMainSkill
 * reloads a profile, sets its skill, passes it through AnonymeHelper and saves it, and
 * incrementViewsForTalent decides which counter to raise by looking the visitor id up first among
 * personal profiles and then among enterprise profiles. The photo update reads a Profil through
 * ProfilRepository and saves it with MongoTemplate.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.EntrepriseProfil;
import com.obbelix.plateform.models.PersonalProfil;
import com.obbelix.plateform.models.Profil;
import com.obbelix.plateform.repositories.EntrepriseProfilDAO;
import com.obbelix.plateform.repositories.PersonalProfilDAO;
import com.obbelix.plateform.repositories.ProfilRepository;
import com.obbelix.plateform.services.interfaces.IPersonalProfilService;
import com.obbelix.plateform.utils.AnonymeHelper;

import jakarta.validation.Valid;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PersonalProfilServiceImpl implements IPersonalProfilService {

    private static final Logger log = LogManager.getLogger(PersonalProfilServiceImpl.class);

    private final PersonalProfilDAO personalProfilDAO;
    private final EntrepriseProfilDAO entrepriseProfilDAO;
    private final ProfilRepository profilrepo;

    /**
     * Used only by updateProfilPhoto, to write the generic Profil document rather than a
     * PersonalProfil.
     */
    private final MongoTemplate mongoTemplate;

    /**
     * Spring supplies all four collaborators through this constructor, so the fields are final and
     * set once.
     */
    public PersonalProfilServiceImpl(PersonalProfilDAO personalProfilDAO, EntrepriseProfilDAO entrepriseProfilDAO,
                                     MongoTemplate mongoTemplate, ProfilRepository profilrepo){
        this.personalProfilDAO = personalProfilDAO;
        this.entrepriseProfilDAO = entrepriseProfilDAO;
        this.mongoTemplate = mongoTemplate;
        this.profilrepo = profilrepo;
    }


    @Override
    public PersonalProfil getUserPersonalProfil(String userId) throws Exception {
        // Finds the profile by its owning user id; a missing profile gives null, so callers must
        // check for it.
        return this.personalProfilDAO.findByUser(userId).orElse(null);
    }

    @Override
    public PersonalProfil fetchPersonalProfilById(String id) throws Exception {
        return this.personalProfilDAO.findById(id).orElse(null);
    }

    @Override
    public PersonalProfil insertNewPersonalProfil(@Valid PersonalProfil profile) throws Exception {
        // insert is meant for new documents: in Spring Data MongoDB it fails on an id that is
        // already stored instead of overwriting it, unlike save below.
        return this.personalProfilDAO.insert(profile);
    }

    @Override
    public PersonalProfil updatePersonalProfil(PersonalProfil profile) throws Exception {
        // save inserts the document when its id is unset or unknown and replaces the whole stored
        // document otherwise.
        return this.personalProfilDAO.save(profile);
    }

    @Override
    public boolean deletePersonalProfil(String id) throws Exception {
        // Returns true once deleteById returns, and false only when it throws
        // EmptyResultDataAccessException, which is logged at info level; any other exception
        // propagates.
        try{
            this.personalProfilDAO.deleteById(id);
            return true;
        }catch (EmptyResultDataAccessException e){
            log.info("CANNOT DELETE PersonalProfil (NOT FOUND) with ID {}", id);
            log.info(e.getMessage());
            return false;
        }
    }
    @Override
    public Boolean isUserIdUnique(String userId) throws Exception {
        // Returns whether any profile has this user id, compared without regard to case by the
        // derived query.
        return personalProfilDAO.existsByUserIgnoreCase(userId);
    }

    @Override
    public Page<PersonalProfil> fetchPersonalProfilByMainSkill(String skill, int page, int size) throws Exception {
        // page is zero-based, and PageRequest.of throws IllegalArgumentException for a negative
        // page or a size below one; page 0 with size 10 yields the ten profiles with the highest
        // ids.
        PageRequest pageRequest = PageRequest.of(page, size);
        return personalProfilDAO.findByMainSkillIgnoreCaseOrderByIdDesc(skill, pageRequest);
    }

    @Override
    public Page<PersonalProfil> fetchPersonalProfilByTimezone(String timezone, int page, int size) throws Exception {
        PageRequest pageRequest = PageRequest.of(page, size);
        return personalProfilDAO.findByTimezoneIgnoreCaseOrderByIdDesc(timezone, pageRequest);
    }

    @Override
    public Page<PersonalProfil> fetchPersonalProfilByMainSkillAndTimezone(String skill, String timezone, int page, int size) throws Exception {
        PageRequest pageRequest = PageRequest.of(page, size);
        return personalProfilDAO.findByMainSkillIgnoreCaseAndTimezoneIgnoreCaseOrderByIdDesc(skill, timezone, pageRequest);
    }

    @Override
    public void updateMainSkill(String id, String newMainSkill) throws Exception {
        // An unknown id returns silently with nothing saved, whereas incrementViewsForTalent
        // throws for an unknown profile.
        Optional<PersonalProfil> optionalProfil = personalProfilDAO.findById(id);
        if (optionalProfil.isPresent()) {
            PersonalProfil existingProfil = optionalProfil.get();
            existingProfil.setMainSkill(newMainSkill);
            // AnonymeHelper runs after the skill change and before the save, so whatever it sets
            // on the profile is persisted together with the new skill.
            AnonymeHelper.setAnonyme(existingProfil);
            personalProfilDAO.save(existingProfil);
        }
    }
    @Override
    public void incrementViewsForTalent(String id, String idVisiteur) throws Exception {
        // The viewed profile must exist; if it does not, the RuntimeException aborts before any
        // counter changes.
        PersonalProfil talent = personalProfilDAO.findById(id)
                .orElseThrow(() -> new RuntimeException("Profile Not Found"));

        // Check if the visitor is an Entreprise or a Talent
        Optional<PersonalProfil> talentOptional = personalProfilDAO.findById(idVisiteur);
        // Only a different personal profile counts as a talent view; a self-view is not counted.
        if (talentOptional.isPresent() && !talent.getId().equals(idVisiteur)) {
            // Visitor is a Talent (excluding self-views)
            talent.setVuesTalent(talent.getVuesTalent() + 1L);
        } else if (!talent.getId().equals(idVisiteur)) {
            // Visitor is an Entreprise
            Optional<EntrepriseProfil> entrepriseOptional = entrepriseProfilDAO.findById(idVisiteur);
            // Reached only for a visitor who is neither a personal profile nor the owner; if no
            // enterprise has that id either, the method throws and nothing is saved. A self-view
            // skips both branches and saves the profile unchanged. Example: enterprise visitor E
            // raises vuesEntreprise from 4 to 5.
            if (entrepriseOptional.isPresent()) {
                talent.setVuesEntreprise(talent.getVuesEntreprise() + 1L);
            } else {
                throw new RuntimeException("Profil not found with id: " + idVisiteur);
            }
        }

        // Save the updated talent profile
        personalProfilDAO.save(talent);
    }

    @Override
    public void updateProfilPhoto(MultipartFile newfile,String userId) throws Exception {


        // The lookup goes through ProfilRepository by user id, not through PersonalProfilDAO, and
        // a missing profile throws.
        Optional<Profil> talent = profilrepo.findByUser(userId);
        if(!talent.isPresent())throw new RuntimeException("Profile Not Found !!!");

        // MongoTemplate.save replaces the stored document that has the same id with the fetched
        // Profil.
        mongoTemplate.save(talent.get());

    }
}
