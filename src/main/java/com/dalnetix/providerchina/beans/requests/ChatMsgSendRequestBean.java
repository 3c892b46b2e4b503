/*
 * Request bean for sending a chat message. It carries the text, sender and receiver ids, user type
 * and paging values, all as strings with no validation.
 */
package com.dalnetix.providerchina.beans.requests;

public class ChatMsgSendRequestBean
{
	
	/**
	 * Every field starts null, and only the fields whose setters have been called hold non-null
	 * values.
	 */
	private String chat_message;
    private String chat_from_user_id;
    private String chat_to_user_id;
    private String user_type;
    /**
     * page_no and lastChatID are kept as strings, so any numeric meaning is left to whoever builds
     * or reads the request.
     */
    private String page_no;
    private String lastChatID;

	public String getLastChatID() {
		return lastChatID;
	}

	public void setLastChatID(String lastChatID) {
		this.lastChatID = lastChatID;
	}

	public String getPage_no() {
		return page_no;
	}

	public void setPage_no(String page_no) {
		this.page_no = page_no;
	}

	public void setChat_message(String chatMessage)
    {
        this.chat_message = chatMessage;
    }
    
    public void setChat_from_user_id(String fromUserId)
    {
    	this.chat_from_user_id = fromUserId;
    }

	  public void setChat_to_user_id(String toUserId)
	    {
	    	this.chat_to_user_id = toUserId;
	    }
    
    public void setUser_type(String userType)
    {
        this.user_type = userType;
    }  
   
    public String getChat_message()
    {
        return chat_message;
    }

    public String getChat_from_user_id()
    {
        return chat_from_user_id;
    }

    public String getChat_to_user_id()
    {
        return chat_to_user_id;
    }

    public String getUser_type()
    {
        return user_type;
    }
}
