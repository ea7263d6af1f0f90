// Stand-in for GeTui's com.igexin.sdk.message.GTTransmitMessage (the GeTui push SDK is not served by
// any registry here): a pass-through message, holding the payload bytes the server sent.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
