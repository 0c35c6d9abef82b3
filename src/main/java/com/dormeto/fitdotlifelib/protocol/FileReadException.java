/*
 * Checked exception carrying a constructor-supplied message, which getMessage returns unchanged.
 */
package com.dormeto.fitdotlifelib.protocol;

public class FileReadException extends Exception{

    private String message;
    public FileReadException(String message){
        this.message = message;
    }

    @Override
    public String getMessage(){
        return this.message;
    }

}
