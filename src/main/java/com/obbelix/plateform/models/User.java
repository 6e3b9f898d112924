package com.obbelix.plateform.models;

import com.obbelix.plateform.enums.Status;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Document(collection="users")
public class User {

    @Id
    private String id;

    private String username;
    private String email;
    private String password;

    private Set<Role> roles;

    /**
     * Key of the password-reset link, renewed by each recovery request.
     */
    private String reset;
    private boolean active;

    private String codeVerifMail;
    private LocalDateTime codeVerifTime;

    /**
     * Set by a deletion request: the scheduler deletes the user once deleteTime has passed, and
     * sign-in is refused until periodeAfterDelete.
     */
    private LocalDateTime deleteTime;
    private LocalDateTime periodeAfterDelete;

    private Status status;

    /**
     * For EDITOR and RECRUTER staff: the id of their company's user.
     */
    private String idEntreprise;
}
