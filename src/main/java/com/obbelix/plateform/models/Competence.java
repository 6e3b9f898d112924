/*
 * MongoDB document in the competences collection, holding a skill name and its niveau, both as
 * strings.
 */
package com.obbelix.plateform.models;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection="competences")
public class Competence {
    @Id
    private String id;
    private String name;
    private String niveau;
}
