/*
 * Stores Formation documents in MongoDB using only the inherited CRUD operations.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.models.Formation;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface FormationRepository extends MongoRepository<Formation, String> {
}
