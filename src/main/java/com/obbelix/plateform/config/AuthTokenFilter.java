/*
 * Turns a bearer token into a Spring Security sign-in. On each HTTP request the filter reads the
 * Authorization header and passes it to authentication(String). That method checks the token with
 * JwtUtil, loads the user through the UserDetailsService, and builds a token that carries the
 * user's authorities. Any failure gives null, so the request goes on with no principal and is
 * never rejected here.
 */
package com.obbelix.plateform.config;

import com.obbelix.plateform.utils.JwtUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Signs in the request whose "Authorization: Bearer" token is valid; any other request goes on
 * unauthenticated.
 */
public class AuthTokenFilter extends OncePerRequestFilter {

    private static final Logger log = LogManager.getLogger(AuthTokenFilter.class);

    private final JwtUtil jwtUtil;
    private final UserDetailsService userDetailsService;

    public AuthTokenFilter(JwtUtil jwtUtil, UserDetailsService userDetailsService) {
        this.jwtUtil = jwtUtil;
        this.userDetailsService = userDetailsService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        UsernamePasswordAuthenticationToken authentication = authentication(request.getHeader("Authorization"));
        if (authentication != null) {
            // The details hold the caller's remote address and session id, taken from the request,
            // and are added only when a user was found.
            authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
            // Putting the token in the context is what lets later @PreAuthorize checks pass.
            // Without it, protected endpoints answer 403, as the tests show for a missing or
            // unparsable token.
            SecurityContextHolder.getContext().setAuthentication(authentication);
        }
        // The chain always continues, even after a bad token, so denial is left to method
        // security.
        filterChain.doFilter(request, response);
    }

    /**
     * The signed-in user of an "Authorization" header value, or null when it holds no valid bearer
     * token. WebSocketConfig uses it for STOMP CONNECT frames.
     */
    UsernamePasswordAuthenticationToken authentication(String header) {
        // "Bearer " is seven characters, which is why substring(7) follows. A "Basic ..." header
        // or a lowercase "bearer " gives null.
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        try {
            String username = jwtUtil.getUserNameFromJwtToken(header.substring(7));
            UserDetails userDetails = userDetailsService.loadUserByUsername(username);
            return new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
        } catch (Exception e) {
            log.info("Cannot set user authentication: {}", e.getMessage());
            return null;
        }
    }
}
