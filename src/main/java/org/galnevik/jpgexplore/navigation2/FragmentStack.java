/*
 * Keeps the back stack of navigation entries, each pairing an action tag with its NavEntry and a
 * saved-state Bundle, and indexes the entries by an integer id. pushEntry is the one place ids are
 * handed out, counting up from zero, so push, load and addAll all share one numbering. save writes
 * a count and then each entry's tag, argument bundle and state bundle in that order. load reads
 * them back through a FragmentFactory and numbers them again from zero. pop never removes the last
 * remaining entry.
 */
package org.galnevik.jpgexplore.navigation2;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.util.IoUtils;
import app.storage.bundle.BundleSerializer;
import app.util.stream.BundleReader;
import app.util.stream.BundleWriter;

import org.galnevik.jpgexplore.platform.BundleWrapper;
import org.galnevik.jpgexplore.parcel.SizeParcelReader;
import org.galnevik.jpgexplore.parcel.SizeParcelWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public final class FragmentStack {
    private static final String TAG = "f";

    /**
     * The Stack's last element is the top; byId mirrors the same entries so a lookup by id needs
     * no scan.
     */
    private final Stack<StackEntry> stack;
    private final SparseArray<StackEntry> byId;
    /**
     * The next id to hand out; only clear sets it back to 0.
     */
    private int nextId;

    private static List<StackEntry> readFragments(InputStream is, FragmentFactory factory) throws IOException {
        BundleReader bundleReader = new BundleReader(is);

        int size = bundleReader.readInt();
        // A negative count can only come from a damaged stream, so the read fails instead of
        // building anything.
        if (size < 0) {
            throw new IOException("invalid fragment count in read stream: " + size);
        }

        // The initial capacity is capped at 1000 so that a huge count from a bad file does not
        // allocate a huge list up front; the list still grows if more entries really follow.
        List<StackEntry> result = new ArrayList<>(Math.min(size, 1000));

        for (int i = 0; i < size; i++) {
            StackEntry state = StackEntry.read(is, factory);
            // StackEntry.read gives null for an empty action or one the factory cannot build; such
            // entries are skipped and the rest still load.
            if (state != null) {
                result.add(state);
            } else {
                Log.w(TAG, "Ignore unknown fragment type");
            }
        }

        return result;
    }

    public FragmentStack() {
        stack = new Stack<>();
        byId = new SparseArray<>();
    }

    private static List<StackEntry> readFile(File file, FragmentFactory factory) {
        List<StackEntry> result;

        InputStream is = null;

        try {
            is = new FileInputStream(file);

            result = readFragments(is, factory);
        } catch (IOException e) {
            Log.e(TAG, "Failed read file: " + file, e);

            // Any I/O failure, including a malformed stream, makes load return null rather than a
            // partial stack.
            result = null;
        } finally {
            IoUtils.closeQuietly(is);
        }

        return result;
    }

    public static FragmentStack load(File source, FragmentFactory factory) {
        List<StackEntry> entries = readFile(source, factory);
        if (entries == null) {
            return null;
        }

        // Ids stored in the file are not reused; pushEntry numbers the entries 0, 1, 2 and so on
        // in file order.
        FragmentStack result = new FragmentStack();

        for (StackEntry entry : entries) {
            result.pushEntry(entry);
        }

        return result;
    }

    public StackEntry findById(int fragmentId) {
        // -1 is the "no id" marker from FragmentArgs and is never handed out by pushEntry.
        if (fragmentId == -1) {
            return null;
        }

        return byId.get(fragmentId);
    }

    public StackEntry push(String tag, NavEntry info) {
        StackEntry entry = new StackEntry(tag, info);

        StackEntry current = top();
        // Starting the same tag with matching info as the current top returns null and leaves the
        // stack as it is. Because FragmentArgs.matches accepts everything, for such entries the
        // tag alone decides.
        if (current != null && current.sameAs(entry)) {
            Log.i(TAG, "Ignore start fragment with same parameters");
            return null;
        }

        pushEntry(entry);

        return entry;
    }

    public void clear() {
        for (StackEntry state : stack) {
            state.destroy();
        }

        stack.clear();
        byId.clear();

        // Ids restart at 0 only after byId has been emptied, so a cleared stack numbers its
        // entries like a new one.
        nextId = 0;
    }

    public void save(OutputStream os) throws IOException {
        BundleWriter bundleWriter = new BundleWriter(os);

        // The count goes first so readFragments knows how many entries follow.
        bundleWriter.writeInt(stack.size());

        for (StackEntry state : stack) {
            state.write(os);
        }
    }

    public void pushEntry(StackEntry entry) {
        // Ids only increase, so byId.append always adds past the largest key, which is the cheap
        // case for a SparseArray.
        int newId = nextId++;

        entry.assignId(newId);

        stack.push(entry);
        byId.append(newId, entry);
    }

    public void addAll(FragmentStack other) {
        if (this == other) {
            return;
        }

        for (StackEntry info : other.stack) {
            // The other stack's entry objects are pushed as they are and get new ids here, which
            // also changes the id their NavEntry reports.
            pushEntry(info);
        }
    }

    public StackEntry top() {
        if (!stack.empty()) {
            return stack.lastElement();
        } else {
            return null;
        }
    }

    public boolean replaceByName(String tag, NavEntry info) {
        // Iteration starts at the top, so the most recently pushed entry with this tag is the one
        // replaced.
        ListIterator<StackEntry> it = stack.listIterator(stack.size());

        while (it.hasPrevious()) {
            StackEntry entry = it.previous();
            if (entry.getTag().equals(tag)) {
                StackEntry replacement = new StackEntry(tag, info);
                int id = entry.getId();
                // The replacement takes over the old id, so byId and any fragment holding that id
                // still reach this slot.
                replacement.assignId(id);
                it.set(replacement);
                byId.put(id, replacement);
                entry.destroy();
                return true;
            }
        }

        return false;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public StackEntry pop() {
        // With one entry or none, nothing is popped and null is returned. Otherwise the top is
        // removed from both indexes and destroyed, and the new top is returned. Example: for the
        // stack [A, B], pop removes B and returns A; a second pop returns null and A stays.
        if (stack.size() > 1) {
            StackEntry poppedInfo = stack.pop();

            byId.remove(poppedInfo.getId());
            poppedInfo.destroy();

            return stack.peek();
        } else {
            return null;
        }
    }

    /**
     * One stack slot: its action tag, its NavEntry (whose id is the slot's id) and a Persistable
     * holding saved UI state.
     */
    public static final class StackEntry {
        private final String tag;
        private final NavEntry info;
        private final Persistable state;

        StackEntry(String tag, NavEntry info) {
            // A new entry starts with an empty saved state.
            this(tag, info, new BundleSavedState());
        }

        private StackEntry(String tag, NavEntry info, Persistable state) {
            this.tag = tag;
            this.info = info;
            this.state = state;
        }

        static StackEntry read(InputStream is, FragmentFactory factory) throws IOException {
            BundleReader bundleReader = new BundleReader(is);

            String action = bundleReader.readUTF();

            NavEntry info;

            {
                SizeParcelReader input = new SizeParcelReader(is);
                BundleWrapper bundleWrapper = (BundleWrapper) BundleSerializer.readBundle(input, BundleWrapper.FACTORY);

                info = factory.createInfo(action, bundleWrapper.getBundle());
            }

            BundleSavedState state;

            {
                state = BundleSavedState.read(is);
            }

            // All three parts are read before this check, so the stream stays aligned on the next
            // entry even when this one is discarded.
            if (TextUtils.isEmpty(action) || info == null) {
                return null;
            }

            return new StackEntry(action, info, state);
        }

        void destroy() {
            info.destroy();
        }

        void assignId(int id) {
            info.setId(id);
        }

        /**
         * Writes exactly the layout that read consumes: the UTF tag, the argument bundle and then
         * the state bundle.
         */
        void write(OutputStream os) throws IOException {
            BundleWriter bundleWriter = new BundleWriter(os);

            bundleWriter.writeUTF(tag);

            {
                SizeParcelWriter output = new SizeParcelWriter(os);

                BundleWrapper bundleWrapper = BundleWrapper.wrap(info.getArguments());

                BundleSerializer.writeBundle(bundleWrapper, output);
            }

            state.writeTo(os);
        }

        boolean sameAs(StackEntry other) {
            return tag.equals(other.tag) && info.matches(other.info);
        }

        public int getId() {
            return info.getId();
        }

        public NavEntry getInfo() {
            return info;
        }

        public Persistable getState() {
            return state;
        }

        public String getTag() {
            return tag;
        }
    }
}
