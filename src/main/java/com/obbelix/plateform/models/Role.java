/*
 * A role stored in the roles collection and keyed by an ERole constant. UserDetailsImpl turns that
 * constant's name into the authority string, such as ROLE_TALENT.
 */
package com.obbelix.plateform.models;

import com.obbelix.plateform.enums.ERole;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@Document(collection="roles")
public class Role {

    @Id
    private String id;

    private ERole name;

    public Role(ERole name) {
        this.name = name;
    }
}
