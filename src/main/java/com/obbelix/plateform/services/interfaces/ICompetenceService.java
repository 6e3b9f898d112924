/*
 * Declares fetch, insert, update and delete of competences, with delete reporting its outcome as a
 * boolean.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.Competence;

public interface ICompetenceService {

    Competence fetchCompetenceById(String id) throws Exception;
    Competence insertNewCompetence(Competence competence) throws Exception;
    Competence updateCompetence(Competence competence) throws Exception;
    boolean deleteCompetence(String id) throws Exception;
}
