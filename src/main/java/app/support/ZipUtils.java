/*
 * Builds AES-256 encrypted, deflate-compressed zip archives with zip4j. zipFiles streams each
 * given file into a new archive at dst, replacing any existing file there, and zipFolder passes a
 * folder's entries to it. zipLogFolder keeps only files whose names start with a prefix and
 * rebuilds the archive until it is no larger than a size limit, dropping the file with the
 * smallest name on each pass.
 */
package app.support;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.util.CrcUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.TreeSet;

import app.log2.Logger;

public class ZipUtils {
   public static File zipFiles(File[] files, File dst, String passwd) throws IOException {
      // The per-file debug lines are built only when Logger.getLevel() is at most 3.
      if(Logger.getLevel() <= 3) {
         for(int index = 0; index < files.length; ++index) {
            Logger.debug("ZipUtils2", "zipFiles: src file(" + index + ")=[" + files[index].getPath() + "]");
         }

         Logger.debug("ZipUtils2", "zipFiles: dst file=[" + dst.getPath() + "]");
      }

      if(dst.isFile()) {
         dst.delete();
      }

      BufferedInputStream src = null;
      byte[] buffer = null;
      ZipOutputStream zip = null;
      char[] aesKey = null;
      if(passwd != null) {
         aesKey = passwd.toCharArray();
      }

      try {
         zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dst)), aesKey);
         ZipParameters params = new ZipParameters();
         params.setCompressionMethod(CompressionMethod.DEFLATE);
         params.setCompressionLevel(CompressionLevel.NORMAL);
         // One ZipParameters object is reused for every entry, and only the entry name changes
         // from file to file.
         params.setEncryptFiles(true);
         params.setEncryptionMethod(EncryptionMethod.AES);
         params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
         buffer = new byte[10240];
         File[] entries = files;
         int count = files.length;

         for(int index = 0; index < count; ++index) {
            File entry = entries[index];

            try {
               if(params.isEncryptFiles() && params.getEncryptionMethod() == EncryptionMethod.ZIP_STANDARD) {
                  params.setEntryCRC(CrcUtil.computeFileCrc(entry, null));
               }

               // Entries are named by the file name alone, so any directory part of the source
               // path is dropped.
               params.setFileNameInZip(entry.getName());
               src = new BufferedInputStream(new FileInputStream(entry), 10240);
               zip.putNextEntry(params);

               // Copies in 10240-byte chunks, so a 25000-byte file takes three writes of 10240,
               // 10240 and 4520 bytes.
               while(true) {
                  int read = src.read(buffer, 0, 10240);
                  if(read == -1) {
                     break;
                  }

                  zip.write(buffer, 0, read);
               }

               zip.closeEntry();
            } catch (ZipException zipError) {
               Logger.error("ZipUtils2", "failed to create zip file", zipError);
               // The ZipException is rethrown as a plain IOException that carries only its
               // message.
               throw new IOException("failed to create zip file: " + zipError.getMessage());
            } catch (FileNotFoundException notFound) {
               // a source file that cannot be opened is skipped
               Logger.warn("ZipUtils2", "failed to open file", notFound);
            } catch (IOException ioError) {
               // Any other IO error while reading a source aborts the whole archive.
               Logger.warn("ZipUtils2", "failed to access file", ioError);
               throw ioError;
            } finally {
               if(src != null) {
                  try {
                     src.close();
                  } catch (IOException ignored) {
                     ;
                  }
               }

            }
         }

         zip.close();
         // zip is cleared after a successful close so that the finally block does not close it
         // again.
         zip = null;
         return dst;
      } catch (FileNotFoundException notFound) {
         Logger.warn("ZipUtils2", "failed to open file", notFound);
         throw notFound;
      } finally {
         // The archive is closed even on failure. Close errors on that path are ignored so they do
         // not replace the original exception.
         if(zip != null) {
            try {
               zip.close();
            } catch (Exception ignored) {
               ;
            }
         }

      }
   }

   public static void zipFolder(File srcFolder, File dst, String passwd) throws IOException {
      Logger.debug("ZipUtils2", "zipFolder: src folder=[" + srcFolder.getPath() + "], dst file=[" + dst.getPath() + "]");
      File[] files = srcFolder.listFiles();
      zipFiles(files, dst, passwd);
   }

   public static void zipLogFolder(File srcFolder, File dst, String passwd, String namePrefix, long sizeLimit) throws IOException {
      Logger.debug("ZipUtils2", "zipLogFolder: src folder=[" + srcFolder.getPath() + "], dst file=[" + dst.getPath() + "]");
      File[] files = srcFolder.listFiles();
      // The comparator orders by File.getName, so first() is the file with the lexicographically
      // smallest name, and that is the one the loop drops.
      TreeSet list = new TreeSet(new ZipUtils.FileNameComparator());
      File[] candidates = files;
      int count = files.length;

      for(int index = 0; index < count; ++index) {
         File candidate = candidates[index];
         if(candidate.getName().startsWith(namePrefix)) {
            list.add(candidate);
         }
      }

      // drop the oldest files until the archive fits the size limit
      do {
         candidates = (File[])list.toArray(new File[0]);
         // Each pass rebuilds the whole archive from scratch, because zipFiles deletes the
         // previous dst first.
         zipFiles(candidates, dst, passwd);
         // Example: with a limit of 1000 and files log1, log2 and log3 zipping to 1500 bytes, log1
         // is dropped and log2 and log3 are zipped again; the loop stops once the result is at
         // most 1000.
         if(dst.length() <= sizeLimit) {
            break;
         }

         Logger.debug("ZipUtils2", "zipLogFolder: too big zip file. length=[" + dst.length() + "], maxSize=[" + sizeLimit + "]");
         Logger.debug("ZipUtils2", "zipLogFolder: remove oldest file. name=[" + ((File)list.first()).getName() + "]");
         list.remove(list.first());
      } while(true);

   }

   private static class FileNameComparator implements Comparator<File> {
      private FileNameComparator() {
      }

      @Override
      public int compare(File lhs, File rhs) {
         return lhs.getName().compareTo(rhs.getName());
      }
   }
}
