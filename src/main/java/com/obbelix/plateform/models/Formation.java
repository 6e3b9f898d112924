/*
 * MongoDB document in formations for one diploma: its name, the school, and start and end dates
 * kept as strings.
 */
package com.obbelix.plateform.models;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection="formations")
public class Formation {
    @Id
    private String id;
    private String diplome;
    private String etablissement;
    private String dateDebut;
    private String dateFin;
}
