/*
 * Provides create, read, update and delete for Certification records through
 * CertificationRepository. A fetch returns null when the id is absent, and a delete of an unknown
 * id returns false instead of throwing.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.Certification;
import com.obbelix.plateform.repositories.CertificationRepository;
import com.obbelix.plateform.services.interfaces.ICertificationService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class CertificationServiceImpl implements ICertificationService{

	private static final Logger log = LogManager.getLogger(CertificationServiceImpl.class);

	
	private final CertificationRepository certificationRepository;
	
	public CertificationServiceImpl(CertificationRepository certificationRepository) {
		this.certificationRepository = certificationRepository;
	}
	
	@Override
	public Certification fetchCertificationById(String id) throws Exception {
		return certificationRepository.findById(id).orElse(null);
	}

	@Override
	public Certification insertNewCertif(Certification certif) throws Exception {
		// insert is used for new records while updateCertif uses save, which writes over the
		// stored record with the same id.
		return certificationRepository.insert(certif);
	}

	@Override
	public Certification updateCertif(Certification certif) throws Exception {
		return certificationRepository.save(certif);
	}

	@Override
	public boolean deleteCertif(String id) throws Exception {
		try {
			// A missing id is turned into EmptyResultDataAccessException and caught just below, so
			// deleting unknown id "x" logs the miss and returns false; only a successful
			// deleteById returns true.
			if (!certificationRepository.existsById(id)) {
				throw new EmptyResultDataAccessException(1);
			}
			certificationRepository.deleteById(id);
			return true;
			
		} catch (EmptyResultDataAccessException e) {
			log.info("CANNOT DELETE Certif (NOT FOUND) with ID {}", id);
			log.info(e.getMessage());
			return false;
		}

		
	}
	
}
