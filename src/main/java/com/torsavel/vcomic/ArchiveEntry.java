/*
 * Data for one extracted page: image file and path, extraction folder, title, source archive,
 * type, size and modification time.
 */
package com.torsavel.vcomic;

import java.io.File;

class ArchiveEntry {
    final FileBrowserActivity activity;
    String extractDir, path, title, archivePath;
   File file;

   int type, size;
    long lastModified;
    ArchiveEntry(FileBrowserActivity activity) {
        this.activity = activity;
    }
}
