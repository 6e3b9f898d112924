/*
 * Declares the chat operations: creating and listing chats, finding them by id or by either
 * participant, appending messages to a chat, marking a chat's messages seen for a user, and
 * fetching a user's anonyme.
 */
package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.exceptions.ChatNotFoundException;
import com.obbelix.plateform.exceptions.NoChatExistsInTheRepository;
import com.obbelix.plateform.models.Chat;
import com.obbelix.plateform.models.Message;

import java.util.HashSet;
import java.util.List;

public interface ChatService {

    String addChat(Chat chat) throws  Exception;
    List<Chat> findallchats() throws NoChatExistsInTheRepository;
    Chat getById(String id) throws ChatNotFoundException;
    HashSet<Chat> findByFirstUserId(String id) throws ChatNotFoundException;
    HashSet<Chat> findBySecondUserId(String id) throws ChatNotFoundException;
    HashSet<Chat> findByUserId(String id) throws ChatNotFoundException;

    /**
     * Takes the target chat id apart from the message and declares ChatNotFoundException when no
     * chat matches it.
     */
    Message addMessage(Message message , String chatid) throws ChatNotFoundException;
    void markMessagesAsSeen(Chat chat, String currentUserId);
    String getAnonymeByUserId(String currentUserId) throws  Exception;


}
