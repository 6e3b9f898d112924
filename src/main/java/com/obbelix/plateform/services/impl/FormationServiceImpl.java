/*
 * Provides create, read, update and delete for Formation records through FormationRepository. A
 * fetch returns null when the id is absent, and a delete reports false for an unknown id instead
 * of throwing.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.Formation;
import com.obbelix.plateform.repositories.FormationRepository;
import com.obbelix.plateform.services.interfaces.IFormationService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class FormationServiceImpl implements IFormationService {

	private static final Logger log = LogManager.getLogger(FormationServiceImpl.class);

	private final FormationRepository formationRepository;

	public FormationServiceImpl(FormationRepository formationRepository) {
		this.formationRepository = formationRepository;
	}

	@Override
	public Formation fetchFormationById(String id) throws Exception {
		return formationRepository.findById(id).orElse(null);
	}

	@Override
	public Formation insertNewFormation(Formation formation) throws Exception {
		// insert is used for new records while updateFormation uses save, which overwrites the
		// stored record with the same id.
		return formationRepository.insert(formation);
	}

	@Override
	public Formation updateFormation(Formation formation) throws Exception {
		return formationRepository.save(formation);
	}

	@Override
	public boolean deleteFormation(String id) throws Exception {
		try {
			// Turns a missing id into the caught EmptyResultDataAccessException, so deleting an
			// unknown id logs the miss and returns false; true is returned only after deleteById
			// succeeds.
			if (!formationRepository.existsById(id)) {
				throw new EmptyResultDataAccessException(1);
			}
			formationRepository.deleteById(id);
			return true;
		} catch (EmptyResultDataAccessException e) {
			log.info("CANNOT DELETE Formation (NOT FOUND) with ID {}", id);
			log.info(e.getMessage());
			return false;
		}
	}

}
