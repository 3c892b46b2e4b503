package com.dalnetix.providerchina.beans.requests;

/**
 * Every field starts null, including the paging values, which are Strings rather than numbers.
 */
public class ChatMsgSendRequestBean
{
	
	private String chat_message;
    private String chat_from_user_id;
    private String chat_to_user_id;
    private String user_type;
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

	/**
	 * Whatever the parameter is called, the argument becomes the message text.
	 */
	public void setChat_message(String caseId)
    {
        this.chat_message = caseId;
    }
    
    /**
     * The argument becomes the sending user's id.
     */
    public void setChat_from_user_id(String driverId)
    {
    	this.chat_from_user_id = driverId;
    }

	  public void setChat_to_user_id(String driverId)
	    {
	    	this.chat_to_user_id = driverId;
	    }
    
    /**
     * The argument is stored as user_type as given.
     */
    public void setUser_type(String reasonId)
    {
        this.user_type = reasonId;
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
