/*
 * Looks up Chat documents in MongoDB by either participant's id, with Spring Data deriving each
 * query from its method name.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.models.Chat;

import java.util.HashSet;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ChatRepository extends MongoRepository<Chat, String> {

    HashSet<Chat> findByFirstUserId(String firstUserId);

    HashSet<Chat> findBySecondUserId(String secondUserId);

    /**
     * Matches the ids in their stored positions, so swapped arguments look for a different chat;
     * returns null when none matches.
     */
    Chat findByFirstUserIdAndSecondUserId(String firstUserId, String secondUserId);


}
