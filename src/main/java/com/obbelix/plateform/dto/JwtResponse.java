/*
 * Answer to a successful sign-in: the bearer token together with the user's id, names, role names,
 * company link and presence status.
 */
package com.obbelix.plateform.dto;

import com.obbelix.plateform.enums.Status;

import java.util.List;

import lombok.Data;

@Data
public class JwtResponse {

    private String token;
    private String id;
    private String username;
    private String email;
    private List<String> roles;
    private String msg;
    private String reset;
    private String idEntreprise;
    private Status status;
}
