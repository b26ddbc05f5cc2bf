/*
 * A single process-wide instance creates working folders under external storage and offers file
 * helpers. These build paths, copy streams to files, list, delete or total folder contents, and
 * read or write text. getInstance creates it once along with the pfxcert and capture folders, and
 * later calls only replace the context. Folder-relative helpers go through getFolderPath, which
 * puts the static rootPath in front only when a context is held.
 */
package com.quasadex.pdf.seal.written.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件管理器
 */
public class FileManager {

    /** 根目录 */
    public static String rootPath;

    /** PFX证书目录 */
    public final static String FOLDER_PFXCERT = "pfxcert";

    /** 捕获目录 */
    public final static String FOLDER_CAPTURE = "capture";

    /**
     * When non-null, folder names resolve under rootPath; when null, they are used as given.
     */
    private Context context;

    private static FileManager manager;

    /**
     * A null ctx on later calls keeps the earlier context. If the constructor throws, manager
     * stays null and the next call tries again.
     */
    public static FileManager getInstance(Context ctx) throws IOException {
        if (manager == null) {
            manager = new FileManager(ctx);
        } else if (ctx != null) {
            manager.context = ctx;
        }
        return manager;
    }

    private FileManager(Context ctx) throws IOException {
        context = ctx;
        // rootPath ends in "/", and getFolderPath adds another, giving paths like
        // ".../quasadex//pfxcert".
        rootPath = Environment.getExternalStorageDirectory()+"/quasadex/";
        // Both folders are created up front, and a failure here surfaces as IOException from
        // getInstance.
        checkDir(this.getFolderPath(FileManager.FOLDER_PFXCERT));
        checkDir(this.getFolderPath(FileManager.FOLDER_CAPTURE));
    }

    /**
     * 检查目录
     */
    private void checkDir(String path) throws IOException {
        File f = new File(path);
        if (!f.exists()) {
            // mkdirs also creates missing parents; false means the directory could not be made.
            if (!f.mkdirs()) {
                throw new IOException("无法创建缓存目录");
            }
        }
    }

    /**
     * 获取目录
     *
     * @param folder 目录名称,无上下文时直接返回该名称
     */
    public String getFolderPath(String folder) {
        String fd = null;
        if (context != null) {
            // With a context, "pfxcert" becomes rootPath plus "/pfxcert"; without one it stays
            // "pfxcert".
            fd = rootPath + "/" + folder;
        } else {
            fd = folder;
        }
        return fd;
    }

    /** 文件是否存在 */
    public boolean existFile(String folder, String file) {
        File f = new File(this.getFilePath(folder, file));
        return f.exists();
    }

    /** 读取文件路径 */
    public String getFilePath(String folder, String file) {
        return this.getFolderPath(folder) + "/" + file;
    }

    /** 读取文件长度 */
    public long getFileSize(String folder, String file) {
        File f = new File(this.getFilePath(folder, file));
        // A missing file reports length 0.
        return f.length();
    }

    /** 移动文件 */
    public void moveFile(String folderFrom, String fileFrom, String folderTo, String fileTo) {
        moveFile(this.getFilePath(folderFrom, fileFrom), folderTo, fileTo);
    }

    /** 移动文件 */
    public void moveFile(String fileFrom, String folderTo, String fileTo) {
        // Copies the source into folderTo/fileTo through writeFile and leaves the source file in
        // place. Any exception, including a missing source, is printed and swallowed.
        try {
            FileInputStream in = new FileInputStream(fileFrom);
            this.writeFile(in, folderTo, fileTo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 复制文件 */
    public void copyFile(String fileFrom, String folderTo, String fileTo) throws IOException {
        // Unlike moveFile, failures here reach the caller as IOException.
        FileInputStream in = new FileInputStream(fileFrom);
        this.writeFile(in, folderTo, fileTo);
    }

    /** 写入流到目录下的文件 */
    public void writeFile(InputStream stream, String folder, String file) throws IOException {
        // Copies in 4096-byte chunks and overwrites any existing target. The input stream is
        // closed even if the output cannot be opened, so callers must not reuse it.
        byte data[] = new byte[4096];
        int i = 0;
        int count;
        OutputStream os;
        try {
            os = new FileOutputStream(this.getFilePath(folder, file));
        } catch (IOException e) {
            stream.close();
            throw e;
        }
        try {
            while ((count = stream.read(data)) > 0) {
                // The running total only feeds the debug log.
                i += count;
                os.write(data, 0, count);
                Log.d("下载长度", i+"");
            }
            os.flush();
        } finally {
            stream.close();
            os.close();
        }
    }

    /** 删除文件 */
    public void deleteFile(String folder, String file) {
        File f = new File(this.getFilePath(folder, file));
        // The delete result is ignored, so failures are silent.
        f.delete();
    }

    /** 删除目录下的所有文件 */
    public void deleteFiles(String folder) {
        // listFile returns null for a missing folder, so nothing is deleted then. Subfolders are
        // not recursed into, and a non-empty one is not removed.
        File[] fs = this.listFile(folder);
        if (fs != null) {
            for (File f : fs) {
                f.delete();
            }
        }
    }

    /** 统计目录下的所有文件的大小 */
    public long getAllFileSize(String folder) {
        File[] fs = this.listFile(folder);
        long flen = 0;
        if (fs != null) {
            for (File f : fs) {
                // Sums only the direct entries and does not descend into subfolders.
                flen += f.length();
            }
        }
        return flen;
    }

    /** 读取目录下的所有文件 */
    public File[] listFile(String folder) {
        File f = new File(this.getFolderPath(folder));
        return f.listFiles();
    }

    /** 获取目录下指定后缀名的文件 */
    public Map<String,String> getTypeOfFiles(String folder,String type){
        Map<String,String> aimFiles = new HashMap<String,String>();//声明符合条件的文件名称集合，
        // folder is used as a path directly, not through getFolderPath. It must be an existing
        // directory, or listFiles returns null and the loop throws.
        File root = new File(folder);//获取指定的文件夹
        File[] fileList = root.listFiles();//获取指定目录下的所有文件
        for(File f:fileList){
            String filename = f.getName();//获取文件名称（包含后缀名）
            int extloc = filename.lastIndexOf(".");//截取文件名后缀名所在位置
            // extloc > 0 skips names whose only dot is the first character. For example,
            // "cert.pfx" with type "pfx" maps key "cert" to its absolute path. Names differing
            // only in extension case, such as "cert.PFX", share the key "cert", and the later one
            // wins.
            if(extloc > 0){
                String extname = filename.substring(extloc);//获取文件后缀名
                //判断后缀名是否与指定后缀名相同
                if(extname != null&&extname!=""&&extname.toUpperCase().equalsIgnoreCase("."+type.toUpperCase())){
                    filename = filename.substring(0, extloc);
                    aimFiles.put(filename, f.getAbsolutePath());//将此文件名称加入集合
                }
            }
        }
        return aimFiles;//返回查询到的符合条件的文件名称集合
    }

    public void writeFile(InputStream stream, String file) throws IOException {
        // Defaults to closing the input stream after the copy.
        this.writeFile(stream, file, true);
    }

    /** 写入流到文件 */
    public void writeFile(InputStream stream, String file, boolean closeStream) throws IOException {
        byte data[] = new byte[4096];
        int count;
        // file here is a full path, not resolved through getFolderPath.
        OutputStream out = new FileOutputStream(file);
        try {
            while ((count = stream.read(data)) > 0) {
                out.write(data, 0, count);
            }
        } finally {
            if (closeStream) {
                stream.close();
            }
            // The output is always flushed and closed; the input is closed only when closeStream
            // is true.
            out.flush();
            out.close();
        }
    }

    /** 获取流 */
    public InputStream getFileStream(String folder, String file) throws IOException {
        return new FileInputStream(this.getFilePath(folder, file));
    }

    /** 写入String到文件 */
    public void writeFileString(String data, String folder, String file) throws IOException {
        FileWriter w = new FileWriter(this.getFilePath(folder, file));
        try {
            w.write(data);
        } finally {
            w.close();
        }
    }

    /** 读取String */
    public String getFileString(String folder, String file) throws IOException {
        FileReader reader = new FileReader(this.getFilePath(folder, file));
        BufferedReader br = new BufferedReader(reader);

        try {
            String readline = "";
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so the lines are joined with nothing between them:
            // "a\nb" reads back as "ab".
            while (br.ready()) {
                readline = br.readLine();
                sb.append(readline);
            }
            return sb.toString();
        } finally {
            reader.close();
            br.close();
        }
    }

    /** 读取模板下String */
    public String getTemplateFileString(String folder, String file) throws IOException {
        // Same line joining as getFileString, but the bytes are decoded as GBK instead of the
        // platform default.
        InputStreamReader isr = new InputStreamReader(new FileInputStream(this.getFilePath(folder, file)), "gbk");
        BufferedReader br = new BufferedReader(isr);
        try {
            String readline = "";
            StringBuilder sb = new StringBuilder();
            while (br.ready()) {
                readline = br.readLine();
                sb.append(readline);
            }
            return sb.toString();
        } finally {
            isr.close();
            br.close();
        }
    }
}
