/*
 * Checked exception that stores its own message and returns it from getMessage.
 */
package com.dormeto.fitdotlifelib.protocol;

public class FileOpenException extends Exception {

    private String message;

    public FileOpenException(String message){
        this.message = message;
    }

    @Override
    public String getMessage(){
        return this.message;
    }
}
