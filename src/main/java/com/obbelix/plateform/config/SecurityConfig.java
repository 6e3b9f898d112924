/*
 * Wires Spring Security for a token API. CSRF is off, CORS uses its defaults, and no HTTP session
 * is created, so each request must bring its token again. An AuthTokenFilter is placed ahead of
 * the username/password filter so the principal is set before anything else runs.
 * @EnableMethodSecurity turns on the annotation checks, and the encoder and manager beans serve
 * password sign-in.
 */
package com.obbelix.plateform.config;

import com.obbelix.plateform.services.impl.UserDetailsServiceImpl;
import com.obbelix.plateform.utils.JwtUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Every URL is open; the bearer token and the controllers' @PreAuthorize do the guarding.
 */
@Configuration
@EnableMethodSecurity
public class SecurityConfig {

    @Bean
    PasswordEncoder passwordEncoder() {
        // BCrypt salts each hash itself, so stored passwords only match if this same encoder
        // produced them.
        return new BCryptPasswordEncoder();
    }

    @Bean
    AuthenticationManager authenticationManager(AuthenticationConfiguration configuration) throws Exception {
        // Exposes the manager Spring Boot assembles from the UserDetailsService and
        // PasswordEncoder beans, so sign-in code can call authenticate.
        return configuration.getAuthenticationManager();
    }

    @Bean
    SecurityFilterChain filterChain(HttpSecurity http, JwtUtil jwtUtil, UserDetailsServiceImpl userDetailsService)
            throws Exception {
        http.csrf(csrf -> csrf.disable())
                .cors(Customizer.withDefaults())
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(auth -> auth.anyRequest().permitAll())
                .addFilterBefore(new AuthTokenFilter(jwtUtil, userDetailsService),
                        UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }
}
