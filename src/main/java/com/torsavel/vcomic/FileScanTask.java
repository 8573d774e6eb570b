/*
 * Runs file work for the file browser on a background thread in one of three modes chosen by the
 * activity's flags: extracting a selected zip or rar into a fresh timestamped folder, scanning a
 * folder tree for archives, or listing one folder. Results travel back through publishProgress as
 * File or ArchiveEntry values, and onProgressUpdate turns File values into rows in
 * activity.currentItems and redraws the list after every update. When extraction finishes, the
 * first page becomes activity.pendingBook and is imported. finishTask then hides the busy view and
 * either refreshes the top bookshelf or returns a result and closes the browser.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

class FileScanTask extends AsyncTask {
    final FileBrowserActivity activity;
    /**
     * Supplies the busy view, progress dialog and status text, while activity supplies the flags,
     * paths and list data.
     */
    private FileBrowserActivity loader;

    public FileScanTask(FileBrowserActivity activity, FileBrowserActivity loader) {
        this.activity = activity;
        this.loader = loader;
    }

    private void scanArchives(File folder) {
        scanArchivesRecursive(folder);
    }

    // Walks the folder tree and reports every .zip and .rar file found.
    private void scanArchivesRecursive(File folder) {
        // listFiles returns null for unreadable folders, and those are skipped rather than failing
        // the scan.
        File[] filesInFolder = folder.listFiles();

        if (filesInFolder != null) {
            for (int i = 0; i < filesInFolder.length; ++i) {
                File singleFile = filesInFolder[i];

                if (singleFile.isFile()) {
                    // Lowercasing makes the extension test case-insensitive, so "Book.ZIP" is
                    // found too.
                    String singleFileName = singleFile.getName().toLowerCase();
                    boolean rar = singleFileName.endsWith(".rar");
                    boolean zip = singleFileName.endsWith(".zip");

                    // A zip is reported as a new File built from the same path, and a rar file is
                    // reported as is.
                    if (zip) publishProgress(new File(singleFile.getPath()));
                    else if (rar) {
                        try {
                            publishProgress(singleFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (singleFile.isDirectory()) {
                    // Subfolders are scanned depth-first, before the remaining entries of this
                    // folder.
                    scanArchivesRecursive(singleFile);
                }
            }
        }
    }

    // Lists one folder; outside the root folder a "back" entry to the parent comes first.
    private void listFolder(final File folder) {
        if (!folder.getPath().equals(FileBrowserActivity.fileSeparator)) {
            HashMap<String, Object> map5;
            (map5 = new HashMap<String, Object>()).put("icon", R.drawable.folder_open);
            map5.put("name", folder.getName());
            map5.put("path", folder.getPath());
            // For this row, file holds the parent folder, while name and path describe the current
            // folder.
            map5.put("file", folder.getParentFile());
            // This row is added directly on the background thread, ahead of the children, which
            // reach the list only later through onProgressUpdate.
            activity.currentItems.add(map5);
        }

        // A path that is not a folder publishes nothing, so no redraw is triggered from here.
        if (folder.isDirectory()) {
            File[] filesInFolder = folder.listFiles();

            if (filesInFolder != null) {
                int len = filesInFolder.length;

                // An empty or unreadable folder publishes null instead of a file, so
                // onProgressUpdate still runs once and redraws the list without adding a row.
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        publishProgress(filesInFolder[i]);
                    }
                    return;
                } else publishProgress((Object) null);
            } else publishProgress((Object) null);
        }
    }

    /**
     * Builds a list row keyed by icon, name, path and file. Folders get the closed-folder icon and
     * everything else gets the file icon, and null is ignored.
     */
    private void addFileItem(File file) {
        if (file != null) {
            HashMap<String, Object> map;
            (map = new HashMap<String, Object>()).put("icon", file.isDirectory() ? R.drawable.folder_close : R.drawable.file);
            map.put("name", file.getName());
            map.put("path", file.getPath());
            map.put("file", file);
            activity.currentItems.add(map);
        }
    }

    /**
     * archiveSelected wins over decompressFlag, and within it isZipFile is tested before
     * isRarFile. Only params[0] is used, so at least one File must be passed.
     */
    protected File process(File... params) {

        final File arg1 = params[0];

        if (activity.archiveSelected) {
            if (activity.isZipFile) {
                extractZip(arg1);

                // importBook runs on the background thread after extraction, and pendingBook holds
                // the first image page if one was found.
                activity.importBook(activity.pendingBook);

            } else if (activity.isRarFile) {

                try {
                    extractRar(arg1.getPath(), activity.decompressDirPath);
                    activity.importBook(activity.pendingBook);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (activity.decompressFlag) scanArchives(arg1);
            else listFolder(arg1);
        }
        // The result is always null, because finishTask reads the activity's flags and pendingBook
        // instead.
        return null;
    }

    // Extracts the images of a zip as <index><extension> into a new timestamped folder.
    public void extractZip(File zipFile) {

        try {
            // Any exception while reading or writing is logged and ends the whole extraction, and
            // the pages already published stay in place.
            java.util.zip.ZipFile zf = new java.util.zip.ZipFile(zipFile);

            Enumeration<? extends ZipEntry> enumeration = zf.entries();

            // Counts only image entries, so output names are dense (0, 1, 2 ...) whatever other
            // entries lie between them.
            int imageIndex = 0;

            // A millisecond timestamp gives each extraction its own folder under
            // decompressDirPath. currentDirectory is set before any page is written.
            activity.currentDirectory = activity.decompressDirPath + File.separator + System.currentTimeMillis();

            while (true) {
                boolean jpeg;
                boolean png;
                boolean jpg;
                int index;
                int lastIndexOf;
                if (!enumeration.hasMoreElements()) {
                    break;
                }
                ZipEntry zipEntry = enumeration.nextElement();
                // The extension test uses the full lowercased entry name, including any folder
                // part.
                String str = zipEntry.getName().toLowerCase();
                jpg = str.endsWith(".jpg");
                png = str.endsWith(".png");
                jpeg = str.endsWith(".jpeg");
                // Keeps only the last path component so the dot test below looks at the file name,
                // e.g. "ch1/.thumb.png" becomes ".thumb.png".
                if ((lastIndexOf = str.lastIndexOf("/")) != -1 && lastIndexOf < str.length()) {
                    str = str.substring(lastIndexOf + 1);
                }
                index = str.indexOf(".");
                // Names starting with a dot are skipped even with an image extension, and for the
                // rest str becomes the bare extension used for the output name. Example: if the
                // third image entry is "Ch1/P03.JPG", it is lowercased to "ch1/p03.jpg", cut to
                // "p03.jpg" and written as "2.jpg".
                if ((jpg || png || jpeg) && index != 0) {
                    if (jpg) str = ".jpg";
                    else if (png) str = ".png";
                    else if (jpeg) str = ".jpeg";

                    File pageFile = new File(activity.currentDirectory, imageIndex + str);
                    // mkdir creates only the last level, so decompressDirPath must already exist.
                    if (!pageFile.getParentFile().exists()) {
                        pageFile.getParentFile().mkdir();
                    }

                    FileOutputStream fout = new FileOutputStream(pageFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fout);
                    InputStream in = zf.getInputStream(zipEntry);

                    // Copies the entry in 1 KB chunks until read returns -1 at the end of the
                    // stream.
                    byte[] data = new byte[1024];
                    while (true) {
                        int read = in.read(data);
                        if (read == -1) {
                            break;
                        }
                        bos.write(data, 0, read);
                    }
                    in.close();
                    bos.flush();
                    fout.close();
                    bos.close();
                    ArchiveEntry archiveEntry = new ArchiveEntry(activity);
                    archiveEntry.extractDir = activity.currentDirectory;
                    archiveEntry.path = pageFile.getPath();
                    archiveEntry.title = activity.getBaseName(zipFile);
                    archiveEntry.file = pageFile;
                    // Type 0 marks a zip page, and extractRar uses 1.
                    archiveEntry.type = 0;
                    archiveEntry.archivePath = zipFile.getPath();
                    // size is the zip's total entry count, not the number of images or bytes.
                    archiveEntry.size = zf.size();
                    archiveEntry.lastModified = zipFile.lastModified();


                    // Only the first image becomes pendingBook, which process then imports and
                    // finishTask checks.
                    if (imageIndex == 0) {
                        activity.pendingBook = archiveEntry;
                    }
                    publishProgress(archiveEntry);
                    imageIndex++;
                }
            }
            zf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    /**
     * Returns true if any character falls in the range U+4E00 to U+9FA5. The pattern is compiled
     * again on each call.
     */
    public boolean containsChinese(String text) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(text);
        return m.find();
    }

    // Extracts the images of a rar like extractZip; false only if the archive cannot be opened.
    public boolean extractRar(String rarPath, String targetDir) {


        Archive archive = null;

        File file1 = null;


        // Opening failures are logged and leave archive null, which makes the method return false.
        try {
            file1 = new File(rarPath);
            archive = new Archive(new NativeStorage(file1));
        } catch (RarException e1) {
            e1.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        }
        if (archive != null) {

            try {
                FileHeader fileHeader = archive.nextFileHeader();

                int imageIndex = 0;

                String rarName="";
                // Pages go into a timestamped folder under targetDir, and unlike extractZip this
                // does not update activity.currentDirectory.
                String currentDir = targetDir + File.separator + System.currentTimeMillis();

                while (fileHeader != null) {

                    // The wide-character name is kept only when it holds characters in that range.
                    // Otherwise the header's plain string name is used.
                    rarName = fileHeader.getFileNameW().trim();

                    if (!containsChinese(rarName)) {
                        rarName = fileHeader.getFileNameString().trim();
                    }

                    // Backslashes become slashes before the name is cut at the last slash, so
                    // folder parts in either style are dropped, e.g. "Vol1\P01.JPG" ends as
                    // "p01.jpg".
                    String str2 = new StringBuilder(String.valueOf(targetDir))
                            .append(rarName).toString().replaceAll("\\\\", "/");
                    int v1 = str2.lastIndexOf("/") + 1;
                    str2 = str2.substring(v1).toLowerCase();

                    // This is the position of the first dot, and 0 means the name starts with a
                    // dot, so the entry is skipped.
                    int lastIndex =str2.indexOf(".");
                    boolean jpg = str2.endsWith(".jpg");
                    boolean png = str2.endsWith(".png");
                    boolean jpeg = str2.endsWith(".jpeg");

                    if (jpg) str2 = ".jpg";
                    else if (png) str2 = ".png";
                    else if (jpeg) str2 = ".jpeg";

                    // Folder headers must fetch the next header here, because continue skips the
                    // fetch at the end of the loop. Without it the loop would not advance.
                    if (fileHeader.isDirectory()) {
                        fileHeader = archive.nextFileHeader();
                        continue;
                    } else if ((jpg || png || jpeg) && (lastIndex != 0)) {

                        File pageFile = new File(new StringBuilder(String.valueOf(currentDir))
                                .append(File.separator).append(imageIndex).append(str2).toString());

                        if (!pageFile.getParentFile().exists())
                            pageFile.getParentFile().mkdir();

                        // A failed write for one page is logged and the stream is closed, but the
                        // page's entry is still published and counted.
                        FileOutputStream pageOut = null;

                        try {
                            pageOut = new FileOutputStream(pageFile);
                            archive.extractFile(fileHeader, pageOut);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();

                        } catch (RarException e) {
                            e.printStackTrace();
                        } finally {
                            if (pageOut != null) {
                                try {
                                    pageOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        ArchiveEntry archiveEntry1 = new ArchiveEntry(activity);
                        archiveEntry1.extractDir = currentDir;
                        archiveEntry1.path = pageFile.getPath();
                        archiveEntry1.title = activity.getBaseName(file1);
                        archiveEntry1.file = pageFile;
                        // Type 1 marks a rar page, and size stays at its default 0.
                        archiveEntry1.type = 1;
                        archiveEntry1.archivePath = file1.getPath();
                        archiveEntry1.lastModified = file1.lastModified();

                        if (imageIndex == 0) {
                            activity.pendingBook = archiveEntry1;
                        }

                        publishProgress(archiveEntry1);
                        imageIndex++;
                    }
                    fileHeader = archive.nextFileHeader();
                }

            } catch (RuntimeException e) {
                e.printStackTrace();
                return true;

            } finally {
                if (archive != null) {
                    try {
                        archive.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread after process returns.
     */
    protected void finishTask(File result) {
        super.onPostExecute(result);
        // onPreExecute sets it to VISIBLE.
        this.loader.initManagers().setVisibility(View.INVISIBLE);

        // archiveSelected is reset whenever it was set, even when no page was found, so the next
        // run lists or scans again.
        if (activity.archiveSelected) {
            activity.archiveSelected = false;

            if (activity.pendingBook != null) {
                this.loader.dismissProgressDialog();
                this.loader.syncVersionCode().setText("(解压完成)");

                // The top activity is the last element of the application's activity list, which
                // must not be empty here.
                Vector<Activity> activities = ((XYZApplication) activity.getApplication()).getActivities();
                Activity act = activities.get(activities.size() - 1);

                if (act instanceof BookShelfActivity) {
                    ((BookShelfActivity) act).refreshShelfData();
                } else {
                    // -1 equals Activity.RESULT_OK.
                    activity.setResult(-1);
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast needs the array passed to execute to be a File[].
        return process((File[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishTask((File) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.loader.initManagers().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Object... arg1) {
        super.onProgressUpdate(arg1);

        // Only File values become rows, while ArchiveEntry values and null still reach
        // showFileList below.
        if (arg1 != null && arg1[0] != null && arg1[0] instanceof File) {


            File progressFile = (File) arg1[0];
            boolean zipFile = this.activity.hasExtension(progressFile, ".zip");
            boolean rarFile = this.activity.hasExtension(progressFile, ".rar");

            // With showRoot set, only folders and .zip or .rar files are added. Otherwise every
            // file and folder is added.
            if (this.activity.showRoot) {
                if (progressFile.isFile()) {
                    if (zipFile || rarFile) {
                        this.addFileItem(progressFile);
                    }
                } else {
                    if (progressFile.isDirectory()) {
                        this.addFileItem(progressFile);
                    }
                }
            } else {
                this.addFileItem(progressFile);

            }
        }
        // The list is redrawn after every published item, so a folder with n entries redraws n
        // times.
        this.activity.showFileList(this.activity.currentItems);
    }
}
