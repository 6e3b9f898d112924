package com.obbelix.plateform.dto;

import lombok.Data;

/**
 * Fields left null are not changed.
 */
@Data
public class PersonalProfileUpdateDTO {

    private String id;
    private String nom;
    private String prenom;
    private String timezone;
}
