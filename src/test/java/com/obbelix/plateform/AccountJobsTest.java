/*
 * Integration tests that drive the account flows through MockMvc against the real repositories.
 * They cover sign-up with a mailed code, sign-in and token use, validation messages, presence,
 * password reset and credential changes, scheduled deletion, and company staff management. They
 * use the inherited helpers signUp, verify, signIn, activeUser, tokenOf, json, mailsTo, lastCode
 * and lastMatch. They also read stored users and sent mails to check side effects the HTTP answers
 * don't show.
 */
package com.obbelix.plateform;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.models.User;
import com.obbelix.plateform.repositories.UserRepository;
import com.obbelix.plateform.services.impl.UserDeletionScheduler;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class AccountJobsTest extends IntegrationTest {

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private UserDeletionScheduler userDeletionScheduler;

    @Test
    void signUpVerifyAndSignInGiveATokenThatTheProfileAccepts() throws Exception {
        String email = signUp("alice", "talent");
        User stored = userRepository.findByEmail(email);
        // A fresh account starts inactive and OFFLINE, and its first mail carries the stored
        // verification code.
        assertThat(stored.isActive()).isFalse();
        assertThat(stored.getStatus()).isEqualTo(Status.OFFLINE);
        assertThat(mailsTo(email)[0]).contains(stored.getCodeVerifMail());

        verify(email);
        // "secret1" is the password the helpers register, and every sign-in in this class uses it
        // until a password is changed.
        String answer = signIn("alice", "secret1");

        // Sign-in flips the stored status to ONLINE and echoes it in the answer.
        assertThat(userRepository.findByEmail(email).getStatus()).isEqualTo(Status.ONLINE);
        assertThat(JsonPath.<String>read(answer, "$.status")).isEqualTo("ONLINE");
        // The "talent" sign-up role becomes the single authority ROLE_TALENT.
        assertThat(JsonPath.<Object>read(answer, "$.roles")).asList().containsExactly("ROLE_TALENT");
        // The issued token works as a bearer header on a protected endpoint, and the profile
        // answer leaves out the password.
        mvc.perform(get("/api/obbelix/user/info/profile")
                        .header("Authorization", "Bearer " + JsonPath.read(answer, "$.token")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value("alice"))
                .andExpect(jsonPath("$.password").doesNotExist());
        // A public endpoint answers without any token.
        mvc.perform(get("/api/obbelix/all")).andExpect(content().string("Public Content."));
    }

    @Test
    void signUpRefusesInvalidFieldsTakenNamesAndUnknownRoles() throws Exception {
        signUp("bob", "entreprise");

        // Bean validation reports every failing field, so both messages come back, in any order.
        mvc.perform(post("/api/auth/signup").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", " ", "email", "not-an-email", "password", "secret1", "role", "talent")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages", containsInAnyOrder("username : must not be blank",
                        "email : must be a well-formed email address")));
        mvc.perform(post("/api/auth/signup").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "bob", "email", "other@mail.test", "password", "secret1", "role", "talent")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages[0]").value("Le username existe déjà !"));
        // The username clash is checked ignoring case, so "BOB" collides with "bob".
        mvc.perform(post("/api/auth/signup").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "BOB", "email", "other@mail.test", "password", "secret1", "role", "talent")))
                .andExpect(jsonPath("$.messages[0]").value("Le username existe déjà !"));
        mvc.perform(post("/api/auth/signup").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "bob2", "email", "bob@mail.test", "password", "secret1", "role", "talent")))
                .andExpect(jsonPath("$.messages[0]").value("Email existe déjà !"));
        // Self sign-up accepts only the talent and entreprise roles, so "admin" gets "Role
        // Inconnue !".
        mvc.perform(post("/api/auth/signup").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "carl", "email", "carl@mail.test", "password", "secret1", "role", "admin")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages[0]").value("Role Inconnue !"));
    }

    @Test
    void aRegeneratedCodeReplacesTheOldOne() throws Exception {
        String email = signUp("dana", "talent");
        // Captured before regeneration so the test can show it has gone stale.
        String firstCode = lastCode(email);
        mvc.perform(put("/api/auth/regenerateOtp").contentType(MediaType.APPLICATION_JSON).content(json("email", email)))
                .andExpect(status().isOk());
        // There are two mails: the sign-up code and the regenerated one.
        assertThat(mailsTo(email)).hasSize(2);

        // The old code is refused once a new one has been issued.
        mvc.perform(put("/api/auth/verifCompte").contentType(MediaType.APPLICATION_JSON)
                        .content(json("email", email, "codeVerifMail", firstCode)))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages[0]").value("Code de verification invalide !"));
        // verify submits the latest code, which activates the account.
        verify(email);
        assertThat(userRepository.findByEmail(email).isActive()).isTrue();
    }

    @Test
    void signInRefusesInactiveUnknownAndWrongPasswordAndBadTokensAreRefused() throws Exception {
        signUp("erin", "talent");
        // Sign-in is refused while the account is not yet verified.
        mvc.perform(post("/api/auth/signin").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "erin", "password", "secret1")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages[0]").value("Compte Désactivé !"));
        // An unknown username ends in 500 rather than the 400 used for the refusals above.
        mvc.perform(post("/api/auth/signin").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "nobody", "password", "secret1")))
                .andExpect(status().isInternalServerError());
        verify("erin@mail.test");
        // After verification a wrong password still fails, with "Invalid credentials !".
        mvc.perform(post("/api/auth/signin").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "erin", "password", "wrong")))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages[0]").value("Invalid credentials !"));

        // Both a missing header and an unparsable token leave the request anonymous, so method
        // security answers 403.
        mvc.perform(get("/api/obbelix/user/info/profile")).andExpect(status().isForbidden());
        mvc.perform(get("/api/obbelix/user/info/profile").header("Authorization", "Bearer not.a.token"))
                .andExpect(status().isForbidden());
    }

    @Test
    void presenceFollowsSignInAndDisconnect() throws Exception {
        // /api/auth/users lists the online users, and fred appears right after activeUser.
        String id = activeUser("fred", "talent");
        mvc.perform(get("/api/auth/users")).andExpect(jsonPath("$[*].username", contains("fred")));

        mvc.perform(post("/api/auth/disconnectUser").contentType(MediaType.APPLICATION_JSON).content(json("userId", id)))
                .andExpect(status().isOk());

        // After the disconnect the online list is empty.
        mvc.perform(get("/api/auth/users")).andExpect(content().json("[]"));
        // The status answer carries the status word at messages[1].
        mvc.perform(get("/api/obbelix/status").param("id", id))
                .andExpect(jsonPath("$.messages[1]").value("OFFLINE"));
    }

    @Test
    void credentialsChangeThroughTheResetLinkAndTheUpdates() throws Exception {
        activeUser("gina", "talent");
        mvc.perform(post("/api/auth/forgot/sendEmail").contentType(MediaType.APPLICATION_JSON)
                        .content(json("email", "gina@mail.test")))
                .andExpect(status().isOk());
        // The reset key is cut from the changeMdp/talent/... link in the mail; the pattern stops
        // at the closing quote.
        String reset = lastMatch("changeMdp/talent/([^']+)'", mailsTo("gina@mail.test"));

        mvc.perform(put("/api/auth/setPassword").contentType(MediaType.APPLICATION_JSON)
                        .content(json("reset", reset, "newPassword", "fresh1")))
                .andExpect(status().isOk());
        // A reset key works only once; reusing it gives 400.
        mvc.perform(put("/api/auth/setPassword").contentType(MediaType.APPLICATION_JSON)
                        .content(json("reset", reset, "newPassword", "again1")))
                .andExpect(status().isBadRequest());
        String token = JsonPath.read(signIn("gina", "fresh1"), "$.token");
        activeUser("hank", "talent");

        // hank's valid token cannot change gina's password, because the check is on ownership and
        // not only on being signed in.
        mvc.perform(put("/api/auth/updatePassword").param("username", "gina").param("newPassword", "fresh2")
                        .header("Authorization", "Bearer " + tokenOf("hank")))
                .andExpect(status().isForbidden());
        mvc.perform(put("/api/auth/updatePassword").param("username", "gina").param("newPassword", "fresh2")
                        .header("Authorization", "Bearer " + token))
                .andExpect(status().isOk());
        // Without a token the username change is refused.
        mvc.perform(put("/api/auth/updateUsername").param("username", "gina").param("newUsername", "gina2"))
                .andExpect(status().isForbidden());
        mvc.perform(put("/api/auth/updateUsername").param("username", "gina").param("newUsername", "gina2")
                        .header("Authorization", "Bearer " + token))
                .andExpect(status().isOk());
        // The new username and the latest password work together.
        signIn("gina2", "fresh2");
    }

    @Test
    void deletionIsOwnOnlyBlocksSignInAndTheSchedulerDeletesAndMails() throws Exception {
        String id = activeUser("hugo", "talent");
        activeUser("ivan", "entreprise");
        String ownToken = tokenOf("hugo");
        String otherToken = tokenOf("ivan");

        // Deleting another user's account is forbidden even with a valid token.
        mvc.perform(post("/api/obbelix/delete").param("id", id).header("Authorization", "Bearer " + otherToken))
                .andExpect(status().isForbidden());
        mvc.perform(post("/api/obbelix/delete").param("id", id).header("Authorization", "Bearer " + ownToken))
                .andExpect(status().isOk());
        User user = userRepository.findById(id).orElseThrow();
        // deleteTime lands about 30 days ahead and periodeAfterDelete about 24 hours ahead; the
        // bounds leave slack for the time the test takes.
        assertThat(user.getDeleteTime()).isAfter(LocalDateTime.now().plusDays(29));
        assertThat(user.getPeriodeAfterDelete()).isAfter(LocalDateTime.now().plusHours(23));
        // During the waiting period sign-in is refused, and the second message reports the
        // remaining time, starting at 23 hours.
        mvc.perform(post("/api/auth/signin").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "hugo", "password", "secret1")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages[1]", startsWith("Vous ne pouvez Connecter qu'après 24 heures ! Temps restant : 23")));

        // Back-dating deleteTime by a minute makes the user due, so a direct scheduler run removes
        // hugo without waiting for the schedule.
        user.setDeleteTime(LocalDateTime.now().minusMinutes(1));
        userRepository.save(user);
        userDeletionScheduler.deleteUsersScheduled();

        assertThat(userRepository.findById(id)).isEmpty();
        // Only due users are removed, so ivan stays.
        assertThat(userRepository.findByUsernameIgnoreCase("ivan")).isPresent();
        // The last mail to hugo announces the deletion.
        assertThat(mailsTo("hugo@mail.test")[mailsTo("hugo@mail.test").length - 1]).startsWith("Suppression de Compte");
    }

    @Test
    void companyStaffIsInvitedAddedListedAndDeleted() throws Exception {
        String companyId = activeUser("jade", "entreprise");
        // The company is taken offline first, so a later check can show that staff sign-in sets it
        // back to ONLINE.
        mvc.perform(post("/api/auth/disconnectUser").contentType(MediaType.APPLICATION_JSON).content(json("userId", companyId)));

        mvc.perform(post("/api/obbelix/gestion-entreprise/inviteEmployee").contentType(MediaType.APPLICATION_JSON)
                        .content(json("email", "kim@mail.test", "idEntreprise", companyId, "role", "recruter")))
                .andExpect(status().isCreated());
        // The invitation link embeds the invitee's email, the company id and the offered role.
        assertThat(mailsTo("kim@mail.test")[0]).contains("CreerCompteEmployee/kim@mail.test/" + companyId + "/recruter");
        mvc.perform(post("/api/obbelix/gestion-entreprise/addEmployee").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "kim", "email", "kim@mail.test", "password", "secret1",
                                "role", "recruter", "idEntreprise", companyId)))
                .andExpect(status().isCreated());
        // A staff account added this way starts OFFLINE.
        assertThat(userRepository.findByUsernameIgnoreCase("kim").orElseThrow().getStatus()).isEqualTo(Status.OFFLINE);
        // An unknown staff role such as "boss" is refused with 400.
        mvc.perform(post("/api/obbelix/gestion-entreprise/addEmployee").contentType(MediaType.APPLICATION_JSON)
                        .content(json("username", "lea", "email", "lea@mail.test", "password", "secret1",
                                "role", "boss", "idEntreprise", companyId)))
                .andExpect(status().isBadRequest());

        String kimId = JsonPath.read(signIn("kim", "secret1"), "$.id");
        // Staff sign-in also marks the company user ONLINE.
        assertThat(userRepository.findById(companyId).orElseThrow().getStatus()).isEqualTo(Status.ONLINE);
        mvc.perform(get("/api/obbelix/gestion-entreprise/getByEntreprise").param("id", companyId))
                .andExpect(jsonPath("$[*].username", contains("kim")));

        // Deleting staff removes the user and sends kim a second mail.
        mvc.perform(delete("/api/obbelix/gestion-entreprise/deleteEmployee").param("id", kimId))
                .andExpect(status().isOk());
        assertThat(userRepository.findById(kimId)).isEmpty();
        assertThat(mailsTo("kim@mail.test")).hasSize(2);
        // Removing the employee leaves the company user in the online list.
        mvc.perform(get("/api/auth/users")).andExpect(jsonPath("$[*].username", hasItem("jade")));
    }
}
