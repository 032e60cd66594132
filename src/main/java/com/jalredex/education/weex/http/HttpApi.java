/*
 * Builds multipart upload requests for one file at a time and sends them asynchronously through
 * HttpRequest. The base URL comes from the system property school.server, with a fixed fallback.
 */
package com.jalredex.education.weex.http;

import com.jalredex.education.weex.http.api.HttpConnectListener;
import com.jalredex.education.weex.http.api.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpApi {

    public static void uploadFile(File file, HttpConnectListener<Object> httpConnectListener) {

        List<File> tempList = new ArrayList<>();
        // The multipart constructor takes a file list, so the single file is wrapped; the null map
        // means no text fields are sent.
        tempList.add(file);

        String path = System.getProperty("school.server", "https://api.example") + "/teach/oss/upload/image";
        HttpRequest httpRequest = new HttpRequest(path, null, tempList);
        httpRequest.executeHttpRequest(httpConnectListener);
    }

    public static void uploadOssVideo(File file, HttpConnectListener<Object> httpConnectListener) {

        List<File> tempList = new ArrayList<>();
        tempList.add(file);

        String path = System.getProperty("school.server", "https://api.example") + "/teach/oss/upload/video";
        HttpRequest httpRequest = new HttpRequest(path, null, tempList);
        httpRequest.executeHttpRequest(httpConnectListener);
    }

    /**
     * Delegates to uploadFile, so the audio file goes to the same /teach/oss/upload/image path.
     */
    public static void uploadOssAudio(File file, HttpConnectListener<Object> httpConnectListener) {

        uploadFile(file, httpConnectListener);
    }
}
