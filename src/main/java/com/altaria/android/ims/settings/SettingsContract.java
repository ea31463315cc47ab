package com.altaria.android.ims.settings;

import android.net.Uri;
import android.provider.BaseColumns;

import constants.ActionConstants;

/**
 * 設定テーブルのコントラクト
 * 
 *
 */
public interface SettingsContract extends BaseColumns {

    /** コンテントプロバイダーのauthority */
    final public static String authority = ActionConstants.AUTHORITY_PREFIX + "settings";

    /** コンテントプロバイダーを使用するときの基点 */
    public static final Uri contentUri = Uri.parse("content://" + authority + '/' + "settings");

    /** cpのurlのpath */
    final public static String SETTINGS_CONTENT_PATH = "settings";

    /** CPのURLにIDを入れたうえでアクセスする時に使用 : "#"はuriのlastpathに直接アクセスされる*/
    final public static String SETTINGS_CONTENT_ID_PATH = SETTINGS_CONTENT_PATH + "/#";

    /** CPのURLにキーを入れたうえでアクセスする時に使用 ：*/
    final public static String SETTINGS_CONTENT_ABST_PATH = SETTINGS_CONTENT_PATH + "/*/#";

    /** CPのURLにキーを入れたうえで値を更新する時に使用 */
    final public static String SETTINGS_CONTENT_ABST2_PATH = SETTINGS_CONTENT_PATH + "/update/*/#";

    /** CPのURLにキーを入れたうえで値をデフォルトに戻す時に使用 */
    final public static String SETTINGS_CONTENT_ABST3_PATH = SETTINGS_CONTENT_PATH
            + "/reset/*/#";


    /** CPのURLのマルチアクセス用のタイプ */
    public static final String SETTINGS_CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.altaria.ims.settings.ims_settings";

    /** CPのURLのシングルアクセス用のタイプ */
    public static final String SETTINGS_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.altaria.ims.ims_settings";

    /** テーブル名 */
    final public static String TABLE = SETTINGS_CONTENT_PATH;

    /**
     * 種別
     * 
     */
    public final class KeyType {

        /** 未定義 */
        public static final int UNDEF = -1;

        /** アプリケーション所属の設定項目 */
        public static final int APPLICATION = 1;

        /** フレームワーク所属の設定項目 */
        public static final int FRAMEWORK = 2;

        /**
         * keyTypeのNameを返す
         * 
         * @param type keyType
         * @return keyTypeの名前
         */
        public static String keyTypeName(int type) {
            // Turns a stored keyType into text for toString and toDebugString; a code outside the
            // three defined ones, such as 0, gives "<UNKNOWN>" instead of throwing, so a bad
            // stored value still prints.
            switch (type) {
                case UNDEF: {
                    return "UNDEF";
                }
                case APPLICATION: {
                    return "APPLICATION";
                }
                case FRAMEWORK: {
                    return "FRAMEWORK";
                }
                default: {
                    return "<UNKNOWN>";
                }
            }
        }
    }

    /**
     * データ種別
     * 
     */
    public final class DataType {

        /** 未定義 */
        public static final int UNDEF = -1;

        /** 整数 */
        public static final int INT = 1;

        /** 長整数 */
        public static final int LONG = 2;

        /** 真偽値 */
        public static final int BOOL = 3;

        /** 文字列 */
        public static final int STRING = 11;

        /** IPアドレス */
        public static final int INET_ADDR = 12;

        /** URI */
        public static final int URI = 21;

        /** IMS URI */
        public static final int IMS_URI = 31;

        /**
         * dataTypeのNameを返す
         * 
         * @param type dataType
         * @return dataTypeの名前
         */
        public static String dataTypeName(int type) {
            // Turns a dataType code into its name for messages; ImsSettingsItem uses it when a
            // typed getter or setter meets the wrong type, e.g. getIntValue on a dataType 12 item
            // reports INET_ADDR.
            switch (type) {
                case UNDEF: {
                    return "UNDEF";
                }
                case INT: {
                    return "INT";
                }
                case LONG: {
                    return "LONG";
                }
                case BOOL: {
                    return "BOOL";
                }
                // STRING, INET_ADDR, URI and IMS_URI are the four codes ImsSettingsItem treats as
                // string-like for getStringValue and setStringValue.
                case STRING: {
                    return "STRING";
                }
                case INET_ADDR: {
                    return "INET_ADDR";
                }
                case URI: {
                    return "URI";
                }
                case IMS_URI: {
                    return "IMS_URI";
                }
                default: {
                    // Any other code, including the 0 left by ImsSettingsItem's no-argument
                    // constructor, prints as "<UNKNOWN>".
                    return "<UNKNOWN>";
                }
            }
        }
    }

    /** 設定値ID */
    public static final String SETTINGS_COLUMN_NAME_ID = _ID;

    /** 何行取得できたかの確認に使用するカラム */
    public static final String SETTINGS_COLUMN_NAME_COUNT = "_count";

    /** insert時のnullColumnHack用カラム名 */
    public static final String SETTINGS_COLUMN_NAME_NULLABLE = "nullColumn";

    /** 設定ID カラム名 */
    public static final String SETTINGS_COLUMN_NAME_ENABLERID = "enablerId";

    /** 設定種別 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_KEYTYPE = "keyType";

    /** 設定キーID カラム名 */
    public static final String SETTINGS_COLUMN_NAME_KEYID = "keyId";

    /** 設定キー名 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_KEYNAME = "keyName";

    /** 設定値のデータ種別 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_DATATYPE = "dataType";

    /** リスタートの要否 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_RESTART = "restart";

    /** デフォルト値の利用 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_ISDEFAULT = "isDefault";

    /** 設定値 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_VALUE = "value";

    /** デフォルト値 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_DEFVAL = "defval";

    /** 拡張テキスト1 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_EXTRATEXT1 = "extraText1";

    /** 拡張テキスト2 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_EXTRATEXT2 = "extraText2";

    /** 拡張整数1 カラム名 */
    public static final String SETTINGS_COLUMN_NAME_EXTRAINT1 = "extraInt1";

    /** defaultのSort */
    public static final String SETTINGS_SORT_ORDER_DEFAULT = SETTINGS_COLUMN_NAME_ID + " ASC";

}
