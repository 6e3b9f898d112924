/*
 * Talent profile stored in personalProfils. It extends Profil with names, a main skill, a
 * timezone, the public anonyme name, a linked resume and two view counters.
 */
package com.obbelix.plateform.models;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@EqualsAndHashCode(callSuper = true)
@Document(collection="personalProfils")
public class PersonalProfil extends Profil {

    private String nom;
    private String prenom;
    private String mainSkill;
    private String timezone;

    /**
     * Public name shown instead of nom and prenom, set by AnonymeHelper.
     */
    private String anonyme;

    @DBRef
    private Resume resume;

    private long vuesTalent;
    private long vuesEntreprise;
}
