/*
 * Walks a file tree lazily from the configured start file and hands out one File per computeNext
 * call through LazyIterator's state and nextValue fields. A stack holds one walk state per open
 * directory. computeNext asks the top state for its next file, pops states that are used up, and
 * pushes a fresh directory state for each subdirectory it meets other than a state's own root. The
 * configured walk order picks top-down or bottom-up states. A start that is neither a directory
 * nor a file ends the iteration at once.
 */
package app.files;

import java.io.File;
import java.util.ArrayDeque;

import core.UnmatchedBranchException;
import iteration.LazyIterator;
import walks.WalkConfig;

public final class FileTreeIterator extends LazyIterator {

    public final WalkConfig config;

    /**
     * Walk states with the innermost directory on top; an empty stack means the walk is done.
     */
    public final ArrayDeque stack;

    public FileTreeIterator(WalkConfig walkConfig) {
        this.config = walkConfig;
        ArrayDeque arrayDeque = new ArrayDeque();
        this.stack = arrayDeque;
        boolean directory = ((File) walkConfig.start).isDirectory();
        File file = (File) walkConfig.start;
        if (directory) {
            arrayDeque.push(directoryState(file));
        } else if (file.isFile()) {
            arrayDeque.push(new SingleFileState(file));
        } else {
            // State 2 marks the iterator finished, so a start that is neither a directory nor a
            // file yields nothing.
            this.state = 2;
        }
    }

    @Override // iteration.LazyIterator
    public final void computeNext() {
        File next;
        while (true) {
            WalkState walkState = (WalkState) this.stack.peek();
            if (walkState == null) {
                next = null;
                break;
            }
            next = walkState.step();
            if (next == null) {
                this.stack.pop();
            } else {
                // A state's own root and anything that is not a directory are returned as results;
                // any other directory gets its own state pushed and the loop continues.
                if (next.equals(walkState.root) || !next.isDirectory()) {
                    break;
                }
                ArrayDeque arrayDeque = this.stack;
                int depth = arrayDeque.size();
                WalkConfig walkConfig = this.config;
                walkConfig.getClass();
                if (depth >= Integer.MAX_VALUE) {
                    break;
                }
                arrayDeque.push(directoryState(next));
            }
        }
        // A null result means every state was popped, so the iterator ends with state 2; otherwise
        // the file is published with state 1.
        if (next == null) {
            state = 2;
        } else {
            nextValue = next;
            state = 1;
        }
    }

    public final DirectoryState directoryState(File file) {
        DirectoryState directoryState;
        // Ordinal 0 builds a top-down state and ordinal 1 a bottom-up state; any other order
        // throws UnmatchedBranchException.
        int ordinal = ((WalkOrder) this.config.order).ordinal();
        if (ordinal == 0) {
            directoryState = new TopDownDirectoryState(this, file);
        } else {
            if (ordinal != 1) {
                throw new UnmatchedBranchException(0);
            }
            directoryState = new BottomUpDirectoryState(this, file);
        }
        return directoryState;
    }
}
