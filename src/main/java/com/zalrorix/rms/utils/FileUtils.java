/*
 * Housekeeping for the app's storage folders under the roots held by PdaApp: creating folders with
 * a .nomedia marker, deleting entries older than a cutoff, zipping one log file and reading an
 * APK's version name. Cutoffs are epoch milliseconds compared with File.lastModified, so an entry
 * goes only when it was last modified strictly before the cutoff. PurgeMediaFiles fans one cutoff
 * out across the image folders, deleting flat files in some and whole subdirectories in others.
 * Failures are mostly swallowed or written to the app log.
 */
package com.zalrorix.rms.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalrorix.rms.PdaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    public static void CreateMediaFolder(File f)
    {
        // Runs only for a missing folder, so an existing folder without a .nomedia marker is left
        // as it is. A failure to create the marker is ignored.
        if(f.exists() == false)
        {
            f.mkdirs();
            File nmf = new File(f, ".nomedia");
            try {
                nmf.createNewFile();
            } catch (IOException e) {

            }
        }
    }

    public static void deleteFiles(File directory, long purgeBefore) {
        if(directory.exists()) {
            File[] files = directory.listFiles();
            if(files != null) {
                for (File f : files) {
                    // Only direct children are checked, and the .nomedia marker is kept whatever
                    // its age. An old subdirectory is removed by File.delete only if it is already
                    // empty.
                    if(f.getName().equals(".nomedia"))
                        continue;
                    if (f.lastModified() < purgeBefore) {
                        f.delete();
                    }
                }
            }
        }
    }

    public static void deleteChildDirectories(File directory, long purgeBefore) {
        if(directory.exists()) {
            File[] files = directory.listFiles();
            if(files != null) {
                for (File f : files) {
                    // purge directories older than specified date
                    if(f.isDirectory() && f.lastModified() < purgeBefore) {
                        deleteDirectory(f);
                    }
                }
            }
        }
    }

    public static void deleteDirectory(File directoryToBeDeleted) {
        try {
            // Works depth-first: children are removed before their parent because File.delete
            // fails on a non-empty directory. For a plain file, listFiles returns null and only
            // the file itself is deleted.
            File[] allContents = directoryToBeDeleted.listFiles();
            if (allContents != null) {
                for (File file : allContents) {
                    deleteDirectory(file);
                }
            }
            directoryToBeDeleted.delete();
        } catch (Exception e) {

        }
    }

    public static void PurgeNonMediaFiles(){
        if(PdaApp.STORAGE_ROOT_FOLDER.exists())
        {
            Calendar cal = Calendar.getInstance();
            // Sets a seven-day cutoff for logs, archives and downloaded packages in the root
            // folder. The extension check is case-insensitive, so "LOG.TXT" counts.
            cal.add(Calendar.DAY_OF_MONTH, -7);
            long logFilePurge = cal.getTimeInMillis();

            File[] files = PdaApp.STORAGE_ROOT_FOLDER.listFiles();
            if (files != null)
                for (File f : files) {
                    if(f.getName().equals(".nomedia"))
                        continue;
                    if (f.getName().equals(".DeviceId"))
                        continue;
                    if((f.getName().toLowerCase().endsWith(".txt") || f.getName().toLowerCase().endsWith(".zip") || f.getName().toLowerCase().endsWith(".apk")) && f.lastModified() < logFilePurge)
                        f.delete();
                }
        }
    }

    public static void PurgeMediaFiles(int daysToKeep) {
        Calendar cal = Calendar.getInstance();
        // The cutoff is now plus daysToKeep days, e.g. -30 gives a time thirty days ago.
        cal.add(Calendar.DAY_OF_MONTH, daysToKeep);
        long purgeBefore = cal.getTimeInMillis();

        deleteFiles(PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER, purgeBefore);
        deleteFiles(PdaApp.STORAGE_FUEL_ENTRY_IMAGE_FOLDER, purgeBefore);
        deleteChildDirectories(PdaApp.STORAGE_INVENTORY_IMAGES_FOLDER, purgeBefore);
        deleteChildDirectories(PdaApp.STORAGE_FORM_IMAGES_FOLDER, purgeBefore);
        DeleteJobsImages(purgeBefore);
    }

    public static void DeleteJobsImages(long purgeBefore) {
        // job image folders are directories whose name contains a hyphen
        File[] directories = PdaApp.STORAGE_ROOT_FOLDER.listFiles((dir, name) -> {
            File file = new File(dir, name);
            // Plain files and folders without a hyphen are excluded here. The folder's own
            // timestamp then decides below whether it is old enough.
            return file.isDirectory() && name.contains("-") && !name.equals(".nomedia") && !name.equals(".DeviceId");
        });

        if (directories == null)
            return;

        for (File jobDirectory : directories) {
            if (jobDirectory.lastModified() < purgeBefore) {
                deleteDirectory(jobDirectory);
            }
        }
    }

    public static void DeleteFiles(File fileOrDirectory) {
        // Empties a directory bottom-up but never deletes the directory passed in. A plain file
        // argument is deleted directly.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                DeleteFiles(child);
                child.delete();
            }
        else
            fileOrDirectory.delete();
    }

    public static void DeleteFile(File file) {
        if(file == null)
            return;

        if(file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                PdaApp.logToLogFile(Log.getStackTraceString(e));
            }//and ignore delete errors.
        }
    }

    public static File GetZipFileFromLogFile(File logFileToZip) {
        if (logFileToZip.exists()) {

            byte[] buffer = new byte[2048];
            try {
                String zipFileName = "";
                // The name before the last period is kept, e.g. "app.log.txt" gives "app.log.zip".
                // A name whose first period is at index 0, such as ".log", keeps its full name and
                // becomes ".log.zip".
                int lastIndexOfPeriod = logFileToZip.getName().indexOf(".");
                if (lastIndexOfPeriod > 0)
                    zipFileName = logFileToZip.getName().substring(0, logFileToZip.getName().lastIndexOf("."));
                else
                    zipFileName = logFileToZip.getName();

                // The zip always goes to the storage root. createNewFile leaves an existing file
                // in place, and the FileOutputStream below then truncates it.
                File zipFile = new File(PdaApp.STORAGE_ROOT_FOLDER, zipFileName + ".zip");
                zipFile.createNewFile();

                // Try-with-resources closes the streams in reverse order, so the zip stream is
                // finished before the file stream closes.
                try (FileOutputStream fos = new FileOutputStream(zipFile);
                     ZipOutputStream zos = new ZipOutputStream(fos);
                     FileInputStream fis = new FileInputStream(logFileToZip)) {

                    // The archive holds one entry named after the source file, without its folder
                    // path.
                    ZipEntry ze = new ZipEntry(logFileToZip.getName());
                    zos.putNextEntry(ze);

                    int length;
                    // Copies in 2048-byte chunks; read returns -1 at end of file, which ends the
                    // loop.
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }

                    zos.closeEntry();
                }

                if (zipFile.exists())
                    return zipFile;

            } catch (IOException ex) {
                PdaApp.logToLogFile("error zipping log files - " + logFileToZip.getPath());
            }
        } else {
            PdaApp.logToLogFile("File not found to zip...");
        }
        return null;
    }

    public static String getShortFileName(String filePath) {
        if (filePath == null || filePath.isEmpty())
            return "";
        int lastSlashIndex = filePath.lastIndexOf("/");
        // Returns only the part after the last forward slash, e.g. "/sdcard/a/b.jpg" gives
        // "b.jpg". No slash, or a trailing slash, gives "".
        if (lastSlashIndex == -1 || lastSlashIndex == filePath.length() - 1)
            return "";
        return filePath.substring(lastSlashIndex + 1);
    }

    public static String getApkVersionName(File apkFile) {
        String versionName = null;
        if (apkFile == null || !apkFile.exists()) {
            PdaApp.logToLogFile("No .apk file has been downloaded yet");
            return versionName;
        }
        PackageManager pm = PdaApp.context.getPackageManager();
        // Reads package metadata from the archive without installing it. A null result means
        // parsing failed and the version stays null.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        if (packageInfo != null)
            versionName = packageInfo.versionName;
        else
            PdaApp.logToLogFile("Failed to parse the APK file.");
        return versionName;
    }
}
