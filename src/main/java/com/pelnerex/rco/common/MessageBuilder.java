package com.pelnerex.rco.common;

/**
 * Joins the parts of a message (HttpResult.toString).
 */
public final class MessageBuilder {
    private final StringBuilder builder;

    private MessageBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public static MessageBuilder newBuilder(String start) {
        return new MessageBuilder(start);
    }

    public MessageBuilder append(int part) {
        builder.append(part);
        return this;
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
