/*
 * Declares user lookups, listing connected users or fetching one by id, and setting a user's
 * connection Status, all declaring UserNotFoundException.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.exceptions.UserNotFoundException;
import com.obbelix.plateform.models.User;

import java.util.List;

public interface UserService {
    List<User> findConnectedUsers() throws UserNotFoundException;
    User getUserById(String id) throws UserNotFoundException;
    void disconnect(String userId, Status status) throws UserNotFoundException;
    void updateUserConnectionStatus(String userId, Status status) throws UserNotFoundException;
}
