/*
 * Fetches remote content over HttpURLConnection either as one text string or as a file written
 * through FileUtil. Each fetch replaces the shared url field, so concurrent calls on one instance
 * overwrite each other's url.
 */
package com.callevex.playgame.download;

import android.util.Log;

import com.callevex.playgame.rxjavaretrofit.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpApkDownloader {
    private URL url = null;
    private final String TAG="TAG";

    public String download(String urlStr){
        StringBuffer sb=new StringBuffer();
        String line=null;
        BufferedReader buffer=null;
        try {
            url=new URL(urlStr);
            HttpURLConnection urlConn=(HttpURLConnection) url.openConnection();
            buffer=new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // readLine drops line breaks, so the returned text is all lines joined with no
            // separators; on an IOException whatever was read so far, possibly an empty string, is
            // returned.
            while((line=buffer.readLine())!=null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The whole body is logged at error level under the tag "TAG" on every call.
        Log.e(TAG,sb.toString());
        return  sb.toString();
    }

    /**
     *根据url将文件下载
     * @param urlStr
     * @param path
     * @param fileName
     * @return 1表示文件已存在，0表示文件下载成功，-1表示文件下载失败
     */
    public int downlaodFile(String urlStr,String path,String fileName){
        InputStream inputStream=null;
        try {
            FileUtil fileUtil=new  FileUtil();
            // The path is joined to the file name by plain concatenation, so path needs a trailing
            // separator for this check to look in the intended directory.
            if(fileUtil.isFileExist(path + fileName)){
                return 1;
            }else{
                // A failed connection or HTTP error status surfaces as an IOException here and
                // yields -1; the stream is closed in finally on every outcome.
                inputStream=getInputStearmFormUrl(urlStr);
                File resultFile= fileUtil.write2SDFromInput(path,fileName,inputStream);
                if(resultFile==null){
                    return -1;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 通过URL获得InputStream
     * @param urlStr
     * @return InputStream
     * @throws IOException
     */
    public InputStream getInputStearmFormUrl(String urlStr) throws IOException{
        InputStream inputStream;
        url=new URL(urlStr);
        HttpURLConnection urlconn=(HttpURLConnection) url.openConnection();

        // The caller owns the returned stream and must close it.
        inputStream=urlconn.getInputStream();

        return inputStream;
    }



}
