/*
 * The outer class is empty; ResultEntity holds the sent chat message and the user_type of its
 * sender.
 */
package com.dalnetix.providerchina.beans.response;

public class ChatMsgSendResponseBean {
    public static class ResultEntity {
        private String chat_message;
        private String user_type;

        public String getChat_message() {
            return chat_message;
        }

        public String getUser_type() {
            return user_type;
        }
    }
}
