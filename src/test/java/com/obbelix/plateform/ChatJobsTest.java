/*
 * Exercises chats end to end, through the REST endpoints and through STOMP over the /ws WebSocket
 * endpoint. Each test signs real users up through the base class and gives the talent a profile so
 * an anonymised name exists. It then marks the company offline so that its status and the
 * notification mail can be checked. The REST test covers one chat per user pair, refusal of a
 * company-to-company chat and seen flags. The STOMP test sends frames from live sessions, reads
 * broadcasts from blocking queues, polls the store until asynchronous handlers have written, and
 * inspects the mails.
 */
package com.obbelix.plateform;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.obbelix.plateform.models.Chat;
import com.obbelix.plateform.models.Message;
import com.obbelix.plateform.repositories.ChatRepository;
import com.obbelix.plateform.services.interfaces.ChatService;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.messaging.converter.SimpleMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

class ChatJobsTest extends IntegrationTest {

    @LocalServerPort
    private int port;

    @Autowired
    private ChatRepository chatRepository;

    @Autowired
    private ChatService chatService;

    private String createChat(String firstUserId, String secondUserId) throws Exception {
        // Posts the pair and returns the chatId field of the JSON answer; anything but a 200 fails
        // the test.
        return JsonPath.read(mvc.perform(post("/api/chats/createChat").contentType(MediaType.APPLICATION_JSON)
                        .content(json("firstUserId", firstUserId, "secondUserId", secondUserId)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), "$.chatId");
    }

    private void disconnect(String userId) throws Exception {
        // The answer is not checked, so only the later status and mail assertions show whether the
        // user was really marked disconnected.
        mvc.perform(post("/api/auth/disconnectUser").contentType(MediaType.APPLICATION_JSON).content(json("userId", userId)));
    }

    private void talentProfile(String userId) throws Exception {
        // Gives the user a talent profile with the shared photo so it has an anonyme to show in
        // chats; the answer is not checked.
        mvc.perform(multipart("/api/obbelix/profiles/individuals/create-profile-perso").file(png("file"))
                .param("userId", userId).param("nom", "tom").param("prenom", "jones").param("mainSkill", "Go")
                .param("timezone", "GMT"));
    }

    private static Message message(String chatId, String senderId, String reciverId, String text) {
        // Builds an unsaved Message; only the chat, sender, receiver and text are set.
        Message message = new Message();
        message.setChatId(chatId);
        message.setSenderId(senderId);
        message.setReciverId(reciverId);
        message.setReplymessage(text);
        return message;
    }

    @Test
    void chatsAreCreatedOncePerPairAndReadOverRest() throws Throwable {
        // With an empty store, the list endpoint answers an error body instead of an empty array.
        mvc.perform(get("/api/chats/get/all")).andExpect(jsonPath("$.messages[0]").value("List of chats not found  "));
        String talent = activeUser("tom", "talent");
        String company = activeUser("corp", "entreprise");
        String otherCompany = activeUser("acme", "entreprise");
        String otherTalent = activeUser("tim", "talent");
        talentProfile(talent);
        // Only the company is marked offline; the talent is expected to show ONLINE after its
        // sign-in, which the fstatus and sstatus checks below rely on.
        disconnect(company);

        String chatId = createChat(talent, company);
        // Creating the same pair in reverse order must return the existing chat's id, not a second
        // chat.
        assertThat(createChat(company, talent)).isEqualTo(chatId);
        // A chat between two company accounts is refused with 400.
        mvc.perform(post("/api/chats/createChat").contentType(MediaType.APPLICATION_JSON)
                        .content(json("firstUserId", company, "secondUserId", otherCompany)))
                .andExpect(status().isBadRequest());
        String laterChat = createChat(talent, otherTalent);
        // Adds the message through the service directly, bypassing REST and STOMP, so the
        // seen-flag checks below have a message to act on.
        chatService.addMessage(message(chatId, talent, company, "hello"), chatId);

        // Both chats are expected, in the order they were created.
        mvc.perform(get("/api/chats/get/all")).andExpect(jsonPath("$[*].chatId", contains(chatId, laterChat)));
        // The first side's anonyme must equal the talent profile's own anonyme, while the company,
        // which has no profile, shows NOT FOUND.
        mvc.perform(get("/api/chats/get/" + chatId))
                .andExpect(jsonPath("$.fannonyme").value(JsonPath.<String>read(mvc.perform(
                        get("/api/obbelix/profiles/individuals/get-one/by-user").param("userId", talent))
                        .andReturn().getResponse().getContentAsString(), "$.anonyme")))
                .andExpect(jsonPath("$.sannonyme").value("NOT FOUND"))
                .andExpect(jsonPath("$.fstatus").value("ONLINE"))
                .andExpect(jsonPath("$.sstatus").value("OFFLINE"));
        mvc.perform(get("/api/chats/get/unknown")).andExpect(jsonPath("$.messages[0]").value("Chat Not Found "));
        mvc.perform(get("/api/chats/get/userId/" + talent))
                .andExpect(jsonPath("$[*].chat.chatId", contains(chatId, laterChat)));

        // Marking as the talent, the sender, leaves the message unseen; only marking as its
        // receiver, the company, flips it, as the next lines check.
        mvc.perform(post("/api/chats/markMessagesAsSeen/" + chatId + "/" + talent)).andExpect(status().isOk());
        assertThat(chatRepository.findById(chatId).orElseThrow().getMessageList().get(0).getSeen()).isFalse();
        mvc.perform(post("/api/chats/markMessagesAsSeen/" + chatId + "/" + company)).andExpect(status().isOk());
        assertThat(chatRepository.findById(chatId).orElseThrow().getMessageList().get(0).getSeen()).isTrue();
    }

    private static BlockingQueue<String> subscribe(StompSession session, String destination) {
        // Collects each frame body as UTF-8 text in arrival order; the queue is filled on the
        // STOMP client's thread, so callers read it with a timed poll.
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        session.subscribe(destination, new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                // Raw bytes let the handler decode the body itself as text.
                return byte[].class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                frames.add(new String((byte[]) payload, StandardCharsets.UTF_8));
            }
        });
        return frames;
    }

    private static void send(StompSession session, String destination, Object payload) throws Exception {
        // Serialises the payload to JSON bytes with a fresh ObjectMapper and sends it as
        // application/json; an empty string payload becomes the two bytes of a JSON empty string.
        StompHeaders headers = new StompHeaders();
        headers.setDestination(destination);
        headers.setContentType(MimeTypeUtils.APPLICATION_JSON);
        session.send(headers, new ObjectMapper().writeValueAsBytes(payload));
    }

    /** Waits up to five seconds for the stored chat to meet the condition (STOMP frames are handled asynchronously). */
    private void awaitChat(String chatId, Predicate<Chat> condition) throws Exception {
        // At most 50 checks, 100 ms apart; when the condition never holds it returns without
        // failing, so the caller's next assertion reports it, and a missing chat throws at once
        // from orElseThrow.
        for (int i = 0; i < 50 && !condition.test(chatRepository.findById(chatId).orElseThrow()); i++) {
            Thread.sleep(100);
        }
    }

    /** A STOMP session signed in with the user's token. */
    private StompSession connect(String username) throws Exception {
        // Uses a fresh client per session. The token from a password sign-in goes into the STOMP
        // CONNECT headers, while the WebSocket handshake headers stay empty. The connection must
        // be established within five seconds.
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        client.setMessageConverter(new SimpleMessageConverter());
        StompHeaders connectHeaders = new StompHeaders();
        connectHeaders.add("Authorization", "Bearer " + tokenOf(username));
        return client.connectAsync("ws://localhost:" + port + "/ws", new WebSocketHttpHeaders(), connectHeaders,
                new StompSessionHandlerAdapter() {
                }).get(5, TimeUnit.SECONDS);
    }

    @Test
    void messagesOverStompAreDeliveredStoredMailedWhenOfflineAndMarkedSeen() throws Exception {
        String talent = activeUser("tom", "talent");
        String company = activeUser("corp", "entreprise");
        talentProfile(talent);
        StompSession session = connect("tom");
        StompSession companySession = connect("corp");
        // The company's session is opened first and the company is then marked offline, so the
        // talent's first message is expected to be mailed to it.
        disconnect(company);

        // All three subscriptions use the talent's session, so that session also receives what is
        // broadcast on the company's topic.
        BlockingQueue<String> newChats = subscribe(session, "/topic/newChat/");
        BlockingQueue<String> toCompany = subscribe(session, "/topic/chats/" + company);
        BlockingQueue<String> toTalent = subscribe(session, "/topic/chats/" + talent);
        // Gives the server time to register the subscriptions; frames sent before that would not
        // reach the queues.
        Thread.sleep(500);

        send(session, "/app/createChat", new Chat(null, company, talent, null, null));
        // The new-chat topic is expected to carry the created chat's id as its whole body.
        String chatId = newChats.poll(5, TimeUnit.SECONDS);
        assertThat(chatRepository.findById(chatId)).isPresent();
        // Sent from the talent's session to the company's destination; the final check expects
        // only two stored messages, so this one must not be stored.
        send(session, "/app/addMessage/" + company, message(chatId, company, talent, "forged"));

        send(session, "/app/addMessage/" + talent, message(chatId, talent, company, "hello"));
        String delivered = toCompany.poll(5, TimeUnit.SECONDS);
        String senderAnonyme = JsonPath.read(delivered, "$.senderannonyme");
        assertThat(senderAnonyme).matches("TJ-Go-\\d+");
        assertThat(toTalent.poll(5, TimeUnit.SECONDS)).isEqualTo(delivered);
        // Three mails in total: one sign-up mail each for the talent and the company, which
        // verify() read, plus the notification. The company's second mail is therefore the
        // notification, and it names the sender by its anonyme.
        assertThat(MAIL.waitForIncomingEmail(5000, 3)).isTrue();
        assertThat(mailsTo("corp@mail.test")[1]).startsWith("Notification de nouveau message").contains("Expéditeur : " + senderAnonyme);

        // The company answers from its own session; the talent is online, so no mail is expected
        // and the talent's inbox keeps just its sign-up mail.
        send(companySession, "/app/addMessage/" + company, message(chatId, company, talent, "back"));
        assertThat(toTalent.poll(5, TimeUnit.SECONDS)).contains("back");
        // Waits until both messages are stored before marking seen, so the mark is applied to
        // both.
        awaitChat(chatId, chat -> chat.getMessageList().size() == 2);
        // Marks seen as the company: only hello, which the company received, is expected to flip,
        // while back, which the company sent, stays unseen.
        send(session, "/app/markMessagesAsSeen/" + chatId + "/" + company, "");
        awaitChat(chatId, chat -> chat.getMessageList().get(0).getSeen());
        session.disconnect();
        companySession.disconnect();

        assertThat(chatRepository.findById(chatId).orElseThrow().getMessageList())
                .extracting(Message::getReplymessage, Message::getSeen)
                .containsExactly(tuple("hello", true), tuple("back", false));
        assertThat(mailsTo("tom@mail.test")).hasSize(1);
    }
}
