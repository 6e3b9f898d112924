package com.obbelix.plateform.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The usual answer body: a status word and the messages that go with it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseMessage {

    private String status;
    private List<String> messages;
}
