/*
 * Wraps a single string that is fixed at construction and read back through getText.
 */
package com.zallerex.mobikeapp.model.event;

public class TextEvent {

    private String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
