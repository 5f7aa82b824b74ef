// Stand-in for the Facebook SDK's game request content (outside SDK, not rebuilt).
package com.facebook.share.model;

public class GameRequestContent {

    private final String title;
    private final String message;

    /**
     * No getters here, unlike the Facebook SDK's GameRequestContent, which exposes title and
     * message.
     */
    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
    }

    public static class Builder {
        private String title;
        private String message;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
