/*
 * Manages company profiles through EntrepriseProfilDAO: lookup by owning user or by profile id,
 * insert, save, delete, an existence check per user, and view counting.
 * incrementViewsForEntreprise also consults PersonalProfilDAO to sort a visitor as a company or a
 * talent before bumping the matching counter and saving the profile.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.EntrepriseProfil;
import com.obbelix.plateform.models.PersonalProfil;
import com.obbelix.plateform.repositories.EntrepriseProfilDAO;
import com.obbelix.plateform.repositories.PersonalProfilDAO;
import com.obbelix.plateform.services.interfaces.IEntrepriseProfilService;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class EntrepriseProfilServiceImpl implements IEntrepriseProfilService {

	private static final Logger log = LogManager.getLogger(EntrepriseProfilServiceImpl.class);

	private final EntrepriseProfilDAO entrepriseProfilDAO;
	
	private final PersonalProfilDAO personalProfilDAO;

	public EntrepriseProfilServiceImpl(EntrepriseProfilDAO entrepriseProfilDAO
			,PersonalProfilDAO personalProfilDAO) {
		this.entrepriseProfilDAO = entrepriseProfilDAO;
		this.personalProfilDAO=personalProfilDAO;
	}

	@Override
	public EntrepriseProfil getEntrepriseProfil(String idEntreprise) throws Exception {
		// Looks up by the owning user's id, unlike fetchEntrepriseProfilById, which uses the
		// profile's own id; both return null when nothing matches.
		return entrepriseProfilDAO.findByUser(idEntreprise).orElse(null);
	}

	@Override
	public EntrepriseProfil fetchEntrepriseProfilById(String id) throws Exception {
		return entrepriseProfilDAO.findById(id).orElse(null);
	}

	@Override
	public EntrepriseProfil insertNewEntrepriseProfil(EntrepriseProfil profile) throws Exception {
		return entrepriseProfilDAO.insert(profile);
	}

	@Override
	public EntrepriseProfil updateEntrepriseProfil(EntrepriseProfil profile) throws Exception {
		return entrepriseProfilDAO.save(profile);
	}

	@Override
	public boolean deleteEntrepriseProfil(String id) throws Exception {
		try {
			// There is no existence check here, so false is returned only if deleteById itself
			// throws EmptyResultDataAccessException.
			entrepriseProfilDAO.deleteById(id);
			return true;
		} catch (EmptyResultDataAccessException e) {
			log.info("CANNOT DELETE EntrepriseProfil (NOT FOUND) with ID {}", id);
			log.info(e.getMessage());
			return false;
		}
	}

	@Override
	public Boolean isUserIdUnique(String userId) throws Exception {
		// Returns true when a profile is already linked to this user id, compared without regard
		// to case.
		return entrepriseProfilDAO.existsByUserIgnoreCase(userId);
	}

	@Override
	public void incrementViewsForEntreprise(String id,String idVisiteur) throws Exception {
		// The visited profile must exist; otherwise a RuntimeException stops the method before
		// anything is saved.
		EntrepriseProfil entreprise = entrepriseProfilDAO.findById(id)
				.orElseThrow(() -> new RuntimeException("Profile Not Found"));
				// Fetch the visitor's entreprise profile based on idVisiteur
				Optional<EntrepriseProfil> entrepriseOptional = entrepriseProfilDAO.findById(idVisiteur);
				
				    // The visitor id is first tried as a company profile id. A different company
				    // increments vuesEntreprise; a visitor id equal to the profile's own id counts
				    // nothing.
				    if (entrepriseOptional.isPresent() && !entreprise.getId().equals(idVisiteur)) {
				        // Visitor is an entreprise and 'id' is different from 'idVisiteur'
				        entreprise.setVuesEntreprise(entreprise.getVuesEntreprise()+1);

				    } else if (!entreprise.getId().equals(idVisiteur)) {
				        // Visitor is not an entreprise (a self-view is not counted)
				        Optional<PersonalProfil> talentOptional = personalProfilDAO.findById(idVisiteur);
				        // A non-company visitor must be a personal profile, which increments
				        // vuesTalent; an unknown visitor throws and nothing is saved.
				        if (talentOptional.isPresent()) {
				            // Profil exists, count a talent view

				        	entreprise.setVuesTalent(entreprise.getVuesTalent() + 1);	
				        
				        } else {
				            // Profil does not exist
				            throw new RuntimeException("Profil not found with id: " + idVisiteur);
				        }

				    }

				// Saved even on a self-view, when no counter changed.
				entrepriseProfilDAO.save(entreprise);
	}

}
