/*
 * Boots the full application on a random port with MockMvc and points the MongoDB and mail
 * settings at servers held in static fields. Before each test it clears the store and the
 * mailboxes. Its helpers chain sign-up, verification with the mailed code, and sign-in, so tests
 * get real user ids and bearer tokens. It also provides small JSON and upload builders.
 */
package com.obbelix.plateform;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jayway.jsonpath.JsonPath;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import jakarta.mail.internet.MimeMessage;

import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Runs the whole application against an in-process MongoDB (mongo-java-server) and SMTP server
 * (GreenMail), both shared by every test class; each test starts from an empty store but for the
 * seeded roles.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class IntegrationTest {

    /**
     * Bound when the class loads, before the Spring context is created, so the port is known when
     * the property source below is read.
     */
    static final MongoServer MONGO = new MongoServer(new MemoryBackend());
    static final InetSocketAddress MONGO_ADDRESS = MONGO.bind();
    /**
     * The SMTP port is chosen at start, which is why it is also handed to Spring dynamically.
     */
    static final GreenMail MAIL = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    static {
        MAIL.start();
    }

    /**
     * Fixed upload content; tests compare stored and downloaded files against these exact bytes.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) {
        // Overrides the connection settings with the ports chosen at run time; the suppliers are
        // read when the context starts.
        registry.add("spring.data.mongodb.uri",
                () -> "mongodb://127.0.0.1:" + MONGO_ADDRESS.getPort() + "/test");
        registry.add("spring.mail.port", () -> MAIL.getSmtp().getPort());
    }

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected MongoTemplate mongoTemplate;

    @BeforeEach
    void emptyStore() throws Exception {
        // Drops every collection except roles, which are seeded at start-up and are not re-created
        // for each test.
        mongoTemplate.getCollectionNames().stream().filter(name -> !name.equals("roles"))
                .forEach(mongoTemplate::dropCollection);
        // Mailboxes are emptied too, so indexes such as mailsTo(...)[1] count only this test's
        // mails.
        MAIL.purgeEmailFromAllMailboxes();
    }

    /** The decoded bodies of the mails received for this address, oldest first. */
    protected static String[] mailsTo(String email) throws Exception {
        MimeMessage[] messages = MAIL.getReceivedMessagesForDomain(email);
        String[] bodies = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            // Each entry is the subject, a newline, then the content, so tests can match either
            // part in one string.
            bodies[i] = messages[i].getSubject() + "\n" + messages[i].getContent();
        }
        return bodies;
    }

    protected static String lastMatch(String regex, String[] mails) {
        // Only the newest mail is searched, and only its first match is used; an empty array makes
        // the index -1 and throws.
        Matcher matcher = Pattern.compile(regex).matcher(mails[mails.length - 1]);
        // Returns the last capturing group, or the whole match when the pattern has none
        // (groupCount is 0); null when nothing matches.
        return matcher.find() ? matcher.group(matcher.groupCount()) : null;
    }

    protected static String lastCode(String email) throws Exception {
        // Picks a lowercase UUID-form code from the newest mail sent to the address.
        return lastMatch("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", mailsTo(email));
    }

    protected String signUp(String username, String role) throws Exception {
        // Every account gets the same password, secret1, and an address made from the username
        // plus the fixed test domain, so later helpers can derive both.
        mvc.perform(post("/api/auth/signup").contentType(MediaType.APPLICATION_JSON)
                .content(json("username", username, "email", username + "@mail.test", "password", "secret1", "role", role)))
                .andExpect(status().isCreated());
        return username + "@mail.test";
    }

    protected void verify(String email) throws Exception {
        // Must follow signUp directly: the code is read from the newest mail to the address, so
        // any mail arriving in between would be searched instead.
        mvc.perform(put("/api/auth/verifCompte").contentType(MediaType.APPLICATION_JSON)
                .content(json("email", email, "codeVerifMail", lastCode(email))))
                .andExpect(status().isAccepted());
    }

    /** The JSON answer of a successful sign-in. */
    protected String signIn(String username, String password) throws Exception {
        return mvc.perform(post("/api/auth/signin").contentType(MediaType.APPLICATION_JSON)
                .content(json("username", username, "password", password)))
                .andExpect(status().isAccepted()).andReturn().getResponse().getContentAsString();
    }

    protected String tokenOf(String username) throws Exception {
        // Relies on the shared password that signUp sets.
        return JsonPath.read(signIn(username, "secret1"), "$.token");
    }

    /** Signs a new user up, verifies and signs it in; returns its id. */
    protected String activeUser(String username, String role) throws Exception {
        // Sign-up, then code verification, then sign-in; the returned id comes from the sign-in
        // answer.
        verify(signUp(username, role));
        return JsonPath.read(signIn(username, "secret1"), "$.id");
    }

    protected static MockMultipartFile png(String part) {
        // Every photo is named photo.png and holds the PNG bytes; part is the multipart field name
        // the endpoint reads.
        return new MockMultipartFile(part, "photo.png", "image/png", PNG);
    }

    protected static String json(String... keyValues) {
        // Builds a flat JSON object from alternating keys and values, all as strings:
        // json("a","1","b","2") gives {"a":"1","b":"2"}. Text is inserted as it is, so it must not
        // need escaping, and an odd count throws when the missing value is read.
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"")
                    .append(keyValues[i + 1]).append('"');
        }
        return json.append('}').toString();
    }
}
