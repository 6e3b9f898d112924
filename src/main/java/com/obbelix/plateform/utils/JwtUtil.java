/*
 * Issues and reads HMAC-signed JWTs. generateJwtToken puts the signed-in username in the subject
 * with an expiry jwtExpirationMs after issue. getUserNameFromJwtToken verifies a token against the
 * same key and returns that subject.
 */
package com.obbelix.plateform.utils;

import com.obbelix.plateform.services.impl.UserDetailsImpl;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Component
public class JwtUtil {

    /**
     * Base64 HMAC-SHA key of at least 256 bits.
     */
    @Value("${obbelix.app.jwtSecret}")
    private String jwtSecret;

    @Value("${obbelix.app.jwtExpirationMs}")
    private long jwtExpirationMs;

    public String generateJwtToken(Authentication authentication) {
        // The principal must be a UserDetailsImpl, as built by UserDetailsServiceImpl; any other
        // type throws ClassCastException.
        UserDetailsImpl userPrincipal = (UserDetailsImpl) authentication.getPrincipal();
        Date now = new Date();
        return Jwts.builder()
                .subject(userPrincipal.getUsername())
                .issuedAt(now)
                .expiration(new Date(now.getTime() + jwtExpirationMs))
                .signWith(key())
                .compact();
    }

    /**
     * Checks the signature and the expiry; a bad token throws a JwtException or an
     * IllegalArgumentException.
     */
    public String getUserNameFromJwtToken(String token) {
        return Jwts.parser().verifyWith(key()).build()
                .parseSignedClaims(token).getPayload().getSubject();
    }

    private SecretKey key() {
        // The key is rebuilt from the Base64 setting on every call. Signing and verifying share
        // it, so changing jwtSecret makes every token already issued fail verification.
        return Keys.hmacShaKeyFor(Decoders.BASE64.decode(jwtSecret));
    }
}
