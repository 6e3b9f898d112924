/*
 * MongoDB document in the resumes collection. Its four lists are stored as DBRef references to
 * separate documents, so each referenced item needs its own id before the resume is saved.
 */
package com.obbelix.plateform.models;

import com.obbelix.plateform.utils.TimestampUtils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection="resumes")
public class Resume {
    @Id
    private String id;
    @DBRef
    List<Certification> certifications; 
    @DBRef
    List<Experience> experiences; 
    @DBRef
    List<Formation> formations; 
    @DBRef
    List<Competence> competences;
    private String timestamp = TimestampUtils.computeISO8601Timestamp(); 
    /**
     * View count, starting at zero for a new resume.
     */
    private int vues= 0;
}
