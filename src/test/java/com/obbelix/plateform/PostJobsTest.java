/*
 * Drives the post endpoints through MockMvc. It creates posts with optional file uploads as
 * multipart requests, lists them by user and by skill, reads them, and downloads a stored file by
 * the URI the post reports. It also deletes posts and toggles one visitor's reaction. All posts
 * belong to one fixed user id and firstPostId takes the newest, so the order of creation decides
 * which post a test acts on.
 */
package com.obbelix.plateform;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

class PostJobsTest extends IntegrationTest {

    private static final String POSTS = "/api/obbelix/postes";

    private ResultActions createPost(String title, String type, MockMultipartFile... files) throws Exception {
        // Every post is created for user u1 with a fixed description and category. Files are
        // attached under each one's own part name, and the unchecked result is returned for the
        // caller to assert.
        MockMultipartHttpServletRequestBuilder request = multipart(POSTS + "/create-post");
        for (MockMultipartFile file : files) {
            request.file(file);
        }
        return mvc.perform(request.param("userId", "u1").param("title", title).param("desc", "d")
                .param("category", "c").param("type", type));
    }

    private String firstPostId() throws Exception {
        // Reads the first entry of u1's listing, which the listing test shows is the most recently
        // created post.
        return JsonPath.read(mvc.perform(get(POSTS + "/all/by-user").param("userId", "u1"))
                .andReturn().getResponse().getContentAsString(), "$.content[0].id");
    }

    @Test
    void aPostedFileIsDownloadedBackByItsUri() throws Exception {
        MockMultipartFile video = new MockMultipartFile("files", "clip.mp4", "video/mp4", new byte[] {0, 1, 2, 3});
        // Two files under the files part; their order is kept, as the fileType check expects png
        // before mp4.
        createPost("Spring", "entreprise", png("files"), video).andExpect(status().isCreated());

        // The lowercase type parameter comes back in upper case.
        String post = mvc.perform(get(POSTS + "/get-one-by-id").param("postId", firstPostId()))
                .andExpect(jsonPath("$.type").value("ENTREPRISE"))
                .andExpect(jsonPath("$.files[*].fileType", contains("image/png", "video/mp4")))
                .andReturn().getResponse().getContentAsString();

        // The download, addressed by the first file's reported URI, must return its original name,
        // content type and exact bytes.
        mvc.perform(get(POSTS + "/get-post-file").param("fileDownloadUriReport", JsonPath.<String>read(post, "$.files[0].fileDownloadUri")))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment; filename=\"photo.png\""))
                .andExpect(content().contentType("image/png"))
                .andExpect(content().bytes(PNG));
    }

    @Test
    void postsAreListedByUserAndTitleReadAndDeleted() throws Exception {
        createPost("JAVA", "talent").andExpect(status().isCreated());
        createPost("Go", "talent").andExpect(status().isCreated());

        // Newest first: Go was created second.
        mvc.perform(get(POSTS + "/all/by-user").param("userId", "u1"))
                .andExpect(jsonPath("$.content[*].title", contains("Go", "JAVA")));
        // The skill search matches titles regardless of case, so java finds JAVA but not Go.
        mvc.perform(get(POSTS + "/all/by-skill").param("skill", "java"))
                .andExpect(jsonPath("$.content[*].title", contains("JAVA")));

        // This is Go, the newest post; after deletion, reading it must answer 404.
        String id = firstPostId();
        mvc.perform(delete(POSTS + "/delete-one-by-id").param("postId", id)).andExpect(status().isOk());
        mvc.perform(get(POSTS + "/get-one-by-id").param("postId", id)).andExpect(status().isNotFound());
    }

    @Test
    void createRefusesTooManyTooLargeOrWrongFilesAndUnknownTypes() throws Exception {
        // Eleven valid photos, so only their number can cause the expected 417.
        MockMultipartFile[] eleven = new MockMultipartFile[11];
        for (int i = 0; i < eleven.length; i++) {
            eleven[i] = png("files");
        }
        createPost("t", "talent", eleven).andExpect(status().isExpectationFailed());
        // One byte over 10 MiB (10 × 1024 × 1024 + 1 = 10485761 bytes) is refused. So is a file
        // declared as GIF, even though its bytes are the PNG ones.
        createPost("t", "talent", new MockMultipartFile("files", "big.png", "image/png", new byte[10 * 1024 * 1024 + 1]))
                .andExpect(status().isExpectationFailed());
        createPost("t", "talent", new MockMultipartFile("files", "a.gif", "image/gif", PNG))
                .andExpect(status().isExpectationFailed());
        // An unknown type answers 400 with a message rather than 417.
        createPost("t", "other").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.messages[0]").value("TYPE NOT DEFINED !"));
        // None of the refused requests may leave a post behind.
        assertThat(mongoTemplate.getCollection("posts").countDocuments()).isZero();
    }

    @Test
    void aVisitorReactsOnceAndUnreactsOnce() throws Exception {
        // Creates a talent profile for u2, whose id the reaction calls pass as profileId; the
        // answer is not checked.
        mvc.perform(multipart("/api/obbelix/profiles/individuals/create-profile-perso").file(png("file"))
                .param("userId", "u2").param("nom", "ab").param("prenom", "cd").param("mainSkill", "Java")
                .param("timezone", "GMT"));
        String profileId = JsonPath.read(mvc.perform(get("/api/obbelix/profiles/individuals/get-one/by-user")
                .param("userId", "u2")).andReturn().getResponse().getContentAsString(), "$.id");
        createPost("JAVA", "talent");
        String postId = firstPostId();

        // A visitor may react only once: the repeat answers 400, and idreacts lists v1 a single
        // time.
        mvc.perform(put(POSTS + "/Augmente-nombre-reacts").param("profileId", profileId).param("idVisiteur", "v1")
                .param("postId", postId)).andExpect(status().isOk());
        mvc.perform(put(POSTS + "/Augmente-nombre-reacts").param("profileId", profileId).param("idVisiteur", "v1")
                .param("postId", postId)).andExpect(status().isBadRequest());
        mvc.perform(get(POSTS + "/get-one-by-id").param("postId", postId)).andExpect(jsonPath("$.idreacts", contains("v1")));

        // Removal also works once; a second removal by the same visitor answers 400 and leaves the
        // list empty.
        mvc.perform(put(POSTS + "/Diminue-nombre-reacts").param("profileId", profileId).param("idVisiteur", "v1")
                .param("postId", postId)).andExpect(status().isOk());
        mvc.perform(put(POSTS + "/Diminue-nombre-reacts").param("profileId", profileId).param("idVisiteur", "v1")
                .param("postId", postId)).andExpect(status().isBadRequest());
        mvc.perform(get(POSTS + "/get-one-by-id").param("postId", postId)).andExpect(jsonPath("$.idreacts").isEmpty());
    }
}
