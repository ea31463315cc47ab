/*
 * Holds one settings record as plain fields and stores every value as a string, tagged with a
 * dataType code from SettingsContract.DataType. Each typed getter first checks the requested type
 * against dataType and throws IllegalArgumentException on a mismatch, then reads defval while
 * isDefault is true and value once it is false. The typed setters make the same check, store the
 * string form in value and clear isDefault, so later getters read value. Instances come from the
 * full constructor, the default-value constructors, the Builder, or the no-argument constructor
 * followed by initialize; the provider's row conversion reads id, isDefault, value and defval back
 * through the accessors.
 */
package com.altaria.android.ims.settings;

import android.text.TextUtils;

import h5.PuidLoadException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.SneakyThrows;

import app.uri.CallTarget;

import app.log2.AddressParser;
import app.log2.Logger;

/**
 * 設定値情報オブジェクト
 * 
 */
public class ImsSettingsItem implements SettingsContract {

    /** 値ID */
    private long id;

    /** 機能モジュールID */
    private String enablerId;

    /** 種別 */
    private int keyType;

    /** 設定項目ID */
    private int keyId;

    /** 設定のネーム */
    private String keyName;

    /** データータイプ */
    private int dataType;

    /** 値の再起動要否 */
    private boolean restart;

    /** デフォルトか否か */
    private boolean isDefault;

    /** 値 */
    private String value;

    /** デフォルト値 */
    private String defval;

    /**
     * Leaves every field at its Java default: id 0, strings null, flags false and dataType 0,
     * which matches no DataType code, so every typed getter throws until initialize has filled the
     * fields.
     */
    ImsSettingsItem() {
    }

    /**
     * Copies all ten fields from item through its getters, so the copy has the same id, including
     * -1. Since String is immutable and the setters replace references, later changes to either
     * item do not show in the other; a null item throws NullPointerException at the first getter.
     */
    ImsSettingsItem(ImsSettingsItem
            item) {
        this(item.getId(),
                item.getEnablerId(),
                item.getKeyType(),
                item.getKeyId(),
                item.getKeyName(),
                item.getDataType(),
                item.isRestart(),
                item.isDefault(),
                item.getValue(),
                item.getDefval());
    }

    /**
     * 値からインスタンス復帰
     * 
     * @param id
     * @param enablerId
     * @param keyType
     * @param keyId
     * @param keyName
     * @param dataType
     * @param restart
     * @param isDefault
     * @param value
     * @param defval
     */
    public ImsSettingsItem(long id,
            String enablerId,
            int keyType,
            int keyId,
            String keyName,
            int dataType,
            boolean restart,
            boolean isDefault,
            String value,
            String defval) {
        // Assigns every field as given, with no validation; isDefault alone decides which of value
        // and defval the getters read, so an item restored with isDefault true ignores value even
        // when it is set.
        this.id = id;
        this.enablerId = enablerId;
        this.keyType = keyType;
        this.keyId = keyId;
        this.keyName = keyName;
        this.dataType = dataType;
        this.restart = restart;
        this.isDefault = isDefault;
        this.value = value;
        this.defval = defval;
    }

    /**
     * Bool型デフォルト値での生成
     * 
     * @param enablerId
     * @param keyType
     * @param keyId
     * @param keyName
     * @param dataType
     * @param restart
     * @param defval
     */
    public ImsSettingsItem(String enablerId,
            int keyType,
            int keyId,
            String keyName,
            int dataType,
            boolean restart,
            boolean defval) {
        this.enablerId = enablerId;
        this.keyType = keyType;
        this.keyId = keyId;
        this.keyName = keyName;
        this.dataType = dataType;
        this.restart = restart;
        // Stored as the literal "true" or "false", the same text setBoolValue writes, so
        // getBoolValue reads it back through Boolean.valueOf.
        this.defval = defval ? "true" : "false";
        // id stays -1 until setId is called; the other default-value constructors and the Builder
        // start from the same id.
        this.id = -1;
        // isDefault true with value null makes every getter read defval until a setter is called.
        this.isDefault = true;
        this.value = null;
    }

    /**
     * Int型デフォルト値での生成
     * 
     * @param enablerId
     * @param keyType
     * @param keyId
     * @param keyName
     * @param dataType
     * @param restart
     * @param defval
     */
    public ImsSettingsItem(String enablerId,
            int keyType,
            int keyId,
            String keyName,
            int dataType,
            boolean restart,
            int defval) {
        this.enablerId = enablerId;
        this.keyType = keyType;
        this.keyId = keyId;
        this.keyName = keyName;
        this.dataType = dataType;
        this.restart = restart;
        // Example: defval 30 is stored as "30", and getIntValue returns 30 while isDefault stays
        // true.
        this.defval = Integer.toString(defval);
        this.id = -1;
        this.isDefault = true;
        this.value = null;
    }

    /**
     * String型デフォルト値での生成
     * 
     * @param enablerId
     * @param keyType
     * @param keyId
     * @param keyName
     * @param dataType
     * @param restart
     * @param defval
     */
    public ImsSettingsItem(String enablerId,
            int keyType,
            int keyId,
            String keyName,
            int dataType,
            boolean restart,
            String defval) {
        this.enablerId = enablerId;
        this.keyType = keyType;
        this.keyId = keyId;
        this.keyName = keyName;
        this.dataType = dataType;
        this.restart = restart;
        // Stored as given, including null; a null defval makes getStringValue return null and
        // getInetAddressValue return null while isDefault is true.
        this.defval = defval;
        this.id = -1;
        this.isDefault = true;
        this.value = null;
    }

    /**
     * 設定のアドレス値を取得する
     * 
     * @return
     * @throws UnknownHostException
     */
    public InetAddress getInetAddressValue() throws UnknownHostException {
        // DATATYPEがINETADDRで無い場合は即例外発生
        if (dataTypeInetAddr != dataType) {
            // Only INET_ADDR items get past this point; the message carries the key name and the
            // readable type name.
            throw new IllegalArgumentException("getAddrValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // Picks defval or value by isDefault, and a null or empty string yields null without
        // calling AddressParser. There is no fallback: with isDefault false, value "" and a
        // non-empty defval, the result is null, not the parsed defval.
        return isDefault
                ? TextUtils.isEmpty(defval)
                        ? null
                        : AddressParser.parse(defval)
                : TextUtils.isEmpty(value)
                        ? null
                        : AddressParser.parse(value);
    }

    /**
     * 設定のBool値を取得する
     * 
     * @return
     */
    public boolean getBoolValue() {
        // DATATYPEがBoolでない場合は常例外発生
        if (dataTypeBool != dataType) {
            // Past this check the result is Boolean.valueOf on defval or value, which is true only
            // for "true" in any letter case; null, "1" or "yes" all give false, so an unset value
            // reads as false.
            throw new IllegalArgumentException("getBoolValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // デフォルトの場合とそうでない場合を判別し、設定する
        return isDefault ? Boolean.valueOf(defval) : Boolean.valueOf(value);
    }

    /**
     * @return dataType
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * Int値デフォルト値を取得する
     * 
     * @return
     */
    public int getDefaultIntValue() {
        // Reads defval whatever isDefault is, so it still reports the configured default after
        // setIntValue has stored a value.
        if (dataTypeInt != dataType) {
            throw new IllegalArgumentException("getDefaultIntValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        try {
            // Integer.valueOf boxes and the return unboxes; a null defval also throws
            // NumberFormatException and so lands in the catch.
            return Integer.valueOf(defval);
        } catch (NumberFormatException e) {
            Logger.warn(TAG,
                    "failed to parse default int value. keyName=["
                            + keyName + "], defval=[" + defval + ']',
                    e);
            // Example: defval "abc", or "3000000000", which is beyond the int range, both end here
            // with -1.
            return -1;
        }
    }

    /**
     * 設定のString値のデフォルト値を取得する
     * 
     * @return
     */
    public String getDefaultStringValue() {
        // DATATYPEが文字列系でない場合は常例外発生
        if (dataTypeString != dataType
                && dataTypeInetAddr != dataType
                && dataTypeUri != dataType
                && dataTypeImsUri != dataType) {
            // The same four string-like types are accepted by getStringValue and setStringValue;
            // INT, LONG and BOOL items throw.
            throw new IllegalArgumentException("getDefaultStringValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // Returns defval even while isDefault is false, and null when no default was given.
        return defval;
    }

    /**
     * @return enablerId
     */
    public String getEnablerId() {
        return enablerId;
    }

    /**
     * ＩＤを取得
     * 
     * @return
     */
    public long getId() {
        return id;
    }

    /**
     * IMS URI値を取得する
     * 
     * @return
     */
    @SneakyThrows
    public CallTarget getImsUriValue() {
        // DATATYPEがIMS URIでない場合は常例外発生
        if (dataTypeImsUri != dataType) {
            throw new IllegalArgumentException("getImsUriValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }

        // デフォルトの場合とそうでない場合を判別し、設定する
        if (isDefault) {
            // @SneakyThrows lets the PuidLoadException thrown here leave the method without a
            // throws clause. Unlike getInetAddressValue, an empty string is an error, not a null
            // result.
            if (TextUtils.isEmpty(defval)) {
                throw new PuidLoadException("getImsUriValue: invalid default uri. uri is empty");
            }
            try {
                // Every exception from CallTarget.parse, of any type, is rethrown as
                // PuidLoadException carrying the offending text.
                return CallTarget.parse(defval);
            } catch (Exception e) {
                throw new PuidLoadException("getImsUriValue: invalid default uri. uri=["
                        + defval + ']');
            }


        }

        // Reached only when isDefault is false; an empty value throws rather than falling back to
        // defval.
        if (TextUtils.isEmpty(value)) {
            throw new PuidLoadException("getImsUriValue: invalid uri. uri is empty");
        }
        try {
            return CallTarget.parse(value);
        } catch (Exception e) {
            throw new PuidLoadException("getImsUriValue: invalid uri. uri=["
                    + value + ']');
        }
    }

    /**
     * 設定のInteger値を取得する
     * 
     * @return
     */
    public int getIntValue() {
        // DATATYPEがINTでない場合は常例外発生
        if (dataTypeInt != dataType) {
            throw new IllegalArgumentException("getIntValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // デフォルトの場合とそうでない場合を判別し、設定する
        if (isDefault) {
            // Default branch: only defval is tried, with -1 when it does not parse.
            try {
                return Integer.valueOf(defval);
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "failed to parse default int value. keyName=["
                        + keyName + "], defval=[" + defval + ']',
                        e);
                return -1;
            }
        }

        // 値のパースに失敗した場合には、デフォルト値を使う
        try {
            // The stored value is tried first; if it does not parse, including when it is null,
            // defval is tried next. Example: value "abc" with defval "30" gives 30 after one
            // warning, and value "abc" with defval "x" gives -1 after two.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "failed to parse int value. "
                    + "try to parse defval. keyName=["
                    + keyName + "], value=["
                    + value + ']',
                    e);
            // 値のパースに失敗したので、デフォルト値をパースする
            try {
                return Integer.valueOf(defval);
            } catch (NumberFormatException defE) {
                Logger.warn(TAG, "failed to parse default int value. keyName=["
                        + keyName + "], defval=[" + defval + ']',
                        defE);
                return -1;
            }
        }
    }

    /**
     * @return keyId
     */
    public int getKeyId() {
        return keyId;
    }

    /**
     * @return keyName
     */
    public String getKeyName() {
        return keyName;
    }

    /**
     * @return keyType
     */
    public int getKeyType() {
        return keyType;
    }

    /**
     * 設定のLong値を取得する
     * 
     * @return
     */
    public long getLongValue() {
        // DATATYPEがLONGでない場合は常例外発生
        if (dataTypeLong != dataType) {
            throw new IllegalArgumentException("getLongValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // デフォルトの場合とそうでない場合を判別し、設定する
        if (isDefault) {
            try {
                return Long.valueOf(defval);
            } catch (NumberFormatException e) {
                Logger.warn(TAG,
                        "failed to parse default long value. keyName=["
                                + keyName + "], defval=[" + defval + ']',
                        e);
                return -1L;
            }
        }
        // 値のパースに失敗した場合には、デフォルト値を使う
        try {
            // Same order as getIntValue: value, then defval, then -1L. Text beyond the int range
            // such as "3000000000" parses here, while getIntValue would reject it.
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "failed to parse long value. "
                    + "try to parse defval. keyName=["
                    + keyName + "], value=["
                    + value + ']',
                    e);
            // 値のパースに失敗したので、デフォルト値をパースする
            try {
                return Long.valueOf(defval);
            } catch (NumberFormatException defE) {
                Logger.warn(TAG,
                        "failed to parse default long value. keyName=["
                                + keyName + "], defval=[" + defval + ']',
                        defE);
                return -1L;
            }
        }
    }

    /**
     * Raw defval with no dataType check; protected access lets the provider in this package read
     * it when it re-stores the column.
     */
    protected String getDefval() {
        return defval;
    }

    /**
     * Raw value, null while the item is still on its default.
     */
    protected String getValue() {
        return value;
    }

    /**
     * 設定のString値を取得する
     * 
     * @return
     */
    public String getStringValue() {
        // DATATYPEが文字列系でない場合は常例外発生
        if (dataTypeString != dataType
                && dataTypeInetAddr != dataType
                && dataTypeUri != dataType
                && dataTypeImsUri != dataType) {
            // Past this check the method returns defval or value by isDefault alone, with no
            // fallback like the numeric getters: a null value stays null.
            throw new IllegalArgumentException("getStringValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // デフォルトの場合とそうでない場合を判別し、設定する
        return isDefault ? defval : value;
    }

    /**
     * isDefaultの設定値を返す
     * 
     * @return boolean isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * @return restart
     */
    public boolean isRestart() {
        return restart;
    }

    /**
     * 設定にBool値でのパラメータ設定を行う
     * 
     * @param bool bool設定値
     */
    public void setBoolValue(boolean bool) {
        // DATATYPEがBoolでない場合は常例外発生
        if (dataTypeBool != dataType) {
            throw new IllegalArgumentException("setBoolValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // 格納とデフォルトフラグセット
        isDefault = false;
        // Same "true"/"false" text as the Bool constructor; with isDefault now false, getBoolValue
        // reads this value instead of defval.
        value = bool ? "true" : "false";
    }

    /**
     * setter
     * 
     * @param param param
     */
    public void setId(long param) {
        // Replaces the -1 set by the default-value constructors and the Builder; convertItems in
        // the provider uses this id as the _id of its row update.
        this.id = param;
    }

    /**
     * 設定情報のString結果を返す
     * 
     * @return
     */
    @Override
    public String toString() {
        // Lists every field, value and defval included, with keyType and dataType turned into
        // names; each entry, the last one too, ends with ", ". toDebugString(false) produces the
        // same text.
        StringBuffer buff = new StringBuffer()
                .append("id=[" + id + "], ")
                .append("enablerId=[" + enablerId + "], ")
                .append("keyType=[" + SettingsContract.KeyType.keyTypeName(keyType) + "], ")
                .append("keyId=[" + keyId + "], ")
                .append("keyName=[" + keyName + "], ")
                .append("dataType=["
                        + SettingsContract.DataType.dataTypeName(dataType) + "], ")
                .append("restart=[" + restart + "], ")
                .append("default=[" + isDefault + "], ")
                .append("value=[" + value + "], ")
                .append("defval=[" + defval + "], ");
        return buff.toString();
    }

    /**
     * 設定にInteger情報でのパラメータ設定を行う
     * 
     * @param integer int設定値
     */
    public void setIntValue(int integer) {
        // DATATYPEがINTでない場合は常例外発生
        if (dataTypeInt != dataType) {
            throw new IllegalArgumentException("setIntValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // 格納とデフォルトフラグセット
        isDefault = false;
        // Example: setIntValue(-5) stores "-5", which getIntValue parses back to -5, while
        // getDefaultIntValue still reads defval.
        value = Integer.toString(integer);
    }

    /**
     * 設定にlong情報でのパラメータ設定を行う
     * 
     * @param longParam long設定値
     */
    public void setLongValue(long longParam) {
        // DATATYPEがLONGでない場合は常例外発生
        if (dataTypeLong != dataType) {
            throw new IllegalArgumentException("setLongValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // 格納とデフォルトフラグセット
        isDefault = false;
        // Long.toString covers the full long range, which getLongValue parses back.
        value = Long.toString(longParam);
    }

    /**
     * 設定にString情報でのパラメータ設定を行う
     * 
     * @param string String設定値
     */
    public void setStringValue(String string) {
        // DATATYPEが文字列系でない場合は常例外発生
        if (dataTypeString != dataType
                && dataTypeInetAddr != dataType
                && dataTypeUri != dataType
                && dataTypeImsUri != dataType) {
            throw new IllegalArgumentException("setStringValue: invalid data type. keyName=["
                    + keyName + "], dataType=["
                    + SettingsContract.DataType.dataTypeName(dataType) + ']');
        }
        // 格納とデフォルトフラグセット
        isDefault = false;
        // A null string is stored as null with isDefault false, so getStringValue then returns
        // null instead of defval; only initialize can set isDefault back to true on this object.
        value = string;
    }

    /**
     * デバッグログ用
     * 
     * @param hideData hideData
     * @return debug
     */
    public String toDebugString(boolean hideData) {
        // Builds the same text as toString; hideData true leaves out the value and defval entries
        // so the record can be logged without its contents.
        StringBuffer buff = new StringBuffer();
        buff.append("id=[" + id + "], ");
        buff.append("enablerId=[" + enablerId + "], ");
        buff.append("keyType=["
                + SettingsContract.KeyType.keyTypeName(keyType) + "], ");
        buff.append("keyId=[" + keyId + "], ");
        buff.append("keyName=[" + keyName + "], ");
        buff.append("dataType=["
                + SettingsContract.DataType.dataTypeName(dataType) + "], ");
        buff.append("restart=[" + restart + "], ");
        buff.append("default=[" + isDefault + "], ");
        // Value値を非表示にするかどうか
        if (!hideData) {
            buff.append("value=[" + value + "], ");
            buff.append("defval=[" + defval + "], ");
        }

        return buff.toString();
    }

    /**
     * レコードの値の更新
     * 
     * @param id
     * @param enablerId
     * @param keyType
     * @param keyId
     * @param keyName
     * @param dataType
     * @param restart
     * @param isDefault
     * @param value
     * @param defval
     */
    void initialize(long id, String enablerId,
            int keyType,
            int keyId,
            String keyName,
            int dataType,
            boolean restart,
            boolean isDefault,
            String value,
            String defval) {
        // Overwrites every field in place with the same assignments as the full constructor, so an
        // instance from the no-argument constructor can be filled or an existing one refilled;
        // nothing is validated.
        this.id = id;
        this.enablerId = enablerId;
        this.keyType = keyType;
        this.keyId = keyId;
        this.keyName = keyName;
        this.dataType = dataType;
        this.restart = restart;
        this.isDefault = isDefault;
        this.value = value;
        this.defval = defval;
    }

    /**
     * ImsSettingsItemのビルダー
     */
    public static class Builder {
        /** 値ID */
        private long id;

        /** 機能モジュールID */
        private final String enablerId;

        /** 種別 */
        private final int keyType;

        /** 設定項目ID */
        private final int keyId;

        /** 設定のネーム */
        private final String keyName;

        /** データータイプ */
        private final int dataType;

        /** 値の再起動要否 */
        private boolean restart;

        /** デフォルトか否か */
        private boolean isDefault;

        /** 値 */
        private String value;

        /** デフォルト値 */
        private String defval;

        /**
         * Builder
         * 
         * @param enablerId
         * @param keyType
         * @param keyId
         * @param keyName
         * @param dataType
         */
        public Builder(String enablerId, int keyType,
                int keyId, String keyName, int dataType) {
            // Starts from the same state as the default-value constructors: id -1, isDefault true,
            // value and defval null, and restart false until setRestart. The five key fields are
            // final, so one Builder only makes items for one key.
            super();
            this.id = -1;
            this.isDefault = true;
            this.value = null;
            this.defval = null;
            this.enablerId = enablerId;
            this.keyType = keyType;
            this.keyId = keyId;
            this.keyName = keyName;
            this.dataType = dataType;
        }

        /**
         * ImsSettingsItemを生成する
         * 
         * @return
         */
        public ImsSettingsItem build() {
            // Each call makes a new item from the current fields, so one Builder can yield several
            // equal items; id is always -1 and isDefault always true, because the Builder has no
            // setter for them.
            return new ImsSettingsItem(
                    id, enablerId, keyType, keyId,
                    keyName, dataType, restart, isDefault, value, defval);
        }

        /** Bool型のデフォルト値を設定する
         * @param defval
         * @return
         */
        public Builder setDefaultBool(boolean defval) {
          // DATATYPEがBoolでない場合は常例外発生
          if (dataTypeBool != dataType) {
              // Each setDefault method accepts only its one dataType; calling it again replaces
              // the stored text.
              throw new IllegalArgumentException("setDefaultBool: invalid data type. keyName=["
                      + keyName + "], dataType=["
                      + SettingsContract.DataType.dataTypeName(dataType) + ']');
          }
          // 格納
          this.defval = defval ? "true" : "false";
            return this;
        }

        /** Int型のデフォルト値を設定する
         * @param defval
         * @return
         */
        public Builder setDefaultInt(int defval) {
          // DATATYPEがINTでない場合は常例外発生
          if (dataTypeInt != dataType) {
              throw new IllegalArgumentException("setDefaultInt: invalid data type. keyName=["
                      + keyName + "], dataType=["
                      + SettingsContract.DataType.dataTypeName(dataType) + ']');
          }
          // 格納
          this.defval = Integer.toString(defval);
            return this;
        }

        /** Long型のデフォルト値を設定する
         * @param defval
         * @return
         */
        public Builder setDefaultLong(long defval) {
          // DATATYPEがLONGでない場合は常例外発生
          if (dataTypeLong != dataType) {
              throw new IllegalArgumentException("setDefaultLong: invalid data type. keyName=["
                      + keyName + "], dataType=["
                      + SettingsContract.DataType.dataTypeName(dataType) + ']');
          }
          // 格納
          this.defval = Long.toString(defval);

            return this;
        }

        /** String型のデフォルト値を設定する
         * @param defval
         * @return
         */
        public Builder setDefaultString(String defval) {
          // DATATYPEがSTRINGでない場合は常例外発生
          if (dataTypeString != dataType) {
              // Only STRING passes here, so INET_ADDR, URI and IMS_URI items, which getStringValue
              // also serves, are built with defval null through the Builder.
              throw new IllegalArgumentException("setDefaultString: invalid data type. keyName=["
                      + keyName + "], dataType=["
                      + SettingsContract.DataType.dataTypeName(dataType) + ']');
          }
          // 格納
          this.defval = defval;

            return this;
        }

        /**
         * 
         * @param restart をセットします。
         * @return
         */
        public Builder setRestart(boolean restart) {
            this.restart = restart;
            // Returns this so the setters can be chained before build.
            return this;
        }

    }

    /**
     * Tag for the Logger.warn calls made when the int and long getters fail to parse.
     */
    private final static String TAG = "ImsSettingsItem";

    /** Intデータタイプ */
    private static final int dataTypeInt = SettingsContract.DataType.INT;

    /** Longデータタイプ */
    private static final int dataTypeLong = SettingsContract.DataType.LONG;

    /** Stringデータタイプ */
    private static final int dataTypeString = SettingsContract.DataType.STRING;

    /** InetAddrデータタイプ */
    private static final int dataTypeInetAddr = SettingsContract.DataType.INET_ADDR;

    /** URIデータタイプ */
    private static final int dataTypeUri = SettingsContract.DataType.URI;

    /** Boolデータタイプ */
    private static final int dataTypeBool = SettingsContract.DataType.BOOL;

    /** IMS URIデータタイプ */
    private static final int dataTypeImsUri = SettingsContract.DataType.IMS_URI;
}
