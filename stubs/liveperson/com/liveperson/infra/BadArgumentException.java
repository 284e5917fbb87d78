// Stand-in for LivePerson's BadArgumentException: an argument the SDK cannot use.
package com.liveperson.infra;

public class BadArgumentException extends Exception {
    public BadArgumentException(String message) {
        super(message);
    }
}
