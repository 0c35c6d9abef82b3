/*
 * A checked exception that keeps its message in its own field and returns it from getMessage.
 */
package com.dormeto.fitdotlifelib;

public class HeaderParseException extends Exception {

    private String message;

    public HeaderParseException(String message){
        this.message = message;
    }

    @Override
    public String getMessage(){
        return this.message;
    }
}
