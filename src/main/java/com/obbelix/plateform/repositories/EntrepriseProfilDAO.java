/*
 * Finds EntrepriseProfil documents in MongoDB by their user field, with Spring Data deriving each
 * query from the method name.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.models.EntrepriseProfil;

import java.util.Optional;

import org.springframework.dao.DataAccessException;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface EntrepriseProfilDAO extends MongoRepository<EntrepriseProfil, String> {

    Optional<EntrepriseProfil> findByUser(String user) throws DataAccessException;
    /**
     * Ignores case, unlike findByUser above.
     */
    Boolean existsByUserIgnoreCase(String user) throws DataAccessException;
}
