/*
 * A checked exception that keeps its message in its own field and returns it from getMessage.
 */
package com.dormeto.donga.exception;

public class DataParseException extends Exception {

    private String message;

    public DataParseException(String message){
        this.message = message;
    }

    @Override
    public String getMessage(){
        return this.message;
    }
}
