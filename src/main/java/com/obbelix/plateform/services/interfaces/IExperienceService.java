/*
 * Declares fetch, insert, update and delete of experiences, with delete reporting its outcome as a
 * boolean.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.Experience;

public interface IExperienceService {

    Experience fetchExperienceById(String id) throws Exception;
    Experience insertNewExperience(Experience experience) throws Exception;
    Experience updateExperience(Experience experience) throws Exception;
    boolean deleteExperience(String id) throws Exception;
}
