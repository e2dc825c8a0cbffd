/*
 * Holds the reply to an avatar upload: a result code and a response whose files list gives one
 * filePath per entry, nested as response, files, then filePath.
 */
package com.pelratix.YCNetCarPassenger.bean;

import java.util.List;

//上传头像返回
public class ImageBean {
    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private List<FilesBean> files;

        public List<FilesBean> getFiles() {
            return files;
        }

        public static class FilesBean {
            private String filePath;

            public String getFilePath() {
                return filePath;
            }
        }
    }
}
