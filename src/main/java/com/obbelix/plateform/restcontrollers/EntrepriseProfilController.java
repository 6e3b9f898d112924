/*
 * Serves company profile endpoints: creation with a mandatory logo image, lookup by user id, a
 * partial update, and a view counter. Creation validates the text fields, refuses a user that the
 * service reports as already having a profile, checks the image for presence, size and type, then
 * stores the file through uploadFile and persists a FREE profile that holds the upload result.
 * uploadFile confines each user's files to one directory under a fixed relative root, sub-divided
 * by day and by a millisecond timestamp. Every endpoint wraps its work in a try block and turns
 * failures into a generic error response after at most an info log.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.EntrepriseUpdateDTO;
import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.EntrepriseProfil;
import com.obbelix.plateform.models.Profil;
import com.obbelix.plateform.models.UploadFileResponse;
import com.obbelix.plateform.services.impl.FileStorageService;
import com.obbelix.plateform.services.interfaces.IEntrepriseProfilService;
import com.obbelix.plateform.utils.TimestampUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Cross-origin calls are accepted from any origin, and all mappings sit under the company profiles
 * base path.
 */
@CrossOrigin(origins = "*")
@Tag(name = "Profiles (Entreprise) APIs")
@RestController
@RequestMapping("/api/obbelix/profiles/entreprises")
public class EntrepriseProfilController {

    /**
     * A single static logger; failures are logged at info level with only the exception message.
     */
    private static final Logger log = LogManager.getLogger(EntrepriseProfilController.class);

    private final IEntrepriseProfilService entrepriseProfilService;

    private final FileStorageService fileStorageService;

    /**
     * The root is relative, so it resolves against the process working directory at run time.
     */
    private static final String UPLOAD_DIRECTORY_PATH = "../OBBELIX/Uploads/Profiles/Entreprises/";
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024; // 2MB


    /**
     * Both collaborators come in through constructor injection and are kept in final fields.
     */
    public EntrepriseProfilController(IEntrepriseProfilService entrepriseProfilService, FileStorageService fileStorageService) {
        this.entrepriseProfilService = entrepriseProfilService;
        this.fileStorageService = fileStorageService;
    }
    /******************************** CONST *******************************/
    private static final List<String> ALLOWED_IMAGE_TYPES = Arrays.asList("image/jpeg", "image/png");

    /**
     * Builds a per-user, per-day, per-timestamp folder, stores the file there through the storage
     * service, and returns the id, stored name, download path, content type and size in one
     * response object.
     */
    protected UploadFileResponse uploadFile(@NotNull MultipartFile file, String user) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HHmmss SSS'Z'").format(new Date());
        Path baseDirectory = Paths.get(UPLOAD_DIRECTORY_PATH).toAbsolutePath().normalize();
        Path userDirectory = baseDirectory.resolve(user).normalize();
        // Requires the normalized user directory to be a direct child of the root; for example
        // "acme" passes, while "a/b" (parent root/a) or "../x" (outside root) throw
        // IllegalArgumentException before anything is written.
        if (!baseDirectory.equals(userDirectory.getParent())) {
            throw new IllegalArgumentException("Invalid user identifier for upload path");
        }
        // The storage path is rebuilt from the relative constant by string concatenation as
        // root/user/day/timestamp/, not from the checked absolute path.
        Path uploadDirectoryPath = Paths.get(UPLOAD_DIRECTORY_PATH + user + "/" + date + "/" + timestamp + "/");
        String id = TimestampUtils.computeISO8601Timestamp();
        String fileName = fileStorageService.storeFile(file, uploadDirectoryPath);
        // The returned path mirrors the storage layout but starts at the Profiles segment instead
        // of the root, and ends with a double slash.
        String fileDownloadUri = "/Profiles/Entreprises/" + user + "/" + date + "/" + timestamp + "/" + fileName + "//";
        return new UploadFileResponse(id, fileName, fileDownloadUri, file.getContentType(), file.getSize());
    }
/**
 *********************************************** Create EntrepriseProfil  **********************************************
 **/
    @Operation(summary = "Create EntrepriseProfil + (** Upload File **)")
    @SecurityRequirement(name = "Bearer Authentication")
    @PostMapping(value = "/create-profile-entreprise", consumes = "multipart/form-data")
    public ResponseEntity<?> createEntrepriseProfil(@RequestPart(value = "file") @Parameter(name = "File", required = true) MultipartFile file,
                                                    @RequestParam(name = "userId", required = true) String userId,
                                                    @RequestParam(name = "title", required = true) String title,
                                                    @RequestParam(name = "activity", required = true) String activity,
                                                    @RequestParam(name = "timezone", required = true) String timezone,
                                                    @RequestParam(name = "adresse", required = true) String adresse)
            throws Exception {

        // Every Assert failure throws IllegalArgumentException, which lands in the catch below and
        // yields 400 with the generic message rather than the assertion text.
        try {
            Assert.notNull(userId, "UserId CANNOT BE NULL !!");
            Assert.isTrue(!userId.trim().isEmpty(), "UserId CANNOT BE EMPTY !!");

            Assert.isTrue(!title.trim().isEmpty(), "Title CANNOT BE EMPTY !!");
            Assert.isTrue(!activity.trim().isEmpty(), "Activity CANNOT BE EMPTY !!");
            Assert.isTrue(!timezone.trim().isEmpty(), "TimeZone CANNOT BE EMPTY !!");
            Assert.isTrue(!adresse.trim().isEmpty(), "Adresse CANNOT BE EMPTY !!");

            // A true result from the service is treated as "this user already has a profile" and
            // answered with 409, before the file is inspected at all.
            if (Boolean.TRUE.equals(entrepriseProfilService.isUserIdUnique(userId)))
                return ResponseEntity.status(HttpStatus.CONFLICT).
                        body(new ResponseMessage("FAIL"
                                , Arrays.asList("Cet utilisateur a déjà un profil")));

            // The file checks run in order: empty, then over 2 MB (2,097,152 bytes, so exactly 2
            // MB passes), then the client-declared content type, which must be exactly image/jpeg
            // or image/png.
            if (file.isEmpty())
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).
                        body(new ResponseMessage("FAIL"
                                , Arrays.asList("Image file is required.")));

            if (file.getSize() > MAX_FILE_SIZE)
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).
                        body(new ResponseMessage("FAIL"
                                , Arrays.asList("Uploaded file size exceeds the maximum allowed size (2MB).")));

            if (!ALLOWED_IMAGE_TYPES.contains(file.getContentType()))
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).
                        body(new ResponseMessage("FAIL"
                                , Arrays.asList("Uploaded file must be an ALLOWED_IMAGE_TYPE (PNG/JPEG).")));

            // Upload File :
            UploadFileResponse fileResponse = uploadFile(Objects.requireNonNull(file), userId);

            // Create Profile Entity :
            EntrepriseProfil profile = new EntrepriseProfil();
            // The profile is linked to the user by the raw userId string, the same value that
            // named the upload folder.
            profile.setUser(userId);
            profile.setProfileHeadline(title);
            profile.setActivity(activity);
            profile.setTimezone(timezone);
            profile.setAdresse(adresse);
            // New company profiles always start with the FREE profile type.
            profile.setPt(Profil.ProfilType.FREE);
            profile.setFile(fileResponse);

            // Persist PROFILE :
            entrepriseProfilService.insertNewEntrepriseProfil(profile);

            return ResponseEntity.status(HttpStatus.CREATED).
                    body(new ResponseMessage("SUCCESS"
                            , Arrays.asList("PROFILE CREATED SUCCESSFULLY !")));
        } catch (Exception e) {
            // Any failure, including an upload path rejection or a storage error, is reduced to a
            // 400 with a fixed message, so callers cannot tell the causes apart.
            log.info("Error in Creating EntrepriseProfil : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ResponseMessage("FAIL", Arrays.asList("Oops Something Wrong... ! ")));
        }
    }
    /******************************************************* Get EntrepriseProfil By userId ************************************************/
    @Operation(summary = "Get Entreprise by User id")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping(value = "/get-one/by-user")
    public ResponseEntity<?> getEntrepriseProfil(@RequestParam(name = "userId", required = true) String userId) {
        // Here an assertion failure on userId is caught like any other exception and answered with
        // 500, not 400.
        try {
            Assert.notNull(userId, "userId CANNOT BE NULL !!");
            Assert.isTrue(!userId.trim().isEmpty(), "userId CANNOT BE EMPTY !!");
            EntrepriseProfil profileEntreprise = entrepriseProfilService.getEntrepriseProfil(userId);
            // A null from the service means no profile exists for that user and maps to 404.
            if (profileEntreprise != null) {
                return new ResponseEntity<>(profileEntreprise, HttpStatus.OK);
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ResponseMessage("FAIL",
                                Arrays.asList("Profil Not FOUND !")));
            }
        } catch (Exception e) {
            log.info("Error Fetching EntrepriseProfil By userId : {}", e.getMessage());
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Applies a partial update: the profile is loaded by the DTO id and only the fields the body
     * actually supplies overwrite the stored values.
     */
    @Operation(summary = "update Entreprise", description = "update Entreprise")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping("/update-Entreprise")
    public ResponseEntity<?> updatePersonalProfile(
            @RequestBody EntrepriseUpdateDTO profileDTO) throws Exception {
        try {
            // No null check on the fetched profile; any exception from fetch, the setters or the
            // update ends in the generic 500 below.
            EntrepriseProfil existingProfile = entrepriseProfilService.fetchEntrepriseProfilById(profileDTO.getId());
            // A null field leaves the stored value unchanged, so a body carrying only activity
            // changes nothing else; an empty string is not null and does overwrite.
            if (profileDTO.getProfileHeadline() != null) {
                existingProfile.setProfileHeadline(profileDTO.getProfileHeadline());
            }
            if (profileDTO.getActivity() != null) {
                existingProfile.setActivity(profileDTO.getActivity());
            }
            if (profileDTO.getAdresse() != null) {
                existingProfile.setAdresse(profileDTO.getAdresse());
            }
            if (profileDTO.getTimezone() != null) {
                existingProfile.setTimezone(profileDTO.getTimezone());
            }
            // The whole modified entity is handed back to the service in one call after all
            // setters have run.
            entrepriseProfilService.updateEntrepriseProfil(existingProfile);
            return ResponseEntity.ok(new ResponseMessage("Success",
                    Arrays.asList("Entreprise profile updated successfully")));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("An error occurred")));
        }
    }
    /***** Update Nombre De Vues *****/
    @Operation(summary = "update Nombre De Vues", description = "update Nombre De Vues")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping("/update-Nombre De Vues")
    public ResponseEntity<?> incrementViewsForEntreprise(@RequestParam(name = "profileId") String id,@RequestParam(name = "IdVisiteur") String idVisiteur) {
        // Passes the profile id and visitor id straight to the service, which holds all counting
        // logic; note that the mapped path contains a space.
        try {
            entrepriseProfilService.incrementViewsForEntreprise(id,idVisiteur);
            return ResponseEntity.ok(new ResponseMessage("Success",
                    Arrays.asList("Nombre de vue updated successfully")));
    } catch (Exception e) {
        // Any exception from the service becomes a 500 with a generic message.
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(new ResponseMessage("FAIL", Arrays.asList("An error occurred")));
    }

}
}
