/*
 * Serves the authentication REST endpoints under api/auth: sign-in that returns a JWT, sign-up
 * with an emailed verification code, account activation and code regeneration, password recovery
 * through an emailed reset token, and username or password changes for the signed-in user. The
 * handlers share the injected repositories for persistence, PasswordEncoder for hashing,
 * AuthenticationManager and JwtUtil for login, and EmailSenderService for the HTML mails. The
 * expected order is: signup stores an inactive user with a code, verifCompte activates it within
 * an hour of codeVerifTime (regenerateOtp restarts that hour), and only then does signin accept
 * the account. The reset field drives recovery: sendEmail puts a fresh value in the link, and
 * setPassword finds the user by that value and replaces it once used.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.EmailRequest;
import com.obbelix.plateform.dto.JwtResponse;
import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.dto.SignInRequest;
import com.obbelix.plateform.dto.SignUpRequest;
import com.obbelix.plateform.dto.UpdatePasswordRequest;
import com.obbelix.plateform.enums.ERole;
import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.exceptions.UserNotFoundException;
import com.obbelix.plateform.models.Role;
import com.obbelix.plateform.models.User;
import com.obbelix.plateform.repositories.RoleRepository;
import com.obbelix.plateform.repositories.UserRepository;
import com.obbelix.plateform.services.impl.EmailSenderService;
import com.obbelix.plateform.services.impl.UserDetailsImpl;
import com.obbelix.plateform.services.interfaces.UserService;
import com.obbelix.plateform.utils.BindingResultHelper;
import com.obbelix.plateform.utils.JwtUtil;

import io.jsonwebtoken.lang.Assert;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Cross-origin calls are accepted from any origin, so a browser front end served from another host
 * can call every endpoint below.
 */
@CrossOrigin(origins ="*")
@Tag(name = "Authentication APIs")
@RestController
@RequestMapping("api/auth")
public class AuthController {
    /**
     * Written to only by signin, which logs the exception message when login fails.
     */
    private static final Logger log = LogManager.getLogger(AuthController.class);


    /**
     * All collaborators are final and set once by the constructor, so the controller keeps no
     * per-request state in its fields.
     */
    private final UserRepository userRepository;
    private final RoleRepository roleRepository;
    private final PasswordEncoder passwordEncoder;
    private final AuthenticationManager authenticationManager;
    private final JwtUtil jwtUtil;
    private final EmailSenderService emailSenderService;
    private final UserService userService;
    /**
     * Base of the password recovery link built in sendEmail. The verification mails in signup and
     * regenerateOtp write their own base directly into the HTML, so changing this constant affects
     * only the recovery links.
     */
    private static final String PORT_RESET="http://localhost:4200";

    /**
     * Constructor injection. The parameter order differs from the field order (passwordEncoder
     * comes before roleRepository), which is harmless because each value is assigned to its field
     * by name.
     */
    public AuthController(UserRepository userRepository
            , PasswordEncoder passwordEncoder
            , RoleRepository roleRepository
            , AuthenticationManager authenticationManager
            , JwtUtil jwtUtil, EmailSenderService emailSenderService, UserService userService) {
        this.userRepository = userRepository;
        this.roleRepository = roleRepository;
        this.passwordEncoder = passwordEncoder;
        this.authenticationManager = authenticationManager;
        this.jwtUtil = jwtUtil;
        this.emailSenderService = emailSenderService;
        this.userService = userService;
    }

    /**
     * Checks run in a fixed order: the username must exist, the account must be active, and any
     * deletion grace period must be over. Only then is the password verified, the user (and, for a
     * recruiter, the linked company account) marked ONLINE, and a JWT response returned.
     */
    @Operation(summary = "signin",
            description = "s'authentifier avec username et password")
    @PostMapping("/signin")
    public ResponseEntity<?> signin(@Valid @RequestBody SignInRequest signInRequest, BindingResult bindingResult) {
        // @Valid failures are collected into BindingResult instead of being thrown, so a malformed
        // body returns 400 with the messages from BindingResultHelper before any lookup runs.
        if (bindingResult.hasErrors()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", BindingResultHelper.buildErrorMessage(bindingResult)));
        }

        // Every exception thrown inside this block is caught below and answered with 500 "Invalid
        // credentials". That includes the ResponseStatusException for an unknown username and the
        // AuthenticationException that authenticate throws for a wrong password.
        try {
            // Vérifier si le username existe
            User user = userRepository.findByUsernameIgnoreCase(signInRequest.getUsername())
                    .orElseThrow(() -> new ResponseStatusException(HttpStatus.BAD_REQUEST, "Username n'existe pas !"));

            // Vérifier si le compte est actif
            if (!user.isActive()) {
                // An account stays inactive until verifCompte accepts its code, so unverified
                // sign-ups are refused here before the password is even checked.
                return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Compte Désactivé !")));
            }

            // Vérifier la période de grâce pour la suppression du compte
            if (user.getPeriodeAfterDelete() != null) {
                // periodeAfterDelete is the moment until which login stays blocked after a
                // deletion request; a null value means no request is pending.
                LocalDateTime gracePeriod = user.getPeriodeAfterDelete();
                LocalDateTime now = LocalDateTime.now();

                if (now.isBefore(gracePeriod)) {
                    Duration duration = Duration.between(now, gracePeriod);
                    // Whole hours are kept and the remainder is dropped. For example, 5400 s left
                    // gives 1, and anything under 3600 s reports 0 hours.
                    long durationhr = duration.getSeconds() / 3600;

                    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                            .body(new ResponseMessage("FAIL", Arrays.asList("Il ya une demande de suppression de ce compte !", "Vous ne pouvez Connecter qu'après 24 heures ! Temps restant : " + durationhr + " heures")));
                }
            }

            // Procéder à l'authentification
            Authentication authentication = authenticationManager.authenticate(
                    new UsernamePasswordAuthenticationToken(signInRequest.getUsername(), signInRequest.getPassword()));
            // Reaching this line with a non-null grace date means the date has passed and the
            // password was accepted. Clearing both fields cancels the deletion, and the save below
            // persists the change.
            if (user.getPeriodeAfterDelete() != null) {
                // Période de grâce passée et mot de passe vérifié : la demande de suppression est annulée
                user.setDeleteTime(null);
                user.setPeriodeAfterDelete(null);
            }

            // Stores the authenticated principal in the current thread's security context before
            // the token is generated from it.
            SecurityContextHolder.getContext().setAuthentication(authentication);
            String jwt = jwtUtil.generateJwtToken(authentication);

            // The cast depends on the AuthenticationManager's user details service returning
            // UserDetailsImpl. Any other type raises a ClassCastException, which ends in the 500
            // response.
            UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();
            // Turns granted authorities into plain names such as "ROLE_TALENT" for the client.
            List<String> roles = userDetails.getAuthorities().stream()
                    .map(item -> item.getAuthority())
                    .collect(Collectors.toList());
            // Only the first role returned by the set's iterator is compared. For a recruiter, the
            // account whose id is stored in idEntreprise is also marked ONLINE and saved.
            if(ERole.ROLE_RECRUTER.toString().equals(user.getRoles().iterator().next().getName().toString())){
                User admin = userRepository.getUserById(user.getIdEntreprise());
                admin.setStatus(Status.ONLINE);
                userRepository.save(admin);
            }
            // The ONLINE status is persisted only after authentication succeeded, so failed
            // attempts leave the stored status unchanged.
            user.setStatus(Status.ONLINE);
            userRepository.save(user);
            // Most fields come from the authenticated UserDetailsImpl rather than the repository
            // entity, and the reported status matches what was just saved.
            JwtResponse res = new JwtResponse();
            res.setToken(jwt);
            res.setId(userDetails.getId());
            res.setUsername(userDetails.getUsername());
            res.setEmail(userDetails.getEmail());
            res.setRoles(roles);
            res.setMsg("Connecté");
            // The current reset value is sent back to the client together with the token.
            res.setReset(userDetails.getReset());
            res.setIdEntreprise(userDetails.getIdEntreprise());
            res.setStatus(Status.ONLINE);
            // Success is answered with 202 ACCEPTED, not 200.
            return ResponseEntity.status(HttpStatus.ACCEPTED).body(res);
        } catch (Exception e) {
            // Only the exception message is logged, at info level; the client always gets the same
            // generic text.
            log.info("Login Exception : {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Invalid credentials !")));
        }
    }

    /**
     * Validates the body, rejects duplicates, maps the requested role, stores an inactive user
     * with a fresh verification code, then mails that code. Exceptions from the role lookup or the
     * mail sender propagate out of the method.
     */
    @Operation(summary = "signup",
            description = "Creation d'un compte")
    @PostMapping("/signup")
    public ResponseEntity<?> signup(@Valid @RequestBody SignUpRequest signUpRequest, BindingResult bindingResult) throws Exception {
        // Valider la demande d'inscription
        if (bindingResult.hasErrors()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", BindingResultHelper.buildErrorMessage(bindingResult)));
        }

        // Validation du username
        if (Boolean.TRUE.equals(userRepository.existsByUsernameIgnoreCase(signUpRequest.getUsername()))) {
            // The username check ignores case, matching the case-insensitive lookup in signin. For
            // example, "Alice" is refused if "alice" exists.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Le username existe déjà !")));
        }

        // Validation de l'adresse e-mail
        if (Boolean.TRUE.equals(userRepository.existsByEmail(signUpRequest.getEmail()))) {
            // The email check uses existsByEmail as given, with no case folding applied here.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Email existe déjà !")));
        }

        // Create a hashed password using the injected password encoder
        String hashedPassword = passwordEncoder.encode(signUpRequest.getPassword());

        // Create new user's account
        Set<Role> roles = new HashSet<>();
        String ERROR_ROLE_NOT_FOUND = "Error: Role INEXISTANT";

        // The role text is upper-cased first, so "talent" and "Talent" both map to ROLE_TALENT.
        // Any value other than TALENT or ENTREPRISE returns 400 before anything is stored.
        switch(signUpRequest.getRole().toUpperCase()){
            case ("TALENT") :
                // A missing ROLE_TALENT row in the role collection throws a RuntimeException that
                // this method does not catch.
                Role talentRole = roleRepository.findByName(ERole.ROLE_TALENT)
                        .orElseThrow(() -> new RuntimeException(ERROR_ROLE_NOT_FOUND));
                roles.add(talentRole);
                break;
            case ("ENTREPRISE"):
                Role entrepriseRole = roleRepository.findByName(ERole.ROLE_ENTREPRISE)
                        .orElseThrow(() -> new RuntimeException(ERROR_ROLE_NOT_FOUND));
                roles.add(entrepriseRole);
                break;
            default:
                return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Role Inconnue !")));
        }

        // The new account starts inactive and OFFLINE, with random UUIDs as its reset value and
        // verification code. codeVerifTime opens the one-hour window that verifCompte enforces.
        User user = new User();
        user.setEmail(signUpRequest.getEmail());
        user.setUsername(signUpRequest.getUsername());
        user.setPassword(hashedPassword);
        user.setRoles(roles);
        user.setReset(UUID.randomUUID().toString());
        user.setActive(false);
        user.setCodeVerifTime(LocalDateTime.now());
        user.setCodeVerifMail(UUID.randomUUID().toString());
        user.setStatus(Status.OFFLINE);

        // The user is stored before the mail is sent. If sendEmail throws, the account already
        // exists, and regenerateOtp can send a new code.
        userRepository.insert(user);

        final String SUBJECT = "Vérification de l'adresse e-mail";
        // The body embeds the username and the verification code. The activation link path uses
        // the role exactly as the client typed it, followed by the email.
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
                "p { color: #061943;font-size: 16px; line-height: 1.6; margin-bottom: 10px; }" +
                "h2 { color: white; }" +
                "</style>" +
                "</head>" +
                "<body>" +
                "<div class='container'>" +
                "<div class='header'>" +
                "<h2>Obbelix Plateforme</h2>" +
                "</div>" +
                "<div class='content'>" +
                "<p>Cher "+user.getUsername()+",</p>" +
                "<p>Voici le code de vérification valable pendant une heure ! :</p>" +
                "<p>"+user.getCodeVerifMail()+"</p>" +
                "<p>Cliquez sur le bouton ci-dessous pour activer votre Compte :</p>" +
                "<div class='button-container'>" +
                "<a href='http://localhost:4200/verif/email/"+signUpRequest.getRole()+"/"+user.getEmail()+"'>" +
                "<button style='padding: 10px; background-color: #6495ED; color: white; border: none; border-radius: 5px; text-align: center; text-decoration: none; display: inline-block; font-size: 16px;'>Activer Compte</button>" +
                "</a>" +
                "</div>" +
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

        // Sends the verification mail only after the insert has succeeded.
        emailSenderService.sendEmail(user.getEmail(), SUBJECT, HTML_BODY);


        // 201 CREATED tells the client the account exists but still needs activation.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(new ResponseMessage("Success", Arrays.asList("Compte utilisateur créer avec succès  !", "Veuillez vérifier votre adresse e-mail.")));
    }

    /**
     * Activates an account when the submitted code matches the stored one and less than an hour
     * has passed since it was issued.
     */
    @Operation(summary = "Acitver compte ", description = "Acitver compte ")
    @PutMapping("/verifCompte")
    public ResponseEntity<?> verifCompte(@RequestBody EmailRequest request) {

        // The user is fetched first, and existence by email is checked just after; an unknown
        // email returns 400.
        User user = userRepository.findByEmail(request.getEmail());
        if (!Boolean.TRUE.equals(userRepository.existsByEmail(request.getEmail()))) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("L'Email n'existe pas ! ")));
        }

        // Fails on a wrong code or once 3600 s or more have passed. For example, with the code
        // issued at 10:00:00, a request at 10:59:59 (3599 s) passes and one at 11:00:00 (3600 s)
        // is refused.
        if (!user.getCodeVerifMail().equals(request.getCodeVerifMail())
                || Duration.between(user.getCodeVerifTime(), LocalDateTime.now()).getSeconds() >= 3600
        ) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Code de verification invalide !")));
        } else {
            // Only the active flag changes; the code and its timestamp stay stored as they were.
            user.setActive(true);

            userRepository.save(user);
            // Activation returns 202 ACCEPTED, like signin.
            return ResponseEntity.status(HttpStatus.ACCEPTED)
                    .body(new ResponseMessage("SUCCESS", Arrays.asList("Compte activé avec succès !")));

        }

    }

    /**
     * Replaces the verification code, restarts its one-hour window, and mails the new code with a
     * link built from the user's stored role.
     */
    @Operation(summary = "regenerate le code de verification ", description = "regenerate le code de verification")
    @PutMapping("/regenerateOtp")
    public ResponseEntity<?> regenerateOtp(@RequestBody EmailRequest envoiEmail) throws Exception {

        User user = userRepository.findByEmail(envoiEmail.getEmail());
        if (!Boolean.TRUE.equals(userRepository.existsByEmail(envoiEmail.getEmail()))) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("L'Email n'existe pas ! ")));
        }


        // The new code replaces the old one, so a code from an earlier mail no longer matches in
        // verifCompte.
        user.setCodeVerifMail(UUID.randomUUID().toString());
        user.setCodeVerifTime(LocalDateTime.now());


        // The save happens before the role check. A user whose first role is neither TALENT nor
        // ENTREPRISE keeps the new code but gets a 400 and no mail.
        User modifiedUser = userRepository.save(user);

        final String SUBJECT = "Vérification de l'adresse e-mail";
        String role = "";
        // Switches on the first role's enum value to get the lowercase path segment for the link;
        // any other role ends the request.
        switch (modifiedUser.getRoles().iterator().next().getName()) {
            case ROLE_TALENT:
                role = "talent";
                break;
            case ROLE_ENTREPRISE:
                role = "entreprise";
                break;
            default:
                return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                        .body(new ResponseMessage("FAIL", Arrays.asList("Role Inconnu !")));
        }

        // Same template as in signup, but the link's role segment comes from the stored role
        // rather than from client input.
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
                "p { color: #061943;font-size: 16px; line-height: 1.6; margin-bottom: 10px; }" +
                "h2 { color: white; }" +
                "</style>" +
                "</head>" +
                "<body>" +
                "<div class='container'>" +
                "<div class='header'>" +
                "<h2>Obbelix Plateforme</h2>" +
                "</div>" +
                "<div class='content'>" +
                "<p>Cher " + modifiedUser.getUsername() + ",</p>" +
                "<p>Voici le code de vérification valable pendant une heure ! :</p>" +
                "<p>" + modifiedUser.getCodeVerifMail() + "</p>" +
                "<p>Cliquez sur le bouton ci-dessous pour activer votre Compte :</p>" +
                "<div class='button-container'>" +
                "<a href='http://localhost:4200/verif/email/" + role + "/" + modifiedUser.getEmail() + "'>" +
                "<button style='padding: 10px; background-color: #6495ED; color: white; border: none; border-radius: 5px; text-align: center; text-decoration: none; display: inline-block; font-size: 16px;'>Activer Compte</button>" +
                "</a>" +
                "</div>" +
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


        // Mails the new code to the stored email address.
        emailSenderService.sendEmail(modifiedUser.getEmail(), SUBJECT, HTML_BODY);

        return ResponseEntity.status(HttpStatus.OK)
                .body(new ResponseMessage("SUCCESS", Arrays.asList("Nouveau code de verification envoyé, verifiez votre E-mail")));

    }

    /**
     * Starts password recovery by storing a new reset value and mailing a link that carries it.
     * setPassword later accepts that value.
     */
    @Operation(summary = "PASSWORD RECOVERY", description = "Recevoir un email pour modifier password")
    @PostMapping("/forgot/sendEmail")
    public ResponseEntity<?> sendEmail(@RequestBody EmailRequest userEmail) throws Exception {

        User user = userRepository.findByEmail(userEmail.getEmail());
        if (!Boolean.TRUE.equals(userRepository.existsByEmail(userEmail.getEmail()))) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("L'Email n'existe pas ! ")));
        }
        // Replacing the reset value makes any link from an earlier recovery mail stop matching in
        // setPassword.
        user.setReset(UUID.randomUUID().toString());
        User modifiedUser = userRepository.save(user);
        Set<Role> roles = modifiedUser.getRoles();
        String linkURL = "";
        // Any ROLE_TALENT in the set selects the talent path. Every other role set, for example a
        // lone ROLE_ENTREPRISE, gets the entreprise path.
        if (roles.stream().anyMatch(role -> role.getName().equals(ERole.ROLE_TALENT))) {
            linkURL = PORT_RESET + "/changeMdp/talent/" + modifiedUser.getReset();
        } else {
            linkURL = PORT_RESET + "/changeMdp/entreprise/" + modifiedUser.getReset();
        }


        // Reuses the verification subject line for the recovery mail.
        final String SUBJECT = "Vérification de l'adresse e-mail";
        // This template carries only the recovery link; no code is printed in the body.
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
                "p { color: #061943;font-size: 16px; line-height: 1.6; margin-bottom: 10px; }" +
                "h2 { color: white; }" +
                "</style>" +
                "</head>" +
                "<body>" +
                "<div class='container'>" +
                "<div class='header'>" +
                "<h2>Obbelix Plateforme</h2>" +
                "</div>" +
                "<div class='content'>" +
                "<p>Cher " + modifiedUser.getUsername() + ",</p>" +
                "<p>Cliquez sur le bouton ci-dessous pour modifier  votre mot de passe  :</p>" +
                "<div class='button-container'>" +
                "<a href='" + linkURL + "'>" +
                "<button style='padding: 10px; background-color: #6495ED; color: white; border: none; border-radius: 5px; text-align: center; text-decoration: none; display: inline-block; font-size: 16px;'>Modifier</button>" +
                "</a>" +
                "</div>" +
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


        // The mail goes out after the new reset value is saved, so the link always matches the
        // stored value.
        emailSenderService.sendEmail(modifiedUser.getEmail(), SUBJECT, HTML_BODY);
        return ResponseEntity.status(HttpStatus.OK)
                .body(new ResponseMessage("SUCCESS", Arrays.asList("Un email est envoyé pour le PASSWORD RECOVERY ! ")));
    }

    /**
     * Needs no authentication: holding a valid reset value is enough to set a new password for the
     * matching user.
     */
    @Operation(summary = "setPassword",
            description = "setPassword")
    @PutMapping("/setPassword")
    public ResponseEntity<?> setPassword(@RequestBody UpdatePasswordRequest request) {


        // The user is found by the reset value from the recovery link, and its existence is
        // checked just after; an unknown value returns 400.
        User user = userRepository.findByReset(request.getReset());
        if (!Boolean.TRUE.equals(userRepository.existsByReset(request.getReset()))) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("FAIL", Arrays.asList("Temps de modification : " + request.getReset() + " n'existe pas ")));
        }


        // The new password is hashed with the same encoder used at signup, so signin can verify
        // it.
        String hashedPassword = passwordEncoder.encode(request.getNewPassword());
        user.setPassword(hashedPassword);
        // The reset value is rotated after use, so the same recovery link cannot change the
        // password a second time.
        user.setReset(UUID.randomUUID().toString());

        userRepository.save(user);

        return ResponseEntity.status(HttpStatus.OK)
                .body(new ResponseMessage("SUCCESS", Arrays.asList("Nouveau password modifié avec succès ! ")));


    }

    @Operation(summary = "updateUsername",
            description = "updateUsername")
    @PutMapping("/updateUsername")
    @PreAuthorize("isAuthenticated() and #username.equalsIgnoreCase(authentication.name)")
    public ResponseEntity<?> updateUsername(@RequestParam("username") String username, @RequestParam("newUsername") String newUsername) throws Exception {

        // Validation du username
        if (!newUsername.equalsIgnoreCase(username) && Boolean.TRUE.equals(userRepository.existsByUsernameIgnoreCase(newUsername))) {
            // The duplicate check is skipped when only the case changes. For example, "alice" to
            // "Alice" is allowed even though the case-insensitive lookup would find the existing
            // account.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ResponseMessage("Fail", Arrays.asList("Le username existe déjà !")));
        }

        // A missing user raises a plain Exception, which propagates out of the handler.
        User existingUser = userRepository.findByUsernameIgnoreCase(username).orElseThrow(() -> new Exception("User not found !"));

        Assert.notNull(existingUser, "User not found !");
        // The new name is stored exactly as sent, with its case kept.
        existingUser.setUsername(newUsername);
        userRepository.save(existingUser);
        return ResponseEntity.status(HttpStatus.OK)
                .body(new ResponseMessage("SUCCESS", Arrays.asList("UserName modifié avec succès! ")));

    }

    /**
     * Protected by the same self-only guard as updateUsername. The new password is accepted
     * without the current one.
     */
    @Operation(summary = "updatePassword",
            description = "updatePassword")
    @PutMapping("/updatePassword")
    @PreAuthorize("isAuthenticated() and #username.equalsIgnoreCase(authentication.name)")
    public ResponseEntity<?> updatePassword(@RequestParam("username") String username, @RequestParam("newPassword") String newPassword) throws Exception {

        User existingUser = userRepository.findByUsernameIgnoreCase(username)
                .orElseThrow(() -> new Exception("User not found !"));

        Assert.notNull(existingUser, "User not found !");

        // Create a hashed password using the injected password encoder
        String hashedPassword = passwordEncoder.encode(newPassword);

        // Only the hash is stored; the plain newPassword is not kept on the entity.
        existingUser.setPassword(hashedPassword);
        userRepository.save(existingUser);

        return ResponseEntity.status(HttpStatus.OK)
                .body(new ResponseMessage("SUCCESS", Arrays.asList("Password modifié avec succès! ")));

    }

    /**
     * Reads the target id from the "userId" key of a JSON object and hands it to
     * UserService.disconnect with Status.ONLINE. A body without that key passes a null id.
     */
    @Operation(summary = "disconnectUser",
            description = "disconnectUser")
    @PostMapping("/disconnectUser")
    public ResponseEntity<?> disconnectUser(@RequestBody Map<String, String> requestBody) throws UserNotFoundException {
        String id = requestBody.get("userId");
        userService.disconnect(id, Status.ONLINE);

        // Exceptions from disconnect propagate; a completed call always returns 200 with a fixed
        // success message.
        return ResponseEntity.ok(new ResponseMessage("success", Arrays.asList("User Disconnected successfully")));
    }


    /**
     * Returns, as-is, the list of User entities that UserService.findConnectedUsers produces.
     */
    @Operation(summary = "findconnectedusers",
            description = "findconnectedusers")
    @GetMapping("/users")
    public ResponseEntity<List<User>> findConnectedUsers() throws UserNotFoundException {
        return ResponseEntity.ok(userService.findConnectedUsers());
    }





}
