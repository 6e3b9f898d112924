/*
 * Writes multipart uploads to disk and serves them back by a relative URI. storeFile copies into
 * whatever directory the caller passes. loadFileAsResource resolves a fileDownloadUri against the
 * upload folder fixed at construction and rejects anything outside that folder or missing. The two
 * sides meet only through the paths callers build, so a stored file can be served only if its
 * directory lies under the upload folder.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.exceptions.ResourceNotFoundException;
import com.obbelix.plateform.properties.FileStorageProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileStorageService {

    private final Path fileStorageLocation;

    public FileStorageService(FileStorageProperties fileStorageProperties) {
        // Made absolute and normalised so that the startsWith check in loadFileAsResource compares
        // like with like.
        this.fileStorageLocation = Paths.get(fileStorageProperties.getUploadDir()).toAbsolutePath().normalize();
    }

    /**
     * Copies the file into the folder, created when missing, and returns the stored file name.
     */
    public String storeFile(MultipartFile file, Path directory) {
        // String.valueOf turns a missing original name into the text "null". cleanPath folds inner
        // "." and ".." segments, so any ".." still left escapes upward and is rejected.
        String fileName = StringUtils.cleanPath(String.valueOf(file.getOriginalFilename()));
        if (fileName.contains("..")) {
            throw new IllegalArgumentException("Filename contains invalid path sequence " + fileName);
        }
        try (InputStream in = file.getInputStream()) {
            Files.createDirectories(directory);
            // A file of the same name already in that directory is overwritten.
            Files.copy(in, directory.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
            return fileName;
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not store file " + fileName, ex);
        }
    }

    /**
     * The stored file that a fileDownloadUri names, resolved under the upload folder.
     */
    public Resource loadFileAsResource(String fileDownloadUri) {
        // Leading slashes are stripped so "/a/b.png" resolves inside the folder instead of as an
        // absolute path, and normalize then folds any ".." segments.
        Path filePath = fileStorageLocation.resolve(fileDownloadUri.replaceFirst("^/+", "")).normalize();
        try {
            Resource resource = new UrlResource(filePath.toUri());
            // Both checks must hold: a path escaping the folder, a missing file or a malformed URL
            // all end in ResourceNotFoundException.
            if (filePath.startsWith(fileStorageLocation) && resource.exists()) {
                return resource;
            }
        } catch (MalformedURLException ex) {
            // reported below as not found
        }
        throw new ResourceNotFoundException("File not found " + fileDownloadUri);
    }
}
