/*
 * File helpers for timestamped files kept to a limited count. createTimestampedFile prepares the
 * directory, prunes it and names a new file after the current time. trimOldFiles prunes a
 * directory to a count, and getLastFile picks the name that sorts last. Pruning deletes names in
 * ascending sorted order, so with timestamped names the oldest files go first. There are also a
 * recursive delete, a choice between external and private storage, and a mount check.
 */
package app.log2;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import constants.ActionConstants;
import locator.ServiceLocator;

public class FileUtils {

    /**
     * Returns only a path; no file is created on disk. If a regular file sits at dir's path, it is
     * deleted and a directory is made in its place.
     */
    public static final File createTimestampedFile(File dir, int maxFiles, String aPrefix, String aSuffix) {
        if ( dir.exists() ) {
            if ( dir.isDirectory() ) {
                Logger.verbose("FileUtils", "reuse existing dir. path=["+dir.getPath()+"]");
            } else {
                boolean bval = dir.delete();
                Logger.verbose("FileUtils", "deleting existing file. path=["+dir.getPath()+"], bval=["+bval+"]");
                bval = dir.mkdirs();
                Logger.verbose("FileUtils", "make dir. path=["+dir.getPath()+"], bval=["+bval+"]");
            }
        } else {
            boolean bval = dir.mkdirs();
            Logger.verbose("FileUtils", "make dir. path=["+dir.getPath()+"], bval=["+bval+"]");
        }

        String[] oldFiles = dir.list();
        // Deletes files until fewer than maxFiles remain, leaving room for the new one. Example:
        // with maxFiles 3 and 4 files, the two lowest names are deleted, 2 remain, and the new
        // file brings the count to 3. A failed delete is skipped and does not count.
        if ( oldFiles != null && oldFiles.length >= maxFiles ) {
            Set<String> s = new TreeSet<String>();
            for (int i=0; i<oldFiles.length; i++) {
                s.add(oldFiles[i]);
            }

            int n = oldFiles.length;
            for (String fname : s) {
                File f = new File(dir, fname);
                boolean ret = f.delete();
                Logger.debug("FileUtils", "delete old file. path=["+f.getPath()+"], ret=["+ret+"]");
                if ( ret ) {
                    n--;
                } else {
                    continue;
                }

                if ( n < maxFiles ) {
                    break;
                }
            }
        }

        CharSequence s = DateFormat.format("yyyyMMdd-kkmmss", new Date());

        StringBuilder sb = new StringBuilder(aPrefix);
        sb.append("-");
        sb.append(s);
        // A suffix of "txt" gets a dot added, while ".txt" is used as is. Two calls within the
        // same second produce the same name.
        if ( ! aSuffix.startsWith(".") ) {
            sb.append(".");
        }
        sb.append(aSuffix);
        String fname = sb.toString();

        File destFile = new File(dir, fname);

        return destFile;
    }

    /**
     * Unlike createTimestampedFile, this deletes only until at most modelFiles remain. Example:
     * with modelFiles 3 and 5 files, the two lowest names are deleted.
     */
    public static void trimOldFiles(File dir, int modelFiles) {
        String[] oldFiles = dir.list();
        if ( oldFiles != null && oldFiles.length > modelFiles ) {
            Set<String> s = new TreeSet<String>();
            for (int i=0; i<oldFiles.length; i++) {
                s.add(oldFiles[i]);
            }

            int n = oldFiles.length;
            for (String fname : s) {
                File f = new File(dir, fname);
                boolean ret = f.delete();
                Logger.debug("FileUtils", "delete old file. path=["+f.getPath()+"], ret=["+ret+"]");
                if ( ret ) {
                    n--;
                } else {
                    continue;
                }

                if ( n <= modelFiles ) {
                    break;
                }
            }
        }
    }

    /**
     * An empty or unlistable directory is deleted. Otherwise it deletes the files, recurses into
     * subdirectories, and then deletes the directory itself.
     */
    public static void deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            dir.delete();
            return;
        }
        // Failed deletes are ignored. If anything is left inside, the final dir.delete() fails as
        // well.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteRecursively(files[i]);
            }
            else {
                files[i].delete();
            }
        }
        dir.delete();
    }

    /**
     * Returns null for an empty or unlistable directory. Otherwise it returns the name that sorts
     * last, which for timestamped names is the newest.
     */
    public static final File getLastFile(File dir) {
        String[] filenames = dir.list();

        if ( filenames != null && filenames.length != 0 ) {
            TreeSet<String> s = new TreeSet<String>();
            for ( String fname : filenames ) {
                s.add(fname);
            }
            return new File(dir, s.last());
        }
        return null;
    }

	/**
	 * External storage, when mounted, uses the directory supplied by the ActionConstants object
	 * that ServiceLocator returns for key 10. Otherwise the file goes under the app-private
	 * directory from getDir.
	 */
	public static final File getStorageFile(Context context, String filename) {
		if ( isExternalStorageMounted() ) {
            ActionConstants actionConstants = (ActionConstants) ServiceLocator.get(10);
			return new File(actionConstants.getExternalStorageDir(context), filename);
		}
		return new File(context.getDir("files", Context.MODE_PRIVATE), filename);
	}

    /**
     * Returns false for a missing path, a regular file, an unlistable directory or an empty
     * directory.
     */
    public static boolean isNonEmptyDirectory(File dir) {
        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        String[] list = dir.list();
        if (list == null || list.length == 0) {
            return false;
        }
        return true;
    }

	/**
	 * Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
	 */
	public static final boolean isExternalStorageMounted() {
		final String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) 
			return true;
		else
			return false;
	}

}
