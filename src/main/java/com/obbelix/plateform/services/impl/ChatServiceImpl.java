/*
 * Manages chats and their embedded message lists for the WebSocket controller. addChat rejects
 * pairs where both users' first roles are ROLE_ENTREPRISE, and it reuses an existing chat for the
 * pair in either order before inserting a new one. Messages live inside the chat document, so
 * addMessage and markMessagesAsSeen load the chat, change its list and save the whole chat back.
 * The other methods look up chats by id or by participant, and getAnonymeByUserId resolves the
 * label shown for a sender.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.enums.ERole;
import com.obbelix.plateform.exceptions.ChatNotFoundException;
import com.obbelix.plateform.exceptions.NoChatExistsInTheRepository;
import com.obbelix.plateform.models.Chat;
import com.obbelix.plateform.models.EntrepriseProfil;
import com.obbelix.plateform.models.Message;
import com.obbelix.plateform.models.PersonalProfil;
import com.obbelix.plateform.models.User;
import com.obbelix.plateform.repositories.ChatRepository;
import com.obbelix.plateform.repositories.EntrepriseProfilDAO;
import com.obbelix.plateform.repositories.UserRepository;
import com.obbelix.plateform.services.interfaces.ChatService;
import com.obbelix.plateform.services.interfaces.IEntrepriseProfilService;
import com.obbelix.plateform.services.interfaces.IPersonalProfilService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class ChatServiceImpl implements ChatService{


    private final ChatRepository chatRepository;

    private final UserRepository userRepository;

    private final IPersonalProfilService personalProfilService;

    private final IEntrepriseProfilService entrepriseProfilService;
    
   

    /**
     * Spring can still construct the bean through this private constructor by reflection.
     */
    private ChatServiceImpl(ChatRepository chatRepository,UserRepository userRepository, IPersonalProfilService personalProfilService, EntrepriseProfilDAO entrepriseRepo, IEntrepriseProfilService entrepriseProfilService) {

        this.chatRepository=chatRepository;
        this.userRepository=userRepository;
        this.personalProfilService=personalProfilService;
        this.entrepriseProfilService=entrepriseProfilService;

    }

    @Override
    public String addChat(Chat chat) throws Exception {
        String firstUserId = chat.getFirstUserId();
        String secondUserId = chat.getSecondUserId();

        // Fetch users from the repository
        User firstUser = userRepository.getUserById(firstUserId);
        User secondUser = userRepository.getUserById(secondUserId);

        // Check if the roles of both users are entrepreneurs
        ERole firstUserRole = firstUser.getRoles().iterator().next().getName();
        // Only the first role yielded by each user's role iterator is compared; a user with no
        // roles makes next() throw NoSuchElementException.
        ERole secondUserRole = secondUser.getRoles().iterator().next().getName();

        // For example, an ENTREPRISE user with a TALENT user passes, while two ENTREPRISE users
        // are rejected with an Exception.
        boolean bothUsersAreEntreprise = ERole.ROLE_ENTREPRISE.equals(firstUserRole) && ERole.ROLE_ENTREPRISE.equals(secondUserRole);

        if (bothUsersAreEntreprise) {
            throw new Exception("Both users must not have the same role 'entreprise' to create a chat");
        }

        // Look for an existing chat between the two users
        Chat existingChat = chatRepository.findByFirstUserIdAndSecondUserId(firstUserId, secondUserId);

        // The swapped lookup makes A→B and B→A resolve to the same chat, so a second request from
        // the other side does not create a duplicate.
        if (existingChat == null) {
            // If no chat is found with firstuserId -> seconduserId, check with swapped user IDs
            existingChat = chatRepository.findByFirstUserIdAndSecondUserId(secondUserId, firstUserId);
        }

        // An existing chat's id is returned unchanged; otherwise the id comes from the inserted
        // document.
        if (existingChat != null) {
            // If a chat is found (either way), return the chat ID
            return existingChat.getChatId();
        } else {
            // If no chat is found, create a new chat
            return chatRepository.insert(chat).getChatId();
        }
    }



    @Override
    public String getAnonymeByUserId(String userId) throws Exception {
           // Both profiles are fetched before deciding. A personal profile wins and yields its
           // anonyme; with no personal profile the entreprise headline is used; with neither the
           // literal "NOT FOUND" is returned.
           PersonalProfil profil =personalProfilService.getUserPersonalProfil(userId);
           EntrepriseProfil entreprise=entrepriseProfilService.getEntrepriseProfil(userId);
        		   if(profil!=null) {
            
            return profil.getAnonyme();
        		   }
        		   else if(entreprise==null){
        			   
        			    return "NOT FOUND";
        		   }
        		
        		    return entreprise.getProfileHeadline();
        		   

    }

    @Override
    public List<Chat> findallchats() throws NoChatExistsInTheRepository {
        // An empty repository is signalled with NoChatExistsInTheRepository instead of an empty
        // list; a second findAll then supplies the returned list.
        if(chatRepository.findAll().isEmpty())
            throw new NoChatExistsInTheRepository();

        return chatRepository.findAll();
    }


    @Override
    public Chat getById(String id) throws ChatNotFoundException {

        // A missing id surfaces as ChatNotFoundException, never as null.
        Optional<Chat> chatOptional= chatRepository.findById(id);

        if (chatOptional.isPresent()){
            return chatOptional.get();
        }

        throw new ChatNotFoundException();
    }


    @Override
    public HashSet<Chat> findByFirstUserId(String id) throws ChatNotFoundException {

        return chatRepository.findByFirstUserId(id);
    }

    @Override
    public HashSet<Chat> findBySecondUserId(String id) throws ChatNotFoundException {

        return chatRepository.findBySecondUserId(id);
    }



    @Override
    public Message addMessage(Message message, String chatId) throws ChatNotFoundException{

        Optional<Chat> chatOptional=chatRepository.findById(chatId);

        if(chatOptional.isPresent()){

            Chat chat=chatOptional.get();

            // The first message of a chat creates the list; later messages append to the existing
            // list.
            if(chat.getMessageList()==null){

                List<Message> msg= new ArrayList<>();
                msg.add(message);
                chat.setMessageList(msg);

            }

            else {
                List<Message> messages=chat.getMessageList();
                messages.add(message);
                chat.setMessageList(messages);
            }

            // The whole chat, with its full message list, is saved; the argument message is
            // returned, not a re-read copy.
            chatRepository.save(chat);
            return message;
        }

        throw new ChatNotFoundException();
    }

    @Override
	public void markMessagesAsSeen(Chat chat, String userId) {
		List<Message> messages = chat.getMessageList();
		
		if (messages != null && !messages.isEmpty()) {
			for (Message message : messages) {
				// Only messages from other users are marked. With userId B, messages from A become
				// seen and B's own stay as they were. Objects.equals also handles a null sender
				// id.
				if (!Objects.equals(message.getSenderId(), userId)) {
					message.setSeen(true);
				}
			}
			
			// Nothing is saved when the list is null or empty.
			chatRepository.save(chat);
		}
		
	}

	@Override
	public HashSet<Chat> findByUserId(String id) throws ChatNotFoundException {

	    HashSet<Chat> byChatFirst = chatRepository.findByFirstUserId(id);
	    HashSet<Chat> byChatSecond = chatRepository.findBySecondUserId(id);

	    // The union removes duplicates by Chat equality, so a chat found by both queries appears
	    // once; an empty union throws ChatNotFoundException.
	    HashSet<Chat> combinedSet = new HashSet<>(byChatFirst);
	    combinedSet.addAll(byChatSecond);

	    if (combinedSet.isEmpty()) {
	        throw new ChatNotFoundException();
	    }

	    return combinedSet;
	}


}
