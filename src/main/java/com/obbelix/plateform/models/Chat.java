/*
 * MongoDB document in the chats collection for a conversation between two user ids. Its messages
 * are stored inside the chat document as a list.
 */
package com.obbelix.plateform.models;

import com.obbelix.plateform.utils.TimestampUtils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection="chats")
public class Chat {


    /**
     * Maps to the MongoDB _id, so a null id gets a generated value on insert.
     */
    @Id
    private String chatId;

    private String firstUserId;
    private String secondUserId;


    /**
     * Set when the object is built. The all-args constructor overwrites it with whatever value is
     * passed in.
     */
    private String time =  TimestampUtils.computeISO8601Timestamp();
    
    private List<Message> messageList;

    
}
