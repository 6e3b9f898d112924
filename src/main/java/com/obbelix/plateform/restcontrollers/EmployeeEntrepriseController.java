/*
 * Exposes REST endpoints under one base path for managing a company's employee accounts, all
 * working through the shared user and role repositories plus an email sender. An invitation only
 * sends an email whose link carries the invitee's email, company id and role; no user is stored at
 * that step. Adding an employee checks the username, resolves exactly one role, hashes the
 * password and inserts a fully initialised User. Deleting loads the user first, removes it, then
 * emails the address read from the loaded entity, so that lookup must come before the delete.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.AddEmployee;
import com.obbelix.plateform.dto.InviteRequest;
import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.enums.ERole;
import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.models.Role;
import com.obbelix.plateform.models.User;
import com.obbelix.plateform.repositories.RoleRepository;
import com.obbelix.plateform.repositories.UserRepository;
import com.obbelix.plateform.services.impl.EmailSenderService;
import com.obbelix.plateform.utils.BindingResultHelper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Accepts cross-origin calls from any origin, and all mappings below are relative to the shared
 * management base path.
 */
@CrossOrigin(origins = "*")
@Tag(name = "Employee -> Entreprise APIs")
@RestController
@RequestMapping("/api/obbelix/gestion-entreprise")
public class EmployeeEntrepriseController {
    private final UserRepository userRepository;

    private final EmailSenderService emailSenderService;

    private final PasswordEncoder passwordEncoder;

    private final RoleRepository roleRepository;

    private static final String PORT_RESET = "http://localhost:4200";


    /**
     * Spring injects the four collaborators through this single constructor, and the final fields
     * are never reassigned afterwards.
     */
    public EmployeeEntrepriseController(UserRepository userRepository,
                                        EmailSenderService emailSenderService, PasswordEncoder passwordEncoder,
                                        RoleRepository roleRepository) {
        this.userRepository = userRepository;
        this.emailSenderService = emailSenderService;
        this.passwordEncoder = passwordEncoder;
        this.roleRepository = roleRepository;
    }
/**************************************************************** inviter Employee  **************************************************************/
@Operation(summary = "inviter Employee", description = "inviter Employee")
@PostMapping("/inviteEmployee")
public ResponseEntity<?> inviteEmployee(@Valid @RequestBody InviteRequest inviteEmployee, BindingResult bindingResult) throws Exception {

    // Validation du body :
    if (bindingResult.hasErrors()) {
        // Bean validation errors on the body short-circuit with 400, and the helper turns the
        // binding result into the message list.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(new ResponseMessage("FAIL", BindingResultHelper.buildErrorMessage(bindingResult)));
    }

    // Boolean.TRUE.equals makes a null result from the repository count as "not existing", so only
    // a confirmed duplicate email is refused.
    if (Boolean.TRUE.equals(userRepository.existsByEmail(inviteEmployee.getEmail()))) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(new ResponseMessage("FAIL", Arrays.asList("Email existe déjà")));
    }

    String SUBJECT = "Invitation";

    String htmlBody = "<html><body>";

    // The link puts email, company id and role as raw path segments in that order, so the page
    // that receives it depends on this exact segment order; values are concatenated without any
    // encoding.
    htmlBody += "<p>Pour créer votre compte, veuillez cliquer sur le bouton ci-dessous :</p>"
            + "<a href='http://localhost:4200/CreerCompteEmployee/"+inviteEmployee.getEmail()+"/"+inviteEmployee.getIdEntreprise()+"/"+inviteEmployee.getRole()+"'>"
            + "<button style='padding: 10px; background-color: #008CBA; color: white; border: none; border-radius: 5px; text-align: center; text-decoration: none; display: inline-block; font-size: 16px;'>Créer un compte</button>"
            + "</a>";

    htmlBody += "</body></html>";

    // Any exception from the mail service propagates out of the method, since nothing here catches
    // it.
    emailSenderService.sendEmail(inviteEmployee.getEmail(), SUBJECT, htmlBody);

    // Answers 201 once the mail call returns, even though no entity has been persisted.
    return ResponseEntity.status(HttpStatus.CREATED)
            .body(new ResponseMessage("SUCCESS",
                    Arrays.asList("Invitation  envoyée !")));
}
    /*************************************************************** getUsersByEntrepriseId *********************************************************************/
    @Operation(summary = "getUsersByEntrepriseId", description = "getUsersByEntrepriseId")
    @GetMapping(value = "/getByEntreprise")
    public ResponseEntity<List<User>> getUsersByIdEntreprise(@RequestParam("id") String idEntreprise) throws Exception {
        // Returns the User entities exactly as the repository finds them for the given company id,
        // or an empty list when none match.
        return ResponseEntity.status(HttpStatus.OK)
                .body(userRepository.findByIdEntreprise(idEntreprise));
    }
    /********************************************************** Ajouter Employee  **************************************************************/
    @Operation(summary = "Ajouter Employee", description = "Ajouter Employee")
    @PostMapping("/addEmployee")
    public ResponseEntity<?> addEmployee(@Valid @RequestBody AddEmployee addEmployee, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", BindingResultHelper.buildErrorMessage(bindingResult)));
        }

        // Only the username is checked for duplicates here, ignoring case, so "Alice" and "alice"
        // collide; the email is not checked by this method.
        if (Boolean.TRUE.equals(userRepository.existsByUsernameIgnoreCase(addEmployee.getUsername()))) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL",
                            Arrays.asList("Username existe déjà")));
        }

        String hashedPassword = passwordEncoder.encode(addEmployee.getPassword());
        Set<Role> roles = new HashSet<>();
        String ERROR_ROLE_NOT_FOUND = "Error: Role INEXISTANT";
        // The role is upper-cased first, so "editor" or "Editor" both select EDITOR; only EDITOR
        // and RECRUTER map to a stored role, and anything else returns 400 before a user is built.
        switch (addEmployee.getRole().toUpperCase()) {
            case "EDITOR":
                // If the role document is missing from the repository a RuntimeException is
                // thrown, which this method does not catch.
                Role editor = roleRepository.findByName(ERole.ROLE_EDITOR).orElseThrow(() -> new RuntimeException(ERROR_ROLE_NOT_FOUND));
                roles.add(editor);
                break;
            case "RECRUTER":
                Role recruter = roleRepository.findByName(ERole.ROLE_RECRUTER).orElseThrow(() -> new RuntimeException(ERROR_ROLE_NOT_FOUND));
                roles.add(recruter);
                break;
            default:
                return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Role Inconnu !")));
        }
        // The set holds exactly one role, chosen by the switch above.
        User user = new User();
        user.setEmail(addEmployee.getEmail());
        user.setUsername(addEmployee.getUsername());
        user.setPassword(hashedPassword);
        user.setRoles(roles);
        user.setIdEntreprise(addEmployee.getIdEntreprise());
        // The reset token and the mail verification code are two independent random UUIDs, and the
        // verification time is stamped at creation.
        user.setReset(UUID.randomUUID().toString());
        user.setActive(true);
        user.setCodeVerifTime(LocalDateTime.now());
        user.setCodeVerifMail(UUID.randomUUID().toString());
        user.setStatus(Status.OFFLINE);
        // insert is used rather than save, so the record is written as a new document.
        userRepository.insert(user);
        return ResponseEntity.status(HttpStatus.CREATED).body(new ResponseMessage("SUCCESS",
                Arrays.asList("Employé ajouté avec succès! ")));
    }
/*********************************** Delete User ***********************************/
@Operation(summary = "Supprimer Employee", description = "Supprimer Employee")
@DeleteMapping("/deleteEmployee")
public ResponseEntity<?> deleteUserById(@RequestParam String id) throws Exception{
    // The user is loaded before deletion because its email is still needed after the record is
    // gone.
    Optional<User> user=userRepository.findById(id);
    if (user.isEmpty()) {
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ResponseMessage("FAIL", Arrays.asList("Employé introuvable !")));
    }
    // The record is removed before the mail is sent, so an exception from the mail service
    // surfaces after the deletion has already happened.
    userRepository.deleteById(id);

String SUBJECT = "Suppression de Compte ";
// Static HTML with inline CSS; nothing from the deleted user is inserted into the body.
final String HTML_BODY = "<html>" +
        "<head>" +
        "<style>" +
        "/* Add your CSS styles here */" +
        ".container { max-width: 800px; margin: 0 auto; padding: 20px; font-family: Arial, sans-serif; }" +
        ".header, .footer { background-color: #6495ED; text-align: center; padding: 20px; border-radius: 5px; }" +
        ".logo { max-width: 200px; }" +
        ".content { background-color: #f9f9f9; padding: 20px; border-radius: 5px; }" +
        ".footer-links a { margin-right: 20px; text-decoration: none; color :white}" +
        ".button-container { text-align: center; }" +
        "p { color: #061943;" +
        "font-size: 16px; line-height: 1.6; margin-bottom: 10px; }" +
        "h2 { color: white; }" +
        "</style>" +
        "</head>" +
        "<body>" +
        "<div class='container'>" +
        "<div class='header'>" +
        "<h2>Nexora Plateforme</h2>" +
        "</div>" +
        "<div class='content'>" +
        "<p> Cher Utilisateur, </p>" +
        "<p> Nous vous informons que votre accès à la plateforme a été révoqué et que votre compte a été supprimé" +
        "  </p>" +
        "</div>" +

        "<div class='footer'>" +
        "<div class='footer-links'>" +
        "<a href='YOUR_WEBSITE_URL'>Site Web  </a>" +
        "<a href='YOUR_TWITTER_URL'>Twitter</a>" +
        "<a href='YOUR_FACEBOOK_URL'>Facebook</a>" +
        "</div>" +
        "</div>" +
        "</div>" +
        "</body>" +
        "</html>";

        // Reads the email from the entity loaded before deletion, which stays available in the
        // Optional after deleteById.
        emailSenderService.sendEmail(user.get().getEmail(), "Suppression de Compte ", HTML_BODY);

        // Reports success only after both the deletion and the mail call have returned without
        // throwing.
        return ResponseEntity.status(HttpStatus.OK).body(new ResponseMessage("SUCCESS",
            Arrays.asList("L'employé a été supprimé avec succès et un email lui a été envoyé ")));
    }
}
