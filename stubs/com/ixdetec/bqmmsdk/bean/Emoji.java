// Stand-in for the BQMM emoji-keyboard SDK, which no registry serves: an emoji.
package com.ixdetec.bqmmsdk.bean;

public class Emoji {
    private final String emoText;

    public Emoji(String emoText) {
        this.emoText = emoText;
    }

    public String getEmoText() {
        return emoText;
    }
}
