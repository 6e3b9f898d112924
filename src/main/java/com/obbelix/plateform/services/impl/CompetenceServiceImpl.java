/*
 * Provides create, read, update and delete for Competence records through CompetenceRepository. A
 * fetch returns null when the id is absent, and a delete reports false for an unknown id instead
 * of throwing.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.Competence;
import com.obbelix.plateform.repositories.CompetenceRepository;
import com.obbelix.plateform.services.interfaces.ICompetenceService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class CompetenceServiceImpl implements ICompetenceService {

	private static final Logger log = LogManager.getLogger(CompetenceServiceImpl.class);

	private final CompetenceRepository competenceRepository;

	public CompetenceServiceImpl(CompetenceRepository competenceRepository) {
		this.competenceRepository = competenceRepository;
	}

	@Override
	public Competence fetchCompetenceById(String id) throws Exception {
		return competenceRepository.findById(id).orElse(null);
	}

	@Override
	public Competence insertNewCompetence(Competence competence) throws Exception {
		// insert is used for new records while updateCompetence uses save, which overwrites the
		// stored record with the same id.
		return competenceRepository.insert(competence);
	}

	@Override
	public Competence updateCompetence(Competence competence) throws Exception {
		return competenceRepository.save(competence);
	}

	@Override
	public boolean deleteCompetence(String id) throws Exception {
		try {
			// Turns a missing id into the caught EmptyResultDataAccessException, so deleting an
			// unknown id logs the miss and returns false.
			if (!competenceRepository.existsById(id)) {
				throw new EmptyResultDataAccessException(1);
			}
			competenceRepository.deleteById(id);
			return true;
		} catch (EmptyResultDataAccessException e) {
			log.info("CANNOT DELETE Competence (NOT FOUND) with ID {}", id);
			log.info(e.getMessage());
			return false;
		}

	}

}
