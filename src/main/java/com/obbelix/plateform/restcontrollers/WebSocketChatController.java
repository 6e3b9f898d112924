/*
 * Handles STOMP chat traffic: creating a chat, posting a message, and marking a chat's messages as
 * seen. Posting a message runs in this order: check the sender against the session principal,
 * stamp the sender's anonymous name, persist through ChatService, and push the message to the
 * receiver's and sender's /topic/chats/ destinations. If the receiver's stored status is OFFLINE,
 * it then sends an email through EmailSenderService. ChatService does all persistence; this
 * controller only checks access, routes, and notifies.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.exceptions.ChatNotFoundException;
import com.obbelix.plateform.exceptions.UserNotFoundException;
import com.obbelix.plateform.models.Chat;
import com.obbelix.plateform.models.Message;
import com.obbelix.plateform.models.User;
import com.obbelix.plateform.services.impl.EmailSenderService;
import com.obbelix.plateform.services.interfaces.ChatService;
import com.obbelix.plateform.services.interfaces.UserService;

import java.security.Principal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.DestinationVariable;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;

@Controller
public class WebSocketChatController {

    private final ChatService chatService;
    private final UserService userService;
    private final EmailSenderService emailSenderService;

    @Autowired
    private SimpMessagingTemplate messagingTemplate;

    public WebSocketChatController(ChatService chatService, UserService userService, EmailSenderService emailSenderService){
        this.chatService=chatService;
        this.userService=userService;
        this.emailSenderService=emailSenderService;
    }

    /**
     * The returned chat id, whether reused or newly inserted, is broadcast to every subscriber of
     * /topic/newChat/.
     */
    @MessageMapping("/createChat")
    @SendTo("/topic/newChat/")
    public String handleCreateChat(Chat chat) throws Exception {
        return chatService.addChat(chat);
    }

    @MessageMapping("/addMessage/{userId}")
    public Message handleAddMessage(Message message, @DestinationVariable String userId, Principal principal) throws ChatNotFoundException, UserNotFoundException, Exception{

        // Only the user signed in on this STOMP session may send under its own id
        if (principal == null || !userService.getUserById(message.getSenderId()).getUsername().equals(principal.getName())) {
            // Thrown before any lookup of the receiver or any save, so a rejected message is
            // neither stored nor broadcast.
            throw new AccessDeniedException("action non autorisée !");
        }

        // The receiver is loaded before saving so its status is captured at the time of sending;
        // an unknown receiver id fails here, before anything is persisted.
        User receiver=userService.getUserById(message.getReciverId());
        String senderannonyme=chatService.getAnonymeByUserId(message.getSenderId());
        Status receiverStatus=receiver.getStatus();

        // Set before addMessage so that the stored copy and both broadcast copies carry the
        // sender's display name.
        message.setSenderannonyme(senderannonyme);

        // If chatId matches no chat, ChatNotFoundException propagates and nothing is broadcast or
        // emailed.
        Message addedMessage=chatService.addMessage(message, message.getChatId());

        // Both participants receive the message; the echo to the sender lets the sender's other
        // subscribed clients show it too.
        messagingTemplate.convertAndSend("/topic/chats/" + message.getReciverId(), message);
        messagingTemplate.convertAndSend("/topic/chats/" + message.getSenderId(), message);

            // Uses the status read before saving; the helper reads the status again and emails
            // only if the receiver is still OFFLINE.
            if(receiverStatus.equals(Status.OFFLINE)){
               sendNotificationIfOffline(message);
            }

        return addedMessage;
    }


    /**
     * userId is the reader: ChatService marks as seen only messages sent by someone else. An
     * unknown chatId is printed and swallowed, so the client gets no error frame.
     */
    @MessageMapping("/markMessagesAsSeen/{chatId}/{userId}")
    public void handleMarkMessagesAsSeen(@DestinationVariable String chatId, @DestinationVariable String userId) {

        try {
            chatService.markMessagesAsSeen(chatService.getById(chatId), userId);
        } catch (ChatNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the receiver and checks OFFLINE again, then builds a French notification email that
     * names the sender by the anonymous label from ChatService.
     */
    private void sendNotificationIfOffline(Message message) throws UserNotFoundException, Exception{

        if(userService.getUserById(message.getReciverId()).getStatus().equals(Status.OFFLINE)){
            String senderannonyme=chatService.getAnonymeByUserId(message.getSenderId());
        User receiverUser=userService.getUserById(message.getReciverId());
           final String SUBJECT="Notification de nouveau message";

        String body="Cher(e) "+receiverUser.getUsername() +",\n\n" +
                "Nous espérons que cet email vous trouve bien. Nous sommes ravis de vous informer que vous avez reçu un nouveau message sur notre plateforme. Voici les détails :\n\n" +
                "Expéditeur : "+senderannonyme+"\n" +
                "Sujet : Notification de nouveau message\n\n" +
                "Vous pouvez consulter et répondre au message en vous connectant à votre compte. Nous vous encourageons à vérifier votre boîte de réception rapidement pour rester connecté(e) à notre communauté.\n\n" +
                "Si vous avez des questions ou avez besoin d'une assistance supplémentaire, n'hésitez pas à contacter notre équipe de support à [support@platform.example].\n\n" +
                "Merci de faire partie de notre plateforme.\n\nCordialement,\n\n" +
                "[Obbelix / Market Place]\n";
        
        // Assert.isTrue throws IllegalArgumentException for a blank body; with the literal text
        // above the body is never blank, so the send always proceeds.
        Assert.isTrue(!body.trim().isEmpty(),
				"BODY CANNOT BE EMPTY");
        
        // Sent to the email address stored on the receiver's user record.
        emailSenderService.sendEmail(receiverUser.getEmail(), SUBJECT, body);
    }


}
   
}
