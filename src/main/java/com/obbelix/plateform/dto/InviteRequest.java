/*
 * Body of a staff invitation: the invitee's email, the inviting company's user id and the offered
 * role, all required.
 */
package com.obbelix.plateform.dto;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class InviteRequest {

    @NotBlank
    @Email
    private String email;

    @NotBlank
    private String idEntreprise;

    @NotBlank
    private String role;
}
