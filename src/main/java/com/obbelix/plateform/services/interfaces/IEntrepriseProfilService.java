/*
 * Declares lookups, insert, update and delete of enterprise profiles, a check that a user id is
 * not yet used by one, and recording a visitor's view of a profile.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.EntrepriseProfil;

public interface IEntrepriseProfilService {

    EntrepriseProfil getEntrepriseProfil(String id) throws Exception;
    EntrepriseProfil fetchEntrepriseProfilById(String id) throws Exception;
    EntrepriseProfil insertNewEntrepriseProfil(EntrepriseProfil entrepriseProfil) throws Exception;
    EntrepriseProfil updateEntrepriseProfil(EntrepriseProfil entrepriseProfil) throws Exception;
    boolean deleteEntrepriseProfil(String id) throws Exception;
    /**
     * Returns a boxed Boolean, unlike the primitive boolean returned by delete.
     */
    Boolean isUserIdUnique(String userId) throws Exception;
    /**
     * Takes the visitor's profile id as well as the viewed profile id.
     */
    void incrementViewsForEntreprise(String id , String idVisiteur) throws Exception;
}
