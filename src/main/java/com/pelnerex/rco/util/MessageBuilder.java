package com.pelnerex.rco.util;

/**
 * Joins the parts of a broadcast action (MsOCR, MsOCRNet).
 */
public final class MessageBuilder {
    private final StringBuilder builder;

    private MessageBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public static MessageBuilder start(String start) {
        return new MessageBuilder(start);
    }

    public MessageBuilder append(Object part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
