/*
 * Stores Profil documents in MongoDB and finds one by its user field, returning an empty Optional
 * when none matches.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.models.Profil;

import java.util.Optional;

import org.springframework.dao.DataAccessException;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface ProfilRepository extends MongoRepository<Profil, String> {

    Optional<Profil> findByUser(String user) throws DataAccessException;

}
