/*
 * Checked exception whose getMessage returns exactly the message passed to its constructor.
 */
package com.dormeto.fitdotlifelib.protocol;

public class FileCloseException extends Exception {

    private String message;

    public FileCloseException(String message){
        this.message = message;
    }

    @Override
    public String getMessage(){
        return this.message;
    }

}
