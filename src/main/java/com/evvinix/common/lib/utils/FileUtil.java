/*
 * File helpers that copy a file, read a text file, name a new video file under the public Pictures
 * folder, register that video in the media store, and extract a zip into the app cache. copyFile,
 * insertVideoToMediaStore, readFileToString and unzipFile catch their own exceptions instead of
 * throwing them. readFileToString and unzipFile report failures only through what they return.
 */
package com.evvinix.common.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * The destination is created before the source is checked, so a missing source leaves an empty
     * destination file. Otherwise the source is streamed in 1444-byte chunks, the running total is
     * printed, and any existing destination is truncated by the output stream.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File newFile = new File(newPath);
            if(!newFile.exists()){
                newFile.createNewFile();
            }

            File oldFile = new File(oldPath);
            if (oldFile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }
    /**
     * Only the directory is created, not the file. The name comes from the current milliseconds,
     * so two calls in the same millisecond return the same path.
     */
    public static File createVideoFile() {
        /*
        * 创建存储视频的文件夹
        * **/
        File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "glcamera");

        if (!videoDir.exists()) {
            boolean isCreateSuccess;
            isCreateSuccess = videoDir.mkdirs();
            Log.i("glcamera", "文件夹创建状态--->" + isCreateSuccess);
        }
        return new File(videoDir.getPath() + File.separator + "video_" + System.currentTimeMillis() + ".mp4");
    }

    public static void insertVideoToMediaStore(Context context, File videoFile, long length, int width, int height) {

        try {
            /*
            * 将文件加入系统的媒体库中
            * */

            long current = System.currentTimeMillis();
            // DATE_TAKEN is stored in milliseconds and the other dates in seconds, all from one
            // truncated second. For example, current 1234567 gives dateSeconds 1234 and DATE_TAKEN
            // 1234000.
            long dateSeconds = current / 1000;
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_TAKEN, dateSeconds * 1000);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, dateSeconds);
            values.put(MediaStore.Video.Media.DATE_ADDED, dateSeconds);
            values.put(MediaStore.Video.Media.DURATION, length);
            values.put(MediaStore.Video.Media.HEIGHT, height);
            values.put(MediaStore.Video.Media.WIDTH, width);
            values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
            values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            values.put(MediaStore.Video.Media.SIZE, videoFile.length());
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * readLine drops the line terminators and each line gets '\n' back, so the result always ends
     * with a newline when the file has text. A missing file yields "", while any other read error
     * yields null.
     */
    public static String readFileToString(String filePath){
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
            String line = reader.readLine();
            while (line != null) {
                sb.append(line).append('\n');
                line = reader.readLine();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Extracts into outputName under the app cache directory and returns the paths of the file
     * entries. A failure part way returns the paths collected so far.
     */
    public static List<String> unzipFile(String inputPath, String outputName) {
        List<String> filePathList = new ArrayList<>();
        final String outputPath = CommonUtils.getApplication().getCacheDir().getAbsolutePath() + File.separator + outputName;

        InputStream fin = null;

        try {
            fin = new FileInputStream(inputPath);
            File outputFile = new File(outputPath);
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry entry;
            entry = zin.getNextEntry();
            byte[] bytes = new byte[1048576];
            String canonicalOutputPath = outputFile.getCanonicalPath() + File.separator;
            while (entry != null)
            {
                // 跳过会解压到输出目录之外的条目
                if (!new File(outputPath + File.separator + entry.getName()).getCanonicalPath().startsWith(canonicalOutputPath))
                {
                    entry = zin.getNextEntry();
                    continue;
                }
                if (entry.isDirectory())
                {
                    File targetDir = new File(outputPath + File.separator + entry.getName());
                    if (!targetDir.exists())
                    {
                        targetDir.mkdir();
                    }
                }
                else
                {
                    File targetPath = new File(outputPath + File.separator + entry.getName());
                    // The path is listed before the existence check, so a file that is already
                    // there is still reported but keeps its old content.
                    filePathList.add(targetPath.getPath());
                    if (!targetPath.exists())
                    {
                        targetPath.createNewFile();
                    }
                    else {
                        entry = zin.getNextEntry();
                        continue;
                    }
                    FileOutputStream fout = null;
                    try {
                        fout = new FileOutputStream(targetPath);

                        int counts;
                        // The zip stream returns only the current entry's bytes and reports the
                        // end at the entry boundary.
                        while ((counts = zin.read(bytes)) > 0)
                        {
                            fout.write(bytes, 0, counts);
                        }
                        fout.close();

                    } catch (Exception e) {
                        // After a write error the partial file stays on disk and stays in the
                        // returned list.
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (Exception closeException) {
                            }
                        }
                    }

                }
                entry = zin.getNextEntry();
            }
            zin.close();
        } catch (Exception e) {
            Log.d("FileUtil", "inputPath=" + inputPath);
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }

        return filePathList;
    }
}
