/*
 * Covers talent and company profiles and the résumé linked to a talent profile, all through
 * MockMvc. Profiles are created as multipart requests with a photo, and their ids are then looked
 * up by user id. The tests check the anonymised name built from the names and the main skill,
 * case-insensitive paged searches and partial updates. They also check view counting by visitor
 * kind, token-checked résumé updates, and the per-item endpoints for certifications, skills,
 * experiences and trainings.
 */
package com.obbelix.plateform;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.matchesPattern;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

class ProfileJobsTest extends IntegrationTest {

    private static final String TALENTS = "/api/obbelix/profiles/individuals";
    private static final String COMPANIES = "/api/obbelix/profiles/entreprises";

    private ResultActions createTalent(MockMultipartFile file, String userId, String skill, String timezone) throws Exception {
        // Returns the raw result so callers can assert refusals; every talent is named ab cd.
        return mvc.perform(multipart(TALENTS + "/create-profile-perso").file(file).param("userId", userId)
                .param("nom", "ab").param("prenom", "cd").param("mainSkill", skill).param("timezone", timezone));
    }

    private String talent(String userId, String skill, String timezone) throws Exception {
        // Creates a talent, which must succeed, and returns its profile id rather than the user
        // id.
        createTalent(png("file"), userId, skill, timezone).andExpect(status().isCreated());
        return profileOf(TALENTS, userId);
    }

    private String company(String userId) throws Exception {
        // Every company has the title Acme, which later shows as its headline and as the answer of
        // get-anonymeByUser.
        mvc.perform(multipart(COMPANIES + "/create-profile-entreprise").file(png("file")).param("userId", userId)
                        .param("title", "Acme").param("activity", "IT").param("timezone", "GMT").param("adresse", "Paris"))
                .andExpect(status().isCreated());
        return profileOf(COMPANIES, userId);
    }

    private String profileOf(String base, String userId) throws Exception {
        // Reads the id of the user's profile; base selects the talent or the company endpoints.
        return JsonPath.read(mvc.perform(get(base + "/get-one/by-user").param("userId", userId))
                .andReturn().getResponse().getContentAsString(), "$.id");
    }

    @Test
    void aTalentProfileStoresItsPhotoAndAnonymeOnceAndRefusesBadFiles() throws Exception {
        String id = talent("u1", "Java", "GMT+1");

        // The anonyme is the upper-cased first letters of nom and prenom, then the main skill,
        // then digits: ab, cd and Java give AC-Java- followed by digits. pt starts as FREE.
        String profile = mvc.perform(get(TALENTS + "/get-one/by-id").param("profileId", id))
                .andExpect(jsonPath("$.anonyme", matchesPattern("AC-Java-\\d+")))
                .andExpect(jsonPath("$.pt").value("FREE"))
                .andReturn().getResponse().getContentAsString();
        String uri = JsonPath.read(profile, "$.file.fileDownloadUri");
        assertThat(uri).startsWith("/Profiles/Individuals/u1/");
        // The URI resolves against an uploads directory one level above the working directory, and
        // the file there must hold the exact uploaded bytes.
        assertThat(Files.readAllBytes(Paths.get("../OBBELIX/Uploads", uri))).isEqualTo(PNG);

        // A second profile for the same user answers 409.
        createTalent(png("file"), "u1", "Java", "GMT").andExpect(status().isConflict());
        // Refusals for u2 each answer 400: a non-image type, an empty image with its message, and
        // one byte over 2 MiB (2 × 1024 × 1024 + 1 = 2097153 bytes).
        createTalent(new MockMultipartFile("file", "a.txt", "text/plain", PNG), "u2", "Java", "GMT")
                .andExpect(status().isBadRequest());
        createTalent(new MockMultipartFile("file", "a.png", "image/png", new byte[0]), "u2", "Java", "GMT")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages[0]").value("Image file is required."));
        createTalent(new MockMultipartFile("file", "a.png", "image/png", new byte[2 * 1024 * 1024 + 1]), "u2", "Java", "GMT")
                .andExpect(status().isBadRequest());
        mvc.perform(get(TALENTS + "/get-one/by-id").param("profileId", "unknown")).andExpect(status().isNotFound());
    }

    @Test
    void searchesPageTheMatchingProfilesNewestFirst() throws Exception {
        talent("u1", "Java", "GMT+1");
        talent("u2", "JAVA", "GMT+1");
        talent("u3", "Java", "UTC");
        talent("u4", "Go", "GMT+1");

        // Skill matching ignores case and results come newest first: u3, u2 and u1 match java,
        // while u4 does not.
        mvc.perform(get(TALENTS + "/all/by-skill").param("skill", "java"))
                .andExpect(jsonPath("$.content[*].user", contains("u3", "u2", "u1")));
        // Page size 2 over the three GMT+1 profiles (u1, u2, u4) returns the two newest, while
        // totalElements still counts all three.
        mvc.perform(get(TALENTS + "/all/by-timezone").param("timezone", "gmt+1").param("size", "2"))
                .andExpect(jsonPath("$.content[*].user", contains("u4", "u2")))
                .andExpect(jsonPath("$.totalElements").value(3));
        // With both filters, u3 fails on the timezone and u4 on the skill.
        mvc.perform(get(TALENTS + "/all/by-skill-and-timezone").param("skill", "java").param("timezone", "gmt+1"))
                .andExpect(jsonPath("$.content[*].user", contains("u2", "u1")));
    }

    @Test
    void anonymeFollowsTheSkillAndUpdatesChangeTheGivenFields() throws Exception {
        String id = talent("u1", "Java", "GMT");
        company("c1");

        // Changing the main skill rebuilds the anonyme with the new skill.
        mvc.perform(put(TALENTS + "/update-mainskill").param("profileId", id).param("newMainSkill", "Rust"))
                .andExpect(status().isOk());
        // The anonyme comes back in messages[0]; for a company user the answer carries the title
        // instead, and an unknown user answers 404.
        mvc.perform(get(TALENTS + "/get-anonymeByUser").param("userId", "u1"))
                .andExpect(jsonPath("$.messages[0]", matchesPattern("AC-Rust-\\d+")));
        mvc.perform(get(TALENTS + "/get-anonymeByUser").param("userId", "c1"))
                .andExpect(jsonPath("$.messages[0]").value("Acme"));
        mvc.perform(get(TALENTS + "/get-anonymeByUser").param("userId", "nobody")).andExpect(status().isNotFound());

        // Only the given fields change: prenom stays cd. The anonyme is rebuilt from the new nom
        // and the current skill, so Zed, cd and Rust give ZC-Rust- followed by digits.
        mvc.perform(put(TALENTS + "/update-Talent").contentType(MediaType.APPLICATION_JSON)
                        .content(json("id", id, "nom", "Zed", "timezone", "UTC")))
                .andExpect(status().isOk());
        mvc.perform(get(TALENTS + "/get-one/by-user").param("userId", "u1"))
                .andExpect(jsonPath("$.nom").value("Zed")).andExpect(jsonPath("$.prenom").value("cd"))
                .andExpect(jsonPath("$.timezone").value("UTC"))
                .andExpect(jsonPath("$.anonyme", matchesPattern("ZC-Rust-\\d+")));
    }

    @Test
    void aCompanyProfileIsCreatedReadAndUpdated() throws Exception {
        String id = company("c1");

        // A partial update again: the title-based headline is kept while activity changes.
        mvc.perform(put(COMPANIES + "/update-Entreprise").contentType(MediaType.APPLICATION_JSON)
                        .content(json("id", id, "activity", "Consulting")))
                .andExpect(status().isOk());
        // The photo URI is expected under the company user's folder, in exactly the matched form,
        // trailing slashes included.
        mvc.perform(get(COMPANIES + "/get-one/by-user").param("userId", "c1"))
                .andExpect(jsonPath("$.profileHeadline").value("Acme"))
                .andExpect(jsonPath("$.activity").value("Consulting"))
                .andExpect(jsonPath("$.file.fileDownloadUri", matchesPattern("/Profiles/Entreprises/c1/.*/photo.png//")));
        mvc.perform(get(COMPANIES + "/get-one/by-user").param("userId", "c2")).andExpect(status().isNotFound());
    }

    @Test
    void viewsAreCountedByTheVisitorsKind() throws Exception {
        String talent = talent("u1", "Java", "GMT");
        String otherTalent = talent("u2", "Java", "GMT");
        String company = company("c1");
        String otherCompany = company("c2");

        // Visitor ids here are profile ids: a talent profile counts toward vuesTalent, a company
        // profile toward vuesEntreprise, and an id of neither kind answers 500.
        mvc.perform(put(TALENTS + "/update-Nombre De Vues").param("profileId", talent).param("idVisiteur", otherTalent))
                .andExpect(status().isOk());
        mvc.perform(put(TALENTS + "/update-Nombre De Vues").param("profileId", talent).param("idVisiteur", company));
        mvc.perform(put(TALENTS + "/update-Nombre De Vues").param("profileId", talent).param("idVisiteur", "ghost"))
                .andExpect(status().isInternalServerError());
        // The company endpoint names its visitor parameter IdVisiteur, with a capital I.
        mvc.perform(put(COMPANIES + "/update-Nombre De Vues").param("profileId", company).param("IdVisiteur", otherCompany))
                .andExpect(status().isOk());
        mvc.perform(put(COMPANIES + "/update-Nombre De Vues").param("profileId", company).param("IdVisiteur", talent));
        mvc.perform(put(COMPANIES + "/update-Nombre De Vues").param("profileId", company).param("IdVisiteur", "ghost"))
                .andExpect(status().isInternalServerError());

        // Each profile ends with exactly one view of each kind; the failed ghost visits add
        // nothing.
        mvc.perform(get(TALENTS + "/get-one/by-id").param("profileId", talent))
                .andExpect(jsonPath("$.vuesTalent").value(1)).andExpect(jsonPath("$.vuesEntreprise").value(1));
        mvc.perform(get(COMPANIES + "/get-one/by-user").param("userId", "c1"))
                .andExpect(jsonPath("$.vuesTalent").value(1)).andExpect(jsonPath("$.vuesEntreprise").value(1));
    }

    @Test
    void aResumeIsLinkedOnceAndItsUpdateShowsThroughTheProfile() throws Exception {
        // This talent belongs to a real account, so its owner can get a token for the update
        // below, and ben serves as the other account.
        String id = talent(activeUser("ann", "talent"), "Java", "GMT");
        activeUser("ben", "talent");
        String resume = "{\"certifications\":[{\"title\":\"OCP\"}],\"experiences\":[{\"poste\":\"Dev\"}],"
                + "\"formations\":[{\"diplome\":\"MSc\"}],\"competences\":[{\"name\":\"Java\"}]}";

        mvc.perform(post("/api/obbelix/resumes/create-resume").param("profileId", id)
                        .contentType(MediaType.APPLICATION_JSON).content(resume))
                .andExpect(status().isCreated());
        // A second résumé for the same profile, and one for an unknown profile, both answer 400.
        mvc.perform(post("/api/obbelix/resumes/create-resume").param("profileId", id)
                        .contentType(MediaType.APPLICATION_JSON).content(resume))
                .andExpect(status().isBadRequest());
        mvc.perform(post("/api/obbelix/resumes/create-resume").param("profileId", "unknown")
                        .contentType(MediaType.APPLICATION_JSON).content(resume))
                .andExpect(status().isBadRequest());
        String stored = mvc.perform(get(TALENTS + "/get-resume").param("profileId", id))
                .andExpect(jsonPath("$.certifications[0].title").value("OCP"))
                .andReturn().getResponse().getContentAsString();

        // Edits the stored JSON as text: renames the certification and places a new skill, without
        // an id, ahead of the existing one.
        String updated = stored.replace("\"OCP\"", "\"OCP 17\"")
                .replace("\"competences\":[", "\"competences\":[{\"name\":\"Spring\"},");
        // The update is checked against the caller's token: another account is refused with 403,
        // while the owner gets 200.
        mvc.perform(post("/api/obbelix/resumes/update-resume").contentType(MediaType.APPLICATION_JSON).content(updated)
                        .header("Authorization", "Bearer " + tokenOf("ben")))
                .andExpect(status().isForbidden());
        mvc.perform(post("/api/obbelix/resumes/update-resume").contentType(MediaType.APPLICATION_JSON).content(updated)
                        .header("Authorization", "Bearer " + tokenOf("ann")))
                .andExpect(status().isOk());

        // The new skill keeps its place before the old one and is given a 24-character hex id.
        mvc.perform(get(TALENTS + "/get-resume").param("profileId", id))
                .andExpect(jsonPath("$.certifications[0].title").value("OCP 17"))
                .andExpect(jsonPath("$.competences[*].name", contains("Spring", "Java")))
                .andExpect(jsonPath("$.competences[0].id", matchesPattern("[0-9a-f]{24}")));
    }

    @Test
    void eachResumeItemIsReadUpdatedAndDeletedByItsOwnParameter() throws Exception {
        String id = talent("u1", "Java", "GMT");
        mvc.perform(post("/api/obbelix/resumes/create-resume").param("profileId", id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"certifications\":[{\"title\":\"OCP\"}],\"experiences\":[{\"poste\":\"Dev\"}],"
                        + "\"formations\":[{\"diplome\":\"MSc\"}],\"competences\":[{\"name\":\"Java\"}]}"));
        String resume = mvc.perform(get(TALENTS + "/get-resume").param("profileId", id))
                .andReturn().getResponse().getContentAsString();

        // Each row gives the endpoint path, the id parameter name (CompetenceId is capitalised),
        // the array in the résumé answer, and one text field to change.
        for (List<String> item : List.of(List.of("gestion-certif", "certifId", "certifications", "title"),
                List.of("gestion-competence", "CompetenceId", "competences", "name"),
                List.of("gestion-experience", "experienceId", "experiences", "poste"),
                List.of("gestion-formation", "formationId", "formations", "diplome"))) {
            String base = "/api/obbelix/" + item.get(0);
            String itemId = JsonPath.read(resume, "$." + item.get(2) + "[0].id");

            // The update sends only the id and the chosen field; the item is then read back and
            // deleted, after which reading it must answer 404.
            mvc.perform(put(base + "/update-one").contentType(MediaType.APPLICATION_JSON)
                            .content(json("id", itemId, item.get(3), "changed")))
                    .andExpect(status().isOk());
            mvc.perform(get(base + "/get-one-by-id").param(item.get(1), itemId))
                    .andExpect(status().isOk()).andExpect(jsonPath("$." + item.get(3)).value("changed"));
            mvc.perform(delete(base + "/delete-one-by-id").param(item.get(1), itemId)).andExpect(status().isOk());
            mvc.perform(get(base + "/get-one-by-id").param(item.get(1), itemId)).andExpect(status().isNotFound());
        }
    }
}
