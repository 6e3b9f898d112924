/*
 * Declares fetch, insert, update and delete of certifications, with delete reporting its outcome
 * as a boolean.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.Certification;

public interface ICertificationService {
    Certification fetchCertificationById(String id) throws Exception;
    Certification insertNewCertif(Certification certification) throws Exception;
    Certification updateCertif(Certification certification) throws Exception;
    boolean deleteCertif(String id) throws Exception;
}
