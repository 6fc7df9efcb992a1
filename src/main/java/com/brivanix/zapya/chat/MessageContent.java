/*
 * Holds a numeric type code with an untyped payload, and sorts the code into media and transfer
 * groups.
 */
package com.brivanix.zapya.chat;

import java.util.Date;

public class MessageContent {

	public int type;
	public Object data;
	
	public MessageContent(int type,Object data){
		this.type = type;
		this.data = data;
	}
	
	public MessageContent(){
	}
	
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
    
    public boolean isMediaType(){

    	return (type == 3 || type == 2);
    	
    }
    
    public boolean isTransferType(){

    	return (type == 6 || type == 5);
    	
    }
    
    
    /**
     * Casts data to Date, so it throws ClassCastException when the payload is some other non-null
     * type.
     */
    public Date getDate(){

    	return (Date)data;
    	
    }
}
