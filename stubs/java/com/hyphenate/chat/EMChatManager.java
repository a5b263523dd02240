package com.hyphenate.chat;

/**
 * Stand-in for the chat service's conversation manager: there are no conversations to load.
 */
public class EMChatManager {
    public void loadAllConversations() {
    }
}
