package com.lanvovex.version;

import android.os.Environment;

/**
 * Z2r自动更新涉及的常量类
 */
public class UpdateConst {
    /**
     * 自动更新apk文件下载的根路径
     */
    public static final String APK_DOWNLOAD_ROOTPATH = Environment.getExternalStorageDirectory() + "/lanvovex";
    /**
     * apk文件的扩展名
     */
    public static final String APK_EXTENSION = ".apk";


    /**
     * ENCODE_MARK
     */
    public static final String ENCODE_MARK = "UTF-8";
    /**
     * /sdcard/
     */
    public static final String SDCARD_ROOT = "/sdcard/";
    /**
     * apk类型
     */
    public static final String PACKAGE_ARCHIVE = "application/vnd.android.package-archive";
    /**
     * 反射生成set方法的字符串
     */
    public static final String SET = "set";
    /**
     * 产品标志
     */
    public static final String PRODUCT_MARK = "productId";
    /**
     * 版本标示
     */
    public static final String VERSION_FLAG = "versionFlag";

    /**
     * 1为必须升级
     */
    public static final String FORCE_UPDATE = "1";
}
