/*
 * Navigation arguments that point at a message held in an AppStateStore. The bundle keeps only the
 * message id and an optional handle; the texts live in the store and are loaded on demand. The
 * store is not saved in the bundle, so fromBundle needs it passed in again. destroy hands the
 * message back to the store, which ties the stored message's lifetime to this entry.
 */
package org.galnevik.jpgexplore.filter;

import android.os.Bundle;

import app.util.CompareUtil;

import java.util.Arrays;

import org.galnevik.jpgexplore.navigation2.FragmentArgs;
import org.galnevik.jpgexplore.navigation2.NavEntry;
import org.galnevik.jpgexplore.app.state.AppStateStore;

public final class MessageParams extends FragmentArgs {

    private final AppStateStore messageStore;

    /**
     * The message id is always written, so an entry built here always has one. The handle key is
     * written only when set.
     */
    private MessageParams(Builder builder) {
        this.messageStore = builder.messageStore;
        this.bundle.putInt("messageId", builder.messageId);

        if (builder.rsiHandle != null) {
            this.bundle.putString("rsiHandle", builder.rsiHandle);
        }
    }

    private MessageParams(AppStateStore messageStore, Bundle bundle) {
        super(bundle);
        this.messageStore = messageStore;
    }

    /**
     * A null bundle yields null rather than an empty entry.
     */
    public static MessageParams fromBundle(AppStateStore messageStore, Bundle bundle) {
        return bundle != null ? new MessageParams(messageStore, bundle) : null;
    }

    /**
     * Entries are compared by handle and by the content of their loaded texts, not by message id.
     * Arrays.equals compares element by element and treats two null arrays as equal.
     */
    @Override
    public boolean matches(NavEntry other) {
        return super.matches(other)
                && other instanceof MessageParams
                && CompareUtil.equalsNullSafe(getRsiHandle(), ((MessageParams) other).getRsiHandle())
                && Arrays.equals(getMessageTexts(), ((MessageParams) other).getMessageTexts());
    }

    /**
     * -1 is the default getMessageId returns when no id was stored. In that case nothing is
     * released.
     */
    @Override
    public void destroy() {
        super.destroy();

        final int messageId = getMessageId();
        if (messageId != -1) {
            messageStore.releaseMessage(messageId);
        }
    }

    public int getMessageId() {
        return bundle.getInt("messageId", -1);
    }

    /**
     * Each call asks the store again and returns null when there is no id.
     */
    public String[] getMessageTexts() {
        final int messageId = getMessageId();

        return (messageId != -1) ? messageStore.loadMessageTexts(messageId) : null;
    }

    public String getRsiHandle() {
        return bundle.getString("rsiHandle");
    }

    /**
     * Holds the store, the id and the optional handle until build copies them into a new entry.
     */
    public final static class Builder implements NavEntry.Tag {

        private final AppStateStore messageStore;

        private final int messageId;

        private String rsiHandle;

        public Builder(AppStateStore messageStore, int messageId) {
            this.messageStore = messageStore;
            this.messageId = messageId;
        }

        public NavEntry build() {
            return new MessageParams(this);
        }

        public void setRsiHandle(String rsiHandle) {
            this.rsiHandle = rsiHandle;
        }
    }
}
