/*
 * Adapts a stored User to Spring Security's UserDetails. build copies the id, names, password
 * hash, reset key and company link. It maps each role to an authority named after its ERole
 * constant, so the talent role becomes ROLE_TALENT, which is the string that @PreAuthorize checks
 * and the sign-in answer report.
 */
package com.obbelix.plateform.services.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obbelix.plateform.models.User;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The signed-in user as Spring Security sees it; the authorities are the role names.
 */
@Getter
@AllArgsConstructor
public class UserDetailsImpl implements UserDetails {

    private final String id;
    private final String username;
    private final String email;

    /**
     * Keeps the password hash out of JSON serialisation of this object.
     */
    @JsonIgnore
    private final String password;

    private final String reset;
    private final String idEntreprise;

    private final Collection<? extends GrantedAuthority> authorities;

    public static UserDetailsImpl build(User user) {
        // getRoles must not be null; an empty set gives a user with no authorities.
        List<GrantedAuthority> authorities = user.getRoles().stream()
                .map(role -> new SimpleGrantedAuthority(role.getName().name()))
                .collect(Collectors.toList());
        return new UserDetailsImpl(user.getId(), user.getUsername(), user.getEmail(), user.getPassword(),
                user.getReset(), user.getIdEntreprise(), authorities);
    }
}
