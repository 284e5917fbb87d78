// Stand-in for LivePerson's PushMessage: a LivePerson push for this brand, with its message text.
package com.liveperson.infra.model;

public class PushMessage {
    private final String message;

    public PushMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
