/*
 * MongoDB document in experiences describing one job: the poste, the employer's name, free-text
 * start and end dates, and a description.
 */
package com.obbelix.plateform.models;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection="experiences")
public class Experience {
    @Id
    private String id;
    private String poste;
    private String entreprise;
    private String dateDebut;
    private String dateFin;
    private String description;
}
