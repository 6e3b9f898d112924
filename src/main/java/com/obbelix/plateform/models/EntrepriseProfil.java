/*
 * Company profile stored in entrepriseProfils. It adds a headline, activity, timezone, address and
 * two view counters to the inherited Profil fields, and equality also compares those inherited
 * fields.
 */
package com.obbelix.plateform.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@EqualsAndHashCode(callSuper = true)
@Document(collection="entrepriseProfils")
public class EntrepriseProfil extends Profil {

    private String profileHeadline;
    private String activity;
    private String timezone;
    private String adresse;

    private long vuesEntreprise;
    private long vuesTalent;
}
