/*
 * Presence state with two values, used by ChatResponse.
 */
package com.obbelix.plateform.enums;

public enum  Status {
    ONLINE,
    OFFLINE
}
