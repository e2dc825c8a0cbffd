/*
 * Push message subtype carrying one package-private text content, set in the constructor.
 */
package com.pelratix.YCNetCarPassenger.push;

public class ClientPushMessageHn extends  ClientPushMessage{

    String content;

    public ClientPushMessageHn(String content){
        super();
        this.content = content;
    }
}
