package com.obbelix.plateform.dto;

import lombok.Data;

@Data
public class UpdatePasswordRequest {

    /**
     * The key of the reset link.
     */
    private String reset;
    private String newPassword;
}
