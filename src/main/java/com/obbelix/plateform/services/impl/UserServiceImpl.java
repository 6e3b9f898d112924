/*
 * Reads users and updates their connection status through UserRepository. Lookups by id throw
 * UserNotFoundException when no user matches, and both status writers load the user, set its
 * status and save the whole document back. Connected users are those whose stored status is
 * ONLINE.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.exceptions.UserNotFoundException;
import com.obbelix.plateform.models.User;
import com.obbelix.plateform.repositories.UserRepository;
import com.obbelix.plateform.services.interfaces.UserService;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    /**
     * Field injection, unlike the constructor injection in the other services, so the field is
     * only set when Spring creates this bean.
     */
    @Autowired
    private UserRepository userRepository;

    // disconnect user (set status to OFFLINE)
    @Override
    public void disconnect(String id, Status status)throws UserNotFoundException{
        Optional<User> storedUser = this.userRepository.findById(id);

        if(storedUser.isPresent()){
            var user = storedUser.get();
            user.setStatus(Status.OFFLINE);
            // save writes the whole loaded document back, not only the status field.
            this.userRepository.save(user);
        }else{
            throw new UserNotFoundException();
        }
    }
    
    // getUserBy Id
    @Override
    public User getUserById(String id) throws UserNotFoundException {
        Optional<User> optionalUser = this.userRepository.findById(id);

        if (optionalUser.isPresent()) {
            return optionalUser.get();
           
        } else {
            throw new UserNotFoundException();
        }

    }

    // get all connected users
    @Override
    public List<User> findConnectedUsers() throws UserNotFoundException {
        // Returns an empty list, not an exception, when no user is ONLINE.
        return userRepository.findAllByStatus(Status.ONLINE);
    }
    


    // update user status by Id 
    @Override
    public void updateUserConnectionStatus(String id, Status status) throws UserNotFoundException {
        // Stores the given status; an unknown id throws UserNotFoundException.
        Optional<User> optionalUser = this.userRepository.findById(id);
            if(optionalUser.isPresent()){
            var user = optionalUser.get();
            // Unlike disconnect, this writes the caller's status exactly as given.
            user.setStatus(status);
            this.userRepository.save(user);
        }else{
            throw new UserNotFoundException();
        }
    }
}
