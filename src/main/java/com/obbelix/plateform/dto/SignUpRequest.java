/*
 * Self-registration body, validated before use, so blank fields or a malformed email come back as
 * one message per field.
 */
package com.obbelix.plateform.dto;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class SignUpRequest {

    @NotBlank
    private String username;

    @NotBlank
    @Email
    private String email;

    @NotBlank
    private String password;

    /**
     * talent or entreprise.
     */
    @NotBlank
    private String role;
}
