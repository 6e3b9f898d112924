/*
 * Names of the roles that application startup inserts when missing.
 */
package com.obbelix.plateform.enums;

public enum  ERole {
    ROLE_ENTREPRISE,
    ROLE_TALENT,
    ROLE_EDITOR,
    ROLE_RECRUTER
}
