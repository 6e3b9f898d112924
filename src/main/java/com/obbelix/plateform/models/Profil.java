package com.obbelix.plateform.models;

import lombok.Data;

import org.springframework.data.annotation.Id;

/**
 * Base of the talent and company profiles, each stored in its own collection.
 */
@Data
public class Profil {

    public enum ProfilType {
        FREE
    }

    @Id
    private String id;

    /**
     * Id of the owning user.
     */
    private String user;

    private ProfilType pt;

    private UploadFileResponse file;
}
