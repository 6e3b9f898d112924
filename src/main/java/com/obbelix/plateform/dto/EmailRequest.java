/*
 * Body carrying an address, plus the verification code when an account is being confirmed.
 */
package com.obbelix.plateform.dto;

import lombok.Data;

@Data
public class EmailRequest {

    private String email;
    private String codeVerifMail;
}
