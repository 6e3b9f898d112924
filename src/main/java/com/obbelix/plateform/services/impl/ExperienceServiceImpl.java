/*
 * Provides create, read, update and delete for Experience records through ExperienceRepository. A
 * fetch returns null when the id is absent, and a delete of an unknown id returns false.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.Experience;
import com.obbelix.plateform.repositories.ExperienceRepository;
import com.obbelix.plateform.services.interfaces.IExperienceService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class ExperienceServiceImpl implements IExperienceService {

	private static final Logger log = LogManager.getLogger(ExperienceServiceImpl.class);

	/**
	 * Set once by the constructor and not reassigned in this class.
	 */
	private ExperienceRepository experienceRepository;

	public ExperienceServiceImpl(ExperienceRepository experienceRepository) {
		this.experienceRepository = experienceRepository;
	}

	@Override
	public Experience fetchExperienceById(String id) throws Exception {
		return experienceRepository.findById(id).orElse(null);
	}

	@Override
	public Experience insertNewExperience(Experience experience) throws Exception {
		// insert is used for new records while updateExperience uses save, which overwrites the
		// stored record with the same id.
		return experienceRepository.insert(experience);
	}

	@Override
	public Experience updateExperience(Experience experience) throws Exception {
		return experienceRepository.save(experience);
	}

	@Override
	public boolean deleteExperience(String id) throws Exception {
		try {
			// A missing id becomes the caught EmptyResultDataAccessException, so deleting unknown
			// id "x" logs the miss and returns false.
			if (!experienceRepository.existsById(id)) {
				throw new EmptyResultDataAccessException(1);
			}
			experienceRepository.deleteById(id);
			return true;
		} catch (EmptyResultDataAccessException e) {
			log.info("CANNOT DELETE Experience (NOT FOUND) with ID {}", id);
			log.info(e.getMessage());
			return false;
		}
	}

}
