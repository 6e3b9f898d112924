/*
 * Describes the API for the OpenAPI documentation: it declares an HTTP bearer security scheme with
 * JWT format and publishes an OpenAPI bean carrying title, version, description and license.
 */
package com.obbelix.plateform.config;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.info.License;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@OpenAPIDefinition
@Configuration
@SecurityScheme(
    name = "Bearer Authentication",
    type = SecuritySchemeType.HTTP,
    bearerFormat = "JWT",
    scheme = "bearer"
  )
public class OpenApiConfig {
  @Bean
  OpenAPI baseOpenAPI(){

    return new OpenAPI()
      .info(
        new Info()
          .title("JAVA-TEAM APIs.")
          .version("UML 1.1 PRE-ALPHA")
          .description("#Doc : \n ## :? \n - DESCRIPTION DEV1\n - DESCRIPTION DEV2 \n - DESCRIPTION DEV3 ")
          .license(
            new License()
              .name("EXAMPLE GROUP")
              .url("https://company.example/")
          )
      );
  }

}
