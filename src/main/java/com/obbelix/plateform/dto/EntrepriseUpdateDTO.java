package com.obbelix.plateform.dto;

import lombok.Data;

/**
 * Fields left null are not changed.
 */
@Data
public class EntrepriseUpdateDTO {

    private String id;
    private String profileHeadline;
    private String activity;
    private String adresse;
    private String timezone;
}
