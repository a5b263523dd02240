package com.melnovex.doctor.lib.base;

public class Constants {
    public static class ConfigValue {
        /**
         * 后台地址: the back end on this machine, or the address that -Dserver.url gives
         */
        public static final String SERVER_URL = System.getProperty("server.url", "http://127.0.0.1:8080/");
    }

    /**
     * 上传的图片从这里读取, before its fileUrl
     */
    public static final String IMAGE_URL = ConfigValue.SERVER_URL + "image/";
}
