/*
 * Sends HTML mail through the injected JavaMailSender; callers supply the recipient, the subject
 * and the markup.
 */
package com.obbelix.plateform.services.impl;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EmailSenderService {

    private final JavaMailSender mailSender;

    public EmailSenderService(JavaMailSender mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * Sends the body as HTML; the sender address is the mail.from setting.
     */
    public void sendEmail(String to, String subject, String body) throws MessagingException {
        MimeMessage message = mailSender.createMimeMessage();
        // Without the multipart flag this is a single part encoded as UTF-8, so accented subjects
        // and bodies arrive intact.
        MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
        helper.setTo(to);
        helper.setSubject(subject);
        // The true flag marks the body as HTML rather than plain text.
        helper.setText(body, true);
        mailSender.send(message);
    }
}
