/*
 * Sign-in body, in which both username and password must be non-blank.
 */
package com.obbelix.plateform.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class SignInRequest {

    @NotBlank
    private String username;

    @NotBlank
    private String password;
}
