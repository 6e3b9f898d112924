/*
 * Declares fetch, insert, update and delete of formations, with delete reporting its outcome as a
 * boolean.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.Formation;

public interface IFormationService {

    Formation fetchFormationById(String id) throws Exception;
    Formation insertNewFormation(Formation formation) throws Exception;
    Formation updateFormation(Formation formation) throws Exception;
    boolean deleteFormation(String id) throws Exception;
}
