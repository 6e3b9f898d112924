/*
 * Serves chat endpoints under api/chats for creating a chat, listing all chats, fetching one chat
 * or all chats of a user, and marking a chat's messages as seen. Chat lookups are enriched into
 * ChatResponse objects that carry both participants' anonymous names from ChatService and their
 * Status from UserRepository. Creation and mark-as-seen also push a message through
 * SimpMessagingTemplate so subscribed clients are notified. Not-found cases are answered with 200
 * and a ResponseMessage body, so clients must read the body rather than the status code to detect
 * failure.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ChatResponse;
import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.exceptions.ChatNotFoundException;
import com.obbelix.plateform.exceptions.NoChatExistsInTheRepository;
import com.obbelix.plateform.models.Chat;
import com.obbelix.plateform.models.Message;
import com.obbelix.plateform.repositories.UserRepository;
import com.obbelix.plateform.services.interfaces.ChatService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Controller
@CrossOrigin(origins = "*")
@Tag(name = "Chats APIs")
@RestController
@RequestMapping("api/chats")
public class ChatController {

    private ChatService chatService;

    private UserRepository userRepository;


    /**
     * This field is injected by Spring rather than through the constructor, unlike chatService and
     * userRepository; createChat and markMessagesAsSeen publish through it.
     */
    @Autowired
    private SimpMessagingTemplate messagingTemplate;

    ChatController(ChatService chatService, UserRepository userRepository) {
        this.chatService = chatService;
        this.userRepository = userRepository;
    }


    @Operation(summary = "createChat", description = "createChat")
    @PostMapping("/createChat")
    public ResponseEntity<?> createChat(@RequestBody Chat chat) throws Exception {
        try {
            // The service returns the new chat's id as a String. That id is both broadcast on
            // /topic/newChat/ and returned to the caller as {"chatId": id}.
            String createdChat = chatService.addChat(chat);

            // Envoyer la notification aux clients via WebSocket
            messagingTemplate.convertAndSend("/topic/newChat/", createdChat);

            return ResponseEntity.ok().body(Collections.singletonMap("chatId", createdChat));
        } catch (Exception e) {
            // Every exception from addChat or from the broadcast ends here. It is reported as 400
            // with a two-element list: the fixed "Chat Already Exist " text and the exception
            // message, whatever the actual cause.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(Arrays.asList("Chat Already Exist ", e.getMessage()));
        }
    }


    @Operation(summary = "getAllChats", description = "getAllChats")
    @GetMapping("/get/all")

    public ResponseEntity<?> getAllChats() {
        try {
            List<Chat> chats = chatService.findallchats();
            return ResponseEntity.ok(chats);

        } catch (NoChatExistsInTheRepository e) {
            // An empty repository is signalled by NoChatExistsInTheRepository and answered with
            // 200 and a Fail message, not with an empty list.
            return ResponseEntity.ok(new ResponseMessage("Fail", Arrays.asList("List of chats not found  ")));

        }
    }

    @Operation(summary = "getChatById", description = "getChatById")
    @GetMapping("/get/{id}")
    public ResponseEntity<?> getChatById(@PathVariable String id) throws Exception {
        try {
            Chat chat = chatService.getById(id);
            // Each participant needs two lookups: the anonymous name through ChatService and the
            // Status through UserRepository. Only ChatNotFoundException is mapped to a reply
            // below; any other exception leaves the method through its throws clause.
            String fannonyme = chatService.getAnonymeByUserId(chat.getFirstUserId());
            String sannonyme = chatService.getAnonymeByUserId(chat.getSecondUserId());
            Status fstatus = userRepository.getUserById(chat.getFirstUserId()).getStatus();
            Status sstatus = userRepository.getUserById(chat.getSecondUserId()).getStatus();
            ChatResponse chatResponse = new ChatResponse(
                    chat,
                    fannonyme,
                    sannonyme,
                    fstatus,
                    sstatus
            );

            return ResponseEntity.ok(chatResponse);

        } catch (ChatNotFoundException e) {
            return ResponseEntity.ok(new ResponseMessage("Fail", Arrays.asList("Chat Not Found ")));
        }

    }

    @Operation(summary = "getChatByUserId", description = "getChatByUserId")
    @GetMapping("/get/userId/{id}")
    public ResponseEntity<?> getChatByUserId(@PathVariable String id) throws Exception {
        try {
            // Chats where the user is first participant and chats where they are second are merged
            // into one mutable list so they can be sorted together, most recent activity first.
            List<Chat> chatList = new ArrayList<>(chatService.findByFirstUserId(id));
            chatList.addAll(chatService.findBySecondUserId(id));

            // Trier la liste par timestamp du dernier message (ou de la création du chat), du plus récent au plus ancien
            chatList.sort(Comparator.comparing(
                    (Chat chat1) -> getLastMessageTimestamp(chat1)).reversed());

            // The empty check comes after the sort, which does nothing on an empty list. Throwing
            // here reuses the catch below, so a user with no chats gets 200 with a fail message.
            if (chatList.isEmpty()) {
                throw new ChatNotFoundException();
            }

            List<ChatResponse> chatResponseList = new ArrayList<>();

            // Enrichment repeats the work of getChatById for every chat. For example, a user with
            // 3 chats triggers 6 anonymous-name lookups and 6 user lookups.
            for (Chat chat : chatList) {
                String firstUserAnonyme = chatService.getAnonymeByUserId(chat.getFirstUserId());
                String secondUserAnonyme = chatService.getAnonymeByUserId(chat.getSecondUserId());
                Status firstUserStatus = userRepository.getUserById(chat.getFirstUserId()).getStatus();
                Status secondUserStatus = userRepository.getUserById(chat.getSecondUserId()).getStatus();

                ChatResponse chatResponse = new ChatResponse(
                        chat,
                        firstUserAnonyme,
                        secondUserAnonyme,
                        firstUserStatus,
                        secondUserStatus
                );

                chatResponseList.add(chatResponse);
            }

            return ResponseEntity.ok(chatResponseList);
        } catch (ChatNotFoundException e) {
            return ResponseEntity.ok(new ResponseMessage("fail", Arrays.asList("Chat with that user Not Exists ")));
        }
    }

    // Fonction auxiliaire pour obtenir le timestamp du dernier message ou de la création du chat
    private String getLastMessageTimestamp(Chat chat) {
        List<Message> messageList = chat.getMessageList();
        if (messageList != null && !messageList.isEmpty()) {
            // The sort runs in place on the chat's own message list. Besides yielding the newest
            // time, it leaves that chat's messages ordered newest first in the response. Times are
            // Strings compared in natural character order.
            messageList.sort(Comparator.comparing(Message::getTime).reversed());
            return messageList.get(0).getTime();
        }
        // A chat with a null or empty message list falls back to its own time, so chats without
        // messages still get a sort key.
        return chat.getTime();
    }

    @Operation(summary = "markMessagesAsSeen", description = "markMessagesAsSeen")
    @PostMapping("/markMessagesAsSeen/{chatId}/{userId}")
    public ResponseEntity<?> markMessagesAsSeen(@PathVariable String chatId, @PathVariable String userId) {
        try {
            // If the chat lookup or the marking raises ChatNotFoundException, the broadcast below
            // is skipped and the caller gets 200 with a fail message.
            chatService.markMessagesAsSeen(chatService.getById(chatId), userId);
            // Subscribers of, for example, /topic/chats/abc/markMessagesAsSeen receive the chat id
            // "abc", and only after the service has marked the messages.
            messagingTemplate.convertAndSend("/topic/chats/" + chatId + "/markMessagesAsSeen", chatId);
            return ResponseEntity.ok(new ResponseMessage("success", Arrays.asList("Messages marked as seen successfully")));

        } catch (ChatNotFoundException e) {
            return ResponseEntity.ok(new ResponseMessage("fail", Arrays.asList("Messages Not Found To Mark as Seen")));
        }
    }
}
