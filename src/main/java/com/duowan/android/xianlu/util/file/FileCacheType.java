/*
 * Lists the cache files that FileCacheUtil reads and writes. Each constant pairs a numeric code
 * with the file name used under the package files directory. The codes 1 to 9 map back to
 * constants through a linear scan.
 */
package com.duowan.android.xianlu.util.file;

public enum  FileCacheType {

    POP_WAY_LIST(1, "pop_way_list"),

    USER_INFO(2, "user_info"),

    MSG_INFO_LIST(3, "msg_info_list"),

    POP_TITLE_WAY_LIST(4, "pop_title_way_list"),

    USER_INFO_WAITING_SUBMIT(5, "user_info_waiting_submit"),

    PROVINCE_CITY_LIST(6, "province_city_list"),

    DELETE_USER_WAY_WAITING_SUBMIT(7, "delete_user_way_waiting_submit"),

    DELETE_USER_WAY_REL_WAITING_SUBMIT(8, "delete_user_way_rel_waiting_submit"),

    LAST_KNOWN_GPS_LOCATION(9, "last_known_gps_location")

    ;

    private FileCacheType(int code, String fileName) {
        this.code = code;
        this.fileName = fileName;
    }

    private int code;

    /**
     * @desc 文件名
     */
    private String fileName;

    public int getCode() {
        return code;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @desc 根据code获取FileCacheType对象
     * @param code
     * @return
     */
    public static FileCacheType getFileCacheType(int code) {
        for (FileCacheType type : values()) {
            if(type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    /**
     * @desc 根据code获取FileCacheType的fileName
     * @param code
     * @return
     */
    public static String getFileName(int code) {
        FileCacheType fileCacheType = getFileCacheType(code);
        // An unknown code gives "" instead of null: getFileName(9) returns
        // "last_known_gps_location" and getFileName(42) returns "".
        return null == fileCacheType ? "" : fileCacheType.getFileName();
    }
}
