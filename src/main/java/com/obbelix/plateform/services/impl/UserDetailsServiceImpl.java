/*
 * Loads users for Spring Security by username, ignoring case, so "Bob" and "bob" reach the same
 * account.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.repositories.UserRepository;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    private final UserRepository userRepository;

    public UserDetailsServiceImpl(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // A missing user throws UsernameNotFoundException, which AuthTokenFilter catches and
        // treats as no sign-in.
        return userRepository.findByUsernameIgnoreCase(username)
                .map(UserDetailsImpl::build)
                .orElseThrow(() -> new UsernameNotFoundException("User Not Found with username: " + username));
    }
}
