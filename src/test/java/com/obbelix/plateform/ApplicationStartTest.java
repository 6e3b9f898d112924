/*
 * Checks start-up behaviour on the running application. Calling its run method again after the
 * context has started must leave exactly one stored role per ERole value, and the OpenAPI
 * description and Swagger UI page must be served.
 */
package com.obbelix.plateform;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obbelix.plateform.enums.ERole;
import com.obbelix.plateform.models.Role;
import com.obbelix.plateform.repositories.RoleRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApplicationStartTest extends IntegrationTest {

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private PlateformApplication application;

    @Test
    void startSeedsEachRoleOnceAndServesTheApiDocs() throws Exception {
        // Runs the start-up logic a second time, so the role assertion below proves that seeding
        // adds no duplicates.
        application.run();

        assertThat(roleRepository.findAll()).extracting(Role::getName)
                .containsExactlyInAnyOrder(ERole.values());
        // The generated API description must carry the configured title and a bearer security
        // scheme.
        mvc.perform(get("/v3/api-docs")).andExpect(status().isOk())
                .andExpect(jsonPath("$.info.title").value("JAVA-TEAM APIs."))
                .andExpect(jsonPath("$.components.securitySchemes['Bearer Authentication'].scheme").value("bearer"));
        mvc.perform(get("/swagger-ui/index.html")).andExpect(status().isOk());
    }
}
