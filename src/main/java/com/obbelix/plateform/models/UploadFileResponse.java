package com.obbelix.plateform.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Describes a stored upload; fileDownloadUri is relative to the upload folder.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UploadFileResponse {

    private String id;
    private String fileName;
    private String fileDownloadUri;
    private String fileType;
    private long size;
}
