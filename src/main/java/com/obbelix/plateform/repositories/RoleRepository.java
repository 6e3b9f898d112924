/*
 * Stores Role documents in MongoDB and looks one up by its ERole name, giving an empty Optional
 * when absent.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.enums.ERole;
import com.obbelix.plateform.models.Role;

import java.util.Optional;

import org.springframework.dao.DataAccessException;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface RoleRepository extends MongoRepository<Role, String> {
    Optional<Role> findByName(ERole roleName) throws DataAccessException;
}
