/*
 * Serves REST endpoints for individual talent profiles: creating a profile with a required image
 * stored on local disk, paged searches by skill and/or timezone, single lookups by user or id,
 * résumé retrieval, partial updates, view counting and a display-name lookup that falls back to
 * enterprise profiles. Request parameters pass through Spring Assert checks and then to
 * IPersonalProfilService, and also to IEntrepriseProfilService for the display name. Creation
 * first stores the image through uploadFile and FileStorageService. Every handler catches all
 * exceptions and turns them into an HTTP status, so validation failures reach the client as status
 * codes instead of propagating. The controller holds no mutable state, only final services and
 * constants.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.PersonalProfileUpdateDTO;
import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.EntrepriseProfil;
import com.obbelix.plateform.models.PersonalProfil;
import com.obbelix.plateform.models.Profil;
import com.obbelix.plateform.models.Resume;
import com.obbelix.plateform.models.UploadFileResponse;
import com.obbelix.plateform.services.impl.FileStorageService;
import com.obbelix.plateform.services.interfaces.IEntrepriseProfilService;
import com.obbelix.plateform.services.interfaces.IPersonalProfilService;
import com.obbelix.plateform.utils.AnonymeHelper;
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
import org.springframework.data.domain.Page;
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
 * Cross-origin requests are accepted from any origin for every endpoint under the mapped base
 * path.
 */
@CrossOrigin(origins = "*")
@Tag(name = "Profiles (TALENT) APIs")
@RestController
@RequestMapping("/api/obbelix/profiles/individuals")
public class PersonalProfilController {

    /**
     * Handlers log failures at info level with only the exception message; the stack trace is not
     * passed to the logger.
     */
    private static final Logger log = LogManager.getLogger(PersonalProfilController.class);

    /**
     * The three services are injected once through the constructor and never reassigned, so
     * handlers can share them across requests.
     */
    private final IPersonalProfilService personalProfilService;

    private final FileStorageService fileStorageService;

    private final IEntrepriseProfilService entrepriseProfilService;

    /**
     * A relative path, so it resolves against the process working directory at the time of each
     * upload, not against the application's install location.
     */
    private static final String UPLOAD_DIRECTORY_PATH = "../OBBELIX/Uploads/Profiles/Individuals/";

    public PersonalProfilController(IPersonalProfilService personalProfilService,
                                    FileStorageService fileStorageService,
                                    IEntrepriseProfilService entrepriseProfilService) {
        this.personalProfilService = personalProfilService;
        this.fileStorageService = fileStorageService;
        this.entrepriseProfilService = entrepriseProfilService;
    }

    /**
     * 2 * 1024 * 1024 = 2097152 bytes; a file of exactly 2097152 bytes passes the check in
     * createPersonalProfil, and one of 2097153 bytes is rejected.
     */
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024; // 2MB in bytes
    /**
     * Matched exactly against the part's declared content type, which the client supplies; a
     * missing content type is null, is not in the list and is rejected.
     */
    private static final List<String> ALLOWED_IMAGE_TYPES = Arrays.asList("image/jpeg", "image/png");

    /**
     * Builds a per-user, per-day, per-millisecond folder under UPLOAD_DIRECTORY_PATH, stores the
     * file there and returns its metadata with a download URI that mirrors the same folder layout.
     * It returns the stored name, content type and size for the caller to attach to the profile.
     */
    protected UploadFileResponse uploadFile(@NotNull MultipartFile file, String user) {

        // The day string names the middle folder level and the longer timestamp, with spaces and
        // milliseconds, names the innermost one. Two uploads for the same user therefore share a
        // folder only when made in the same millisecond.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HHmmss SSS'Z'").format(new Date());

        // The normalized absolute base is the root that every computed upload folder must stay
        // inside.
        Path baseDirectoryPath = Paths.get(UPLOAD_DIRECTORY_PATH).toAbsolutePath().normalize();

        // userId is joined into the path as raw text, so any separators or dot segments it
        // contains become path components.
        Path uploadDirectoryPath = Paths.get(UPLOAD_DIRECTORY_PATH + user + '/' + date + '/' + timestamp + '/');

        // After normalizing, a folder outside the base is refused. For example, user "../x"
        // resolves to .../Profiles/x/... rather than .../Profiles/Individuals/..., so this throws
        // before anything is written. The exception reaches createPersonalProfil's catch and
        // becomes a 400.
        if (!uploadDirectoryPath.toAbsolutePath().normalize().startsWith(baseDirectoryPath)) {
            throw new IllegalArgumentException("Invalid upload directory for user");
        }

        // The response id comes from TimestampUtils and is independent of the folder timestamp
        // computed above.
        String id = TimestampUtils.computeISO8601Timestamp();

        // The name returned by the storage service, not the client's original file name, is used
        // in the URI below.
        String fileName = fileStorageService.storeFile(file, uploadDirectoryPath);

        // The URI drops the filesystem prefix before Profiles and keeps the same
        // user/date/timestamp/name segments as the folder on disk.
        String fileDownloadUri = "/Profiles/Individuals/" + user + '/' + date + '/' + timestamp + '/' +  fileName + '/' + '/';

        return new UploadFileResponse(id, fileName, fileDownloadUri, file.getContentType(), file.getSize());
    }

    @Operation(summary = "Create PersonalProfil + (** Upload File **)")
    @SecurityRequirement(name = "Bearer Authentication")
    @PostMapping(
            value = "/create-profile-perso",
            consumes = "multipart/form-data"
    )
    public ResponseEntity<?> createPersonalProfil(
            @RequestPart(value = "file") @Parameter(name = "File") MultipartFile file,
            @RequestParam(name = "userId", required = true) String userId,
            @RequestParam(name = "nom", required = true) String nom,
            @RequestParam(name = "prenom", required = true) String prenom,
            @RequestParam(name = "mainSkill", required = false) String mainSkill,
            @RequestParam(name = "timezone", required = true) String timezone
    ) throws Exception {

        // The order is: text checks, the duplicate-user check, file checks, storing the file,
        // building the profile and inserting it. The image is written to disk before the insert
        // runs.
        try {

            // Any failed Assert throws IllegalArgumentException, which the catch below turns into
            // a 400 with a generic message.
            Assert.notNull(userId,"UserId CANNOT BE NULL !!");
            Assert.isTrue(!userId.trim().isEmpty(), "UserId CANNOT BE EMPTY !!");

            // nom, prenom and timezone are required request parameters, so Spring rejects missing
            // ones before this method runs; only blank-after-trim values are checked here.
            Assert.isTrue(!nom.trim().isEmpty(), "Nom CANNOT BE EMPTY !!");

            Assert.isTrue(!prenom.trim().isEmpty(), "Prenom CANNOT BE EMPTY !!");

            Assert.isTrue(!timezone.trim().isEmpty(), "TimeZone CANNOT BE EMPTY !!");

            // A TRUE result from isUserIdUnique is treated as the user already having a profile
            // and answers 409. Boolean.TRUE.equals makes a null result count as not taken instead
            // of throwing.
            if (Boolean.TRUE.equals(personalProfilService.isUserIdUnique(userId))) {
                return ResponseEntity.status(HttpStatus.CONFLICT)
                        .body(new ResponseMessage("FAIL", Arrays.asList("User is already Taken")));
            } else {

                // Catches a file part that is present but carries zero bytes.
                if (file.isEmpty()) {
                    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                            .body(new ResponseMessage("FAIL", Arrays.asList("Image file is required.")));
                }

                // Check file size
                if (file.getSize() > MAX_FILE_SIZE) {
                    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                            .body(new ResponseMessage("FAIL", Arrays.asList("Uploaded file size exceeds the maximum allowed size (2MB).")));
                }

                // Check file type
                if (!ALLOWED_IMAGE_TYPES.contains(file.getContentType())) {
                    // For example, a GIF or a PDF part is rejected here with 400 before any disk
                    // write.
                    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                            .body(new ResponseMessage("FAIL", Arrays.asList("Uploaded file must be an ALLOWED_IMAGE_TYPE (PNG/JPEG).")));
                }

                UploadFileResponse fileResponse = uploadFile(Objects.requireNonNull(file), userId);

                // userId is stored as the profile's user reference, which is what
                // fetchProfileByUser and getAnonymeByUserId look up later.
                PersonalProfil profile = new PersonalProfil();

                profile.setUser(userId);

                profile.setNom(nom);
                profile.setPrenom(prenom);
                profile.setMainSkill(mainSkill);
                profile.setTimezone(timezone);
                // Every profile created here starts with the FREE profile type.
                profile.setPt(Profil.ProfilType.FREE);

                // Runs only after nom, prenom, mainSkill and timezone are set on the new profile.
                AnonymeHelper.setAnonyme(profile);

                // Links the stored image metadata, including the download URI, to the profile
                // before it is persisted.
                profile.setFile(fileResponse);

                personalProfilService.insertNewPersonalProfil(profile);

                return ResponseEntity.status(HttpStatus.CREATED)
                        .body(new ResponseMessage("SUCCESS", Arrays.asList("PROFILE CREATED SUCCESSFULLY !")));
            }
        } catch (Exception e) {

            // Every failure in this handler, whether from validation, storage or insertion,
            // produces the same 400 body, so the client cannot tell the causes apart.
            log.info("Error in Creating PersonalProfil : {}" , e.getMessage());

            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Oops Something Wrong... ! ")));
        }
    }

    /**
     * Returns a page of profiles for one skill. page defaults to 0 and size to 100, and both go
     * straight to the service unchecked.
     */
    @Operation(summary = "Get PersonalProfil by Main Skill in Pages ORDER BY ID DESC")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/all/by-skill")
    public ResponseEntity<Page<PersonalProfil>> fetchProfilesBySkillOrderByIdDesc(
            @RequestParam(name = "skill", required = true) String skill,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "100") int size) throws Exception {

        try {

            Assert.notNull(skill, "Skill CANNOT BE NULL !!");
            // A blank skill makes this Assert throw, and the catch answers 500 with an empty body
            // rather than 400.
            Assert.isTrue(!skill.trim().isEmpty(), "Skill CANNOT BE EMPTY !!");

            // The skill is upper-cased before querying, so "java" and "Java" both search for
            // "JAVA".
            Page<PersonalProfil> profiles = personalProfilService
                    .fetchPersonalProfilByMainSkill(skill.toUpperCase(), page, size);

            return ResponseEntity.status(HttpStatus.OK)
                    .body(profiles);
        } catch (Exception e) {

            log.info("Error Fetching PersonalProfil By Skill : {}" , e.getMessage());

            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Same flow as the skill search but filtered by timezone.
     */
    @Operation(summary = "Get PersonalProfil by TimeZone in Pages ORDER BY ID DESC")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/all/by-timezone")
    public ResponseEntity<Page<PersonalProfil>> fetchProfilesByTimeZoneOrderByIdDesc(
            @RequestParam(name = "timezone", required = true) String timezone,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "100") int size) throws Exception {

        try {

            Assert.notNull(timezone, "TimeZone CANNOT BE NULL !!");
            Assert.isTrue(!timezone.trim().isEmpty(), "TimeZone CANNOT BE EMPTY !!");

            // The timezone is upper-cased too, so a value such as "utc" is queried as "UTC".
            Page<PersonalProfil> profiles = personalProfilService
                    .fetchPersonalProfilByTimezone(timezone.toUpperCase(), page, size);

            return ResponseEntity.status(HttpStatus.OK)
                    .body(profiles);
        } catch (Exception e) {

            log.info("Error Fetching PersonalProfil By TimeZone : {}" , e.getMessage());

            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Combines both filters; both values are checked for blankness and upper-cased before the
     * service call.
     */
    @Operation(summary = "Get PersonalProfil by Skill AND TimeZone in Pages ORDER BY ID DESC")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/all/by-skill-and-timezone")
    public ResponseEntity<Page<PersonalProfil>> fetchProfilesBySkillAndTimeZoneOrderByIdDesc(
            @RequestParam(name = "skill", required = true) String skill,
            @RequestParam(name = "timezone", required = true) String timezone,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "100") int size) throws Exception {

        try {

            Assert.notNull(skill, "Skill CANNOT BE NULL !!");
            Assert.isTrue(!skill.trim().isEmpty(), "Skill CANNOT BE EMPTY !!");

            Assert.notNull(timezone, "TimeZone CANNOT BE NULL !!");
            Assert.isTrue(!timezone.trim().isEmpty(), "TimeZone CANNOT BE EMPTY !!");

            Page<PersonalProfil> profiles = personalProfilService
                    .fetchPersonalProfilByMainSkillAndTimezone(skill.toUpperCase(),
                            timezone.toUpperCase(), page, size);

            return ResponseEntity.status(HttpStatus.OK)
                    .body(profiles);
        } catch (Exception e) {

            log.info("Error Fetching PersonalProfil By Skill AND TimeZone : {}" , e.getMessage());

            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Looks up the profile whose user reference equals userId and answers 404 with a message when
     * the service returns null.
     */
    @Operation(summary = "Get PersonalProfil by User")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/get-one/by-user")
    public ResponseEntity<?> fetchProfileByUser(@RequestParam(name = "userId", required = true) String userId) {

        try {

            Assert.notNull(userId, "userId CANNOT BE NULL !!");
            Assert.isTrue(!userId.trim().isEmpty(), "userId CANNOT BE EMPTY !!");

            PersonalProfil profile = personalProfilService.getUserPersonalProfil(userId);

            if (profile != null) {
                return new ResponseEntity<>(profile, HttpStatus.OK);
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Profile Not FOUND !")));
            }
        } catch (Exception e) {

            log.info("Error Fetching PersonalProfil By User : {}" , e.getMessage());

            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Looks up by profile id. The service's null result becomes 404; any exception, including a
     * blank id, becomes 500 with an empty body.
     */
    @Operation(summary = "Get PersonalProfil by ID")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/get-one/by-id")
    public ResponseEntity<?> fetchProfileById(@RequestParam(name = "profileId", required = true) String profileId) {

        try {

            Assert.notNull(profileId, "profileId CANNOT BE NULL !!");
            Assert.isTrue(!profileId.trim().isEmpty(), "profileId CANNOT BE EMPTY !!");

            PersonalProfil profile = personalProfilService.fetchPersonalProfilById(profileId);

            if (profile != null) {
                return new ResponseEntity<>(profile, HttpStatus.OK);
            } else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Profile Not FOUND !")));
            }
        } catch (Exception e) {

            log.info("Error Fetching PersonalProfil By Id : {}" , e.getMessage());

            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    //get resume
    @Operation(summary = "get Resume",
            description = "get Resume By profileId")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/get-resume")
    public ResponseEntity<?> getResumeByUser(
            @RequestParam(name = "profileId") String id) {

        // Looks the profile up by id and returns only its résumé.
        try {

            Assert.notNull(id,"profileId CANNOT BE NULL !!");
            Assert.isTrue(!id.trim().isEmpty(), "profileId CANNOT BE EMPTY !!");

            PersonalProfil profile = personalProfilService.fetchPersonalProfilById(id);

            // The null check on the profile avoids a NullPointerException when the id matches
            // nothing.
            Resume resume = profile != null ? profile.getResume() : null;

            if (resume != null) {
                return new ResponseEntity<>(resume, HttpStatus.OK);
            } else {
                // The same 404 message covers both an unknown profile and a profile that has no
                // résumé.
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Profile Not FOUND !")));
            }

        } catch (Exception e) {

            log.info("Error Fetching Resum By Id : {}", e.getMessage());

            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    //update main skill
    @Operation(summary = "update mainskill",
            description = "update mainskill")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping("/update-mainskill")
    public ResponseEntity<?> updateMainSkill(
            @RequestParam(name = "profileId") String id,
            @RequestParam String newMainSkill) {
        // Neither parameter is checked here, so whatever the service does with a null or blank
        // value decides the outcome; any exception becomes a generic 500.
        try {

            // Update main skill using the service
            personalProfilService.updateMainSkill(id, newMainSkill);

            return ResponseEntity.ok(new ResponseMessage("Success",
                    Arrays.asList("Main skill updated successfully")));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("An error occurred")));
        }
    }

    //update Talent
    @Operation(summary = "update Talent",
            description = "update Talent")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping("/update-Talent")
    public ResponseEntity<?> updatePersonalProfile(@RequestBody PersonalProfileUpdateDTO profileDTO) throws Exception {

        // Performs a partial update: only fields that are non-null in the DTO overwrite the stored
        // profile.
        try {

            // The id from the request body selects the profile; a null result answers 404 before
            // any field is touched.
            PersonalProfil existingProfile = personalProfilService.fetchPersonalProfilById(profileDTO.getId());
            if (existingProfile == null) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Profile Not FOUND !")));
            }

            // Only null means "leave unchanged"; an empty string is not null and replaces the
            // stored name.
            if (profileDTO.getNom() != null) {
                existingProfile.setNom(profileDTO.getNom());
            }

            // Update the first name (prenom) if provided
            if (profileDTO.getPrenom() != null) {
                existingProfile.setPrenom(profileDTO.getPrenom());
            }
            // Runs after nom and prenom are applied but before the timezone is, and it runs even
            // when neither name changed.
            AnonymeHelper.setAnonyme(existingProfile);
            // Update the timezone if provided
            if (profileDTO.getTimezone() != null) {
                existingProfile.setTimezone(profileDTO.getTimezone());
            }

            // Save the updated profile in your database

            personalProfilService.updatePersonalProfil(existingProfile);

            // The profile is saved once, after all fields are applied, so a failure while setting
            // fields leaves the stored copy unchanged.
            return ResponseEntity.ok(new ResponseMessage("Success", Arrays.asList("Profile updated successfully")));

        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("An error occurred")));
        }
    }

    //update Nombre De Vues
    @Operation(summary = "update Nombre De Vues",
            description = "update Nombre De Vues")
    @SecurityRequirement(name = "Bearer Authentication")
    @PutMapping("/update-Nombre De Vues")
    public ResponseEntity<?> incrementViewsForTalent(@RequestParam(name = "profileId") String id , @RequestParam String idVisiteur) throws Exception{

        // The endpoint path contains spaces, so clients must percent-encode them (for example as
        // %20) to reach it. The visitor id is passed to the service together with the profile id.
        try {
            // Increment views for the profile using the service
            personalProfilService.incrementViewsForTalent(id,idVisiteur);

            return ResponseEntity.ok(new ResponseMessage("Success", Arrays.asList("Nombre de vue updated successfully")));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("An error occurred")));
        }
    }


    //get Anonyme By userId
    @Operation(summary = "get Anonyme By User",
            description = "get Anonyme By User")
    @SecurityRequirement(name = "Bearer Authentication")
    @GetMapping("/get-anonymeByUser")
    public ResponseEntity<?> getAnonymeByUserId(
            @RequestParam(name = "userId", required = true) String userId) throws Exception {

        // Reads userId without a blank check and runs both lookups on every call, even when a
        // personal profile is found.
        try {
            PersonalProfil profil=personalProfilService.getUserPersonalProfil(userId);
            EntrepriseProfil entreprise=entrepriseProfilService.getEntrepriseProfil(userId);
            // A personal profile wins over an enterprise profile. For an enterprise profile, its
            // profile headline is returned in place of an anonymous name.
            if (profil != null) {
                // A successful read answers 201 CREATED, so clients checking for exactly 200 would
                // treat it as a failure.
                return ResponseEntity.status(HttpStatus.CREATED)
                        .body(new ResponseMessage("SUCCESS", Arrays.asList(profil.getAnonyme())));

            } else if (entreprise!=null){
                return ResponseEntity.status(HttpStatus.CREATED)
                        .body(new ResponseMessage("SUCCESS", Arrays.asList(entreprise.getProfileHeadline())));
            }else {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Profile Not FOUND !")));
            }
        } catch (Exception e) {
            // Any exception from either service lookup answers 400 with the same generic message
            // used by createPersonalProfil.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Oops Something Wrong... ! ")));
        }
    }


}
