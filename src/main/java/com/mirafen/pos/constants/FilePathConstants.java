package com.mirafen.pos.constants;

/**
 * App内文件路径常量
 */
public class FilePathConstants {
    /** POS 文件存储路径 **/
    public static final String POS_FILE_PATH = "/data/data/com.mirafen.pos/files/pos/";
    /** BOXAPP 文件存储路径 **/
    public static final String BOXAPP_FILE_PATH = "/data/data/com.mirafen.pos/files/boxapp/";
}
