package org.galnevik.jpgexplore.model;

import org.galnevik.jpgexplore.ui.HelpTipView.HelpType;

/**
 * Immutable alert holding a level, a message and a code, built through Builder. The builder always
 * sets the level to Information, and the code is 0 unless setCode is called.
 */
public final class Alert {

    public final HelpType level;

    public final String message;

    public final int code;

    private Alert(Builder builder) {
        this.level = builder.level;
        this.message = builder.message;
        this.code = builder.code;
    }

    public static final class Builder {

        private final HelpType level;

        private String message;

        private int code;

        /**
         * Gives the same result as calling new Builder(); it exists only for call chaining.
         */
        public static Builder create() {
            return new Builder();
        }

        public Builder() {
            this.level = HelpType.Information;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Alert build() {
            return new Alert(this);
        }

    }

}
