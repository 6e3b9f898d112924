/*
 * Stand-ins for the outside servers the application talks to, for running it on a machine that
 * has neither: an in-memory MongoDB (mongo-java-server, memory backend) on 127.0.0.1:27017 and an
 * SMTP server (GreenMail) on 127.0.0.1:3025. Every mail GreenMail receives is printed (to, subject,
 * body), so that a user can read a verification code or a reset link. Data lives only as long as
 * this process.
 */

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.HashSet;
import java.util.Set;

public class StubServers {

    public static void main(String[] args) throws Exception {
        int mongoPort = 27017;
        int smtpPort = 3025;

        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("127.0.0.1", mongoPort);
        GreenMail greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            greenMail.stop();
            mongo.shutdownNow();
        }));
        System.out.println("MongoDB stand-in on 127.0.0.1:" + mongoPort + ", SMTP stand-in on 127.0.0.1:" + smtpPort);

        Set<String> printed = new HashSet<>();
        while (true) {
            if (!greenMail.waitForIncomingEmail(1000, printed.size() + 1)) {
                continue;
            }
            // Received messages come grouped by mailbox, not in arrival order.
            for (MimeMessage message : greenMail.getReceivedMessages()) {
                if (printed.add(message.getMessageID())) {
                    System.out.println("=== MAIL to " + InternetAddress.toString(message.getAllRecipients()) + " | " + message.getSubject());
                    System.out.println(message.getContent());
                    System.out.println("=== END OF MAIL");
                }
            }
        }
    }
}
