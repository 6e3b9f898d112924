/*
 * A single chat message with sender, receiver, reply text and a seen flag. It is stored inside
 * Chat.messageList. Time defaults to the moment of creation and seen defaults to false.
 */
package com.obbelix.plateform.models;

import com.obbelix.plateform.utils.TimestampUtils;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document()
public class Message { 

	private String chatId;
	private String senderId;
	private String senderannonyme;
	private String reciverId;

    private String time =  TimestampUtils.computeISO8601Timestamp();
	private String replymessage;
	private Boolean seen  = false;



	/**
	 * Assigns every field, which replaces both defaults, so passing a null time or seen stores
	 * null.
	 */
	public Message(String chatId, String senderId, String senderannonyme, String reciverId, String time,
			String replymessage, Boolean seen) {
		this.chatId = chatId;
		this.senderId = senderId;
		this.senderannonyme = senderannonyme;
		this.reciverId = reciverId;
		this.time = time;
		this.replymessage = replymessage;
		this.seen = seen;
	}

	/**
	 * Needed for object mapping; it keeps the default timestamp and seen set to false.
	 */
	public Message(){

	}
	

}
