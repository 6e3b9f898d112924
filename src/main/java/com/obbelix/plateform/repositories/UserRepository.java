/*
 * Queries User documents in MongoDB by username, email, reset value, company id, delete time and
 * status, with Spring Data deriving each query from its method name. The single-result finders
 * return null when nothing matches. The username lookup is the exception: it returns an Optional.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.models.User;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.dao.DataAccessException;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface UserRepository extends MongoRepository<User, String> {

    Optional<User> findByUsernameIgnoreCase(String username) throws DataAccessException;
    User findByEmail(String email) throws DataAccessException;
    User findByReset(String reset) throws DataAccessException;


    /**
     * Compares case-sensitively, while existsByUsernameIgnoreCase below ignores case.
     */
    Boolean existsByUsername(String username) throws DataAccessException;

    Boolean existsByUsernameIgnoreCase(String username) throws DataAccessException;

    Boolean existsByEmail(String email) throws DataAccessException;

    Boolean existsByReset(String key) throws DataAccessException;


    List<User> findByIdEntreprise(String idEntreprise) throws DataAccessException;

    /**
     * Uses strict comparisons here and in the method below, so a delete time equal to the argument
     * matches neither.
     */
    List<User> findByDeleteTimeBefore(LocalDateTime updatedTime);

    List<User> findByDeleteTimeAfter(LocalDateTime updatedTime);

    List<User> findAllByStatus(Status status) throws DataAccessException;

    User getUserById(String id) throws DataAccessException;
}
