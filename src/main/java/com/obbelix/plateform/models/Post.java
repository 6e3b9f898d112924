/*
 * MongoDB document in posts: a publication by a talent or a company user, with its attached
 * uploads and the ids of the users who reacted.
 */
package com.obbelix.plateform.models;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection="posts")
public class Post {

    /**
     * Records whether the author posted as a talent or as a company.
     */
    public enum PostType {
        TALENT,
        ENTREPRISE
    }

    @Id
    private String id;

    /**
     * Id of the author.
     */
    private String user;

    private String title;
    private String desc;
    private String category;
    private PostType type;

    /**
     * Each entry describes one stored upload; its fileDownloadUri is resolved against the upload
     * folder.
     */
    private List<UploadFileResponse> files;

    /**
     * Ids of the visitors who reacted, each once.
     */
    private List<String> idreacts = new ArrayList<>();
}
