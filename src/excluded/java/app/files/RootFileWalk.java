/*
 * FileException subtype that passes two files and a message straight to its parent constructor.
 */
package app.files;

import java.io.File;

import fileerrors.FileException;

public final class RootFileWalk extends FileException {
    public RootFileWalk(File file, File file2, String str) {
        super(file, file2, str);
    }
}
