/*
 * Deletes, once a day, every user whose deleteTime is earlier than the moment the job starts, then
 * emails each deleted user a fixed French notice that the account was removed. The users are read
 * into a list once, and each one is deleted by id before its email is sent to the address still
 * held in the loaded User object.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.User;
import com.obbelix.plateform.repositories.UserRepository;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service

public class UserDeletionScheduler {

    private final UserRepository userRepository;
    private final EmailSenderService emailSenderService;

    public UserDeletionScheduler(UserRepository userRepository,EmailSenderService emailSenderService) {
        this.userRepository = userRepository;
        this.emailSenderService=emailSenderService;
    }

    /**
     * Spring's six-field cron starts with seconds, so 0 0 0 * * * fires at 00:00:00 each day in
     * the server's default time zone.
     */
    @Scheduled(cron = "0 0 0 * * *") // Run every day at midnight
    public void deleteUsersScheduled() throws Exception {
       // LocalDateTime has no zone, so the cut-off is the server's local clock compared with the
       // stored deleteTime values.
       LocalDateTime  currentTime= LocalDateTime.now(); // Current timestamp

         // Strictly before: a user whose deleteTime equals the cut-off is left for the next run.
         List<User> usersToDelete = userRepository.findByDeleteTimeBefore(currentTime);
        System.out.println(usersToDelete);
        for (User user : usersToDelete) {
            // Delete the user, then notify them by email

            String userId= user.getId();
            // Deletion comes before the email, so if sendEmail throws, this user is already gone,
            // the loop stops, and the remaining users wait for the next run.
            userRepository.deleteById(userId);
           System.out.println("deleted");
            // Subject and body are the same for every user; nothing user-specific is inserted into
            // them.
            String SUBJECT = "Suppression de Compte ";
            String HTML_BODY =
                    "<html><head><style>"
                            + "/* Add your CSS styles here */"
                            + ".container { max-width: 800px; margin: 0 auto; padding: 20px; font-family: Arial, sans-serif; }"
                            + ".header, .footer { background-color: #6495ED; text-align: center; padding: 20px; border-radius: 5px; }"
                            + ".logo { max-width: 200px; }"
                            + ".content { background-color: #f9f9f9; padding: 20px; border-radius: 5px; }"
                            + ".footer-links a { margin-right: 20px; text-decoration: none; color :white}"
                            + ".button-container { text-align: center; }"
                            + "p { color: #061943;font-size: 16px; line-height: 1.6; margin-bottom: 10px; }"
                            + "h2 { color: white; }"
                            + "</style></head><body>"
                            + "<div class='container'>"
                            + "<div class='header'>"
                            + "<h2>Obbelix Plateforme</h2>"
                            + "</div>"
                            + "<div class='content'>"
                            + "<p> Cher Utilisateur, </p>"
                            + "<p> Nous vous informons que votre accès à la plateforme a été révoqué et que votre compte a été supprimé  </p>"

                            + "</div>"
                            + "<div class='footer'>"
                            + "<div class='footer-links'>"
                            + "<a href='YOUR_WEBSITE_URL'>Site Web  </a>"
                            + "<a href='YOUR_TWITTER_URL'>Twitter</a>"
                            + "<a href='YOUR_FACEBOOK_URL'>Facebook</a>"
                            + "</div>"
                            + "</div>"
                            + "</div>"
                            + "</body></html>";

            // The address comes from the in-memory User, which can still be read after its stored
            // document has been deleted.
            emailSenderService.sendEmail(user.getEmail(), SUBJECT, HTML_BODY);

        }

       }
}
