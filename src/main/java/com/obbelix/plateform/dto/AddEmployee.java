/*
 * Request body for adding a company staff account: every field must be non-blank, the email must
 * be well-formed, and idEntreprise names the company's user.
 */
package com.obbelix.plateform.dto;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class AddEmployee {

    @NotBlank
    private String username;

    @NotBlank
    @Email
    private String email;

    @NotBlank
    private String password;

    /**
     * editor or recruter.
     */
    @NotBlank
    private String role;

    @NotBlank
    private String idEntreprise;
}
