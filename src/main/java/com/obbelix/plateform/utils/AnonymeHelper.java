/*
 * Builds a pseudonym for a personal profile from its name initials, main skill and a shared
 * counter, then stores it on the profile.
 */
package com.obbelix.plateform.utils;

import com.obbelix.plateform.models.PersonalProfil;

import java.util.concurrent.atomic.AtomicLong;

public class AnonymeHelper {
    private AnonymeHelper() {}

    /**
     * Shared by every call and kept only in memory; starts at zero, so the first pseudonym ends in
     * 1.
     */
    private static final AtomicLong counter = new AtomicLong();

    public static void setAnonyme(PersonalProfil profile) {
        String anonyme = generateAnonyme(profile.getNom(),
                profile.getPrenom(),
                profile.getMainSkill());
        profile.setAnonyme(anonyme);
    }

    private static String generateAnonyme(String nom, String prenom, String skill) {
        // Needs non-null, non-empty nom and prenom; nom "abc", prenom "xyz", skill "Java" on the
        // first call gives "AX-Java-1".
        String initials = (nom.substring(0, 1) + prenom.substring(0, 1)).toUpperCase();
        long uniqueNumber = counter.incrementAndGet();
        return initials + "-" + skill + "-" + uniqueNumber;
    }


}
