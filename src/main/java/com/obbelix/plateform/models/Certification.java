/*
 * MongoDB document in the certifications collection: a title, the awarding organisme and the date
 * obtained, kept as free text.
 */
package com.obbelix.plateform.models;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection="certifications")
public class Certification {
    @Id
    private String id;
    private String title;
    private String organisme;
    private String dateObtention;
}
