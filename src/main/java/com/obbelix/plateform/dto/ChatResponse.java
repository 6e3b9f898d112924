/*
 * Carries one Chat together with two name strings and two Status values, one pair for each of the
 * prefixes f and s, with Lombok accessors and constructors.
 */
package com.obbelix.plateform.dto;

import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.models.Chat;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChatResponse{

    private Chat chat;
    private String fannonyme;
    private String sannonyme;

	private Status fstatus;
    private Status sstatus;
    
}
