/*
 * Stores Experience documents in MongoDB using only the inherited CRUD operations.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.models.Experience;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ExperienceRepository extends MongoRepository<Experience, String> {

}
