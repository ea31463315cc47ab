/*
 * Builds zip archives with DEFLATE compression, storing each source at the archive root under its
 * bare file name. zipFiles does all the writing: zipFolder passes it a folder's direct entries,
 * and zipLogFolder picks files by name prefix and rebuilds the archive, dropping the
 * alphabetically first file each time, until it fits a size limit.
 */
package app.log2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public ZipUtils() {
    }

    /**
     * The destination is deleted and rewritten on each call. Sources that cannot be opened are
     * skipped with a log entry, while other read or write errors abort the archive after both
     * streams are closed, leaving a partial file on disk.
     */
    public static void zipFiles(File[] srcFiles, File dstFile) throws IOException {

        // debug level or more verbose
        if (Logger.getLevel() <= 3) {
                // srcFiles must be non-null, since it is iterated here and again below.
                for (int i=0; i<srcFiles.length; i++) {
                    Logger.d("ZipUtils", "zipFiles: src file("+i+")=["+srcFiles[i].getPath()+"]");
                }
                Logger.d("ZipUtils", "zipFiles: dst file=["+dstFile.getPath()+"]");
        }

        if (dstFile.exists()) {
            dstFile.delete();
        }

        ZipOutputStream zipout = null;

        try {
            zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dstFile)));
            zipout.setMethod(ZipOutputStream.DEFLATED);

            // One 10240-byte buffer is reused for every file, and each read copies at most that
            // many bytes into the current entry.
            byte[] data = new byte[10240];
            for (File src : srcFiles) {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(src), 10240);

                    // Entry names are file names only, so two sources with the same name in
                    // different folders collide, and ZipOutputStream rejects the second with a
                    // ZipException, which aborts the archive.
                    zipout.putNextEntry(new ZipEntry(src.getName()));

                    int count;
                    while ((count = bis.read(data, 0, 10240)) != -1) {
                        zipout.write(data, 0, count);
                    }
                    zipout.closeEntry();
                } catch (FileNotFoundException fnfe) {
                    // a file that cannot be opened is skipped
                    Logger.e("ZipUtils", "failed to open file", fnfe);
                } catch (IOException ioe) {
                    Logger.e("ZipUtils", "failed to access file", ioe);
                    throw ioe;
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            // close failure is ignored
                        }
                    }

                }
            }
        } catch (FileNotFoundException fnfe) {
            Logger.e("ZipUtils", "failed to open file", fnfe);
            throw fnfe;
        } finally {
            if (zipout != null) {
                try {
                    // finish writes the central directory, and the nested finally closes the
                    // stream even if finish throws.
                    zipout.finish();
                } finally {
                    zipout.close();
                }
            }
        }
    }

    public static void zipFolder(File srcFolder, File dstFile) throws IOException {
        Logger.d("ZipUtils", "zipFolder: src folder=["+srcFolder.getPath()+"]" +
                ", dst file=["+dstFile.getPath()+"]");
        // listFiles gives null when the path is not a readable directory, which zipFiles cannot
        // take; subfolders fail to open and are skipped.
        File[] srcFiles = srcFolder.listFiles();

        zipFiles(srcFiles, dstFile);
    }

    /**
     * Names are ordered lexicographically and the first one is dropped as oldest, which holds when
     * names sort by age; e.g. log_01, log_02 and log_03 over the limit retry with log_02 and
     * log_03.
     */
    public static void zipLogFolder(File srcFolder,
                                    File dstFile,
                                    String toZipPrefix,
                                    long maxZipFileSize) throws IOException {
        Logger.d("ZipUtils", "zipLogFolder: src folder=["+srcFolder.getPath()+"]" +
                ", dst file=["+dstFile.getPath()+"]");
        File[] srcFiles = srcFolder.listFiles();
        TreeSet<File> zipFiles = new TreeSet<File>(new FileNameComparator());
        for (File f : srcFiles) {
            if (f.getName().startsWith(toZipPrefix)) {
                zipFiles.add(f);
            }
        }

        // With a limit below the size of an empty archive, removing every file still leaves it too
        // big, and first() then throws NoSuchElementException.
        do {
            File[] zipSrcFiles = zipFiles.toArray(new File[0]);
            zipFiles(zipSrcFiles, dstFile);

            // check if zipped file size exceeds maxZipFileSize
            long zipFileSize = dstFile.length();
            if (zipFileSize <= maxZipFileSize) {
                break;
            }

            // retry...
            Logger.d("ZipUtils", "zipLogFolder: too big zip file. length=["
                    +zipFileSize+"]"
                    +", maxSize=["+maxZipFileSize+"]");

            // remove oldest file from list
                Logger.d("ZipUtils", "zipLogFolder: remove oldest file. name=["
                        +zipFiles.first().getName()+"]");
            zipFiles.remove(zipFiles.first());
        } while (true);
    }


    /**
     * Case-sensitive character order, e.g. "log_10" sorts before "log_9", so numbers in names need
     * equal width to keep age order.
     */
    private static class FileNameComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            String nameLhs = lhs.getName();
            String nameRhs = rhs.getName();

            return nameLhs.compareTo(nameRhs);
        }
    }
}
