package com.brivanix.zapya.message;

/**
 * What MessageManager2 made of a stored message: the text, or the ChatFileMessage of a file.
 */
public class ParsedMessage {
    public Object content;

    ParsedMessage(Object content) {
        this.content = content;
    }

    public boolean isValid() {
        return content != null;
    }
}
