package com.obbelix.plateform.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "file")
public class FileStorageProperties {

    /**
     * Base folder of the uploads; the fileDownloadUri of a stored file is relative to it.
     */
    private String uploadDir;
}
