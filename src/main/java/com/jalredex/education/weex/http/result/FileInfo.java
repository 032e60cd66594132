/*
 * Plain data holder with two public string fields for an uploaded file's id and URL.
 */
package com.jalredex.education.weex.http.result;

//单文件上传响应
public class FileInfo {
    public String file_id;
    public String file_url;
}
