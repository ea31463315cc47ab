/*
 * Holds one VPN mode as four values (connection mode, access type, APN name and change source) and
 * converts it to and from a semicolon-separated setting string such as "vpn;wifi;;user". The
 * string constructor sends each field to the parse method of the matching nested class, and
 * toSettingString and toString use the matching format methods. Names a parser does not recognise
 * become -1, and -1 formats as "<unknown>". Only a null input or a fifth field makes parsing fail.
 */
package com.garrebex.voip.android.smartpbx.setting;

import app.log2.Logger;

/**
 * VPNモード情報を保持する
 *
 */
public class VpnMode {
    /** 接続モード */
    private int connectionMode;
    /** アクセス種別 */
    private int accessType;
    /** APN名 */
    private String apName;
    /** VPNモード変更契機 */
    private int source;

    /**
     * コンストラクター.
     */
    public VpnMode(int cmode, int atype, String apname, int src) {
        // The values are stored as given, with no range check, so a later format call may print
        // "<unknown>".
        this.connectionMode = cmode;
        this.accessType = atype;
        this.apName = apname;
        this.source = src;
    }

    /**
     * VPNモード設定値からインスタンスを生成するコンストラクター.
     */
    public VpnMode(final String val) {
        try {
            // String.split drops trailing empty strings, so "vpn;;;" yields one element; fields
            // past the last element keep their defaults (0, or null for the APN name), and a null
            // value fails here and is wrapped below.
            final String[] valarray = val.split(";");
            int pos = 0;
            for (final String av : valarray) {
                // The position of an element picks the field it fills, in the same order
                // toSettingString writes them.
                switch (pos) {
                case 0:
                    this.connectionMode = ConnectionMode.parseConnectionMode(av);
                    break;
                case 1:
                    // An empty second field, as in "internet;;ap;auto", parses to
                    // ACCESS_TYPE_NONE, not to -1.
                    this.accessType = AccessType.parseAccessType(av);
                    break;
                case 2:
                    this.apName = av;
                    break;
                case 3:
                    // Unknown names here and above yield -1 instead of throwing, so
                    // "vpn;lan;x;auto" constructs with an access type of -1.
                    this.source = SourceMode.parseSourceMode(av);
                    break;
                default:
                    Logger.warn("VpnMode", "invalid S_VPN_MODE string. value=[" + val + "]");
                    // This exception is caught by the catch below, which logs a second time and
                    // wraps it in a new IllegalArgumentException.
                    throw new IllegalArgumentException();
                }
                pos++;
            }
        } catch (Exception e) {
            // Every failure leaves the constructor as an IllegalArgumentException that carries the
            // original exception as its cause.
            Logger.error("VpnMode", "failed to parse S_VPN_MODE string. value=[" + val + "]", e);
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * APN名を取得.
     *
     * @return APN名
     */
    public String getApName() {
        return this.apName;
    }

    public int getAccessType() {
        return this.accessType;
    }

    public int getConnectionMode() {
        return this.connectionMode;
    }

    public int getSource() {
        return this.source;
    }

    /**
     * アクセス種別を持っているか.
     *
     * @return {@code true}アクセス種別がある。
     */
    public boolean hasAccessType() {
        // ACCESS_TYPE_NONE and the -1 produced for an unknown name both give false.
        return (this.accessType == AccessType.ACCESS_TYPE_MOBILE
                || this.accessType == AccessType.ACCESS_TYPE_WIFI
                || this.accessType == AccessType.ACCESS_TYPE_WIMAX);
    }

    /**
     * 設定文字列に変換する.
     *
     * @return 設定文字列
     */
    public String toSettingString() {
        // A null APN name is written as an empty field, and reading the string back gives ""
        // instead of null; for example, (CONN_VPN, ACCESS_TYPE_WIFI, null, VPN_MODE_SRC_USER)
        // becomes "vpn;wifi;;user".
        return new StringBuilder()
                .append(ConnectionMode.formatConnectionMode(this.connectionMode))
                .append(";")
                .append(AccessType.formatAccessType(this.accessType))
                .append(";")
                .append(this.apName != null ? this.apName : "")
                .append(";")
                .append(SourceMode.formatSourceMode(this.source))
                .toString();
    }

    @Override
    public String toString() {
        // Gives the same four values as toSettingString, each labelled and bracketed, for log
        // output.
        return new StringBuilder()
                .append("cmode=[").append(ConnectionMode.formatConnectionMode(this.connectionMode))
                .append("]")
                .append(", ")
                .append("atype=[").append(AccessType.formatAccessType(this.accessType))
                .append("]")
                .append(", ")
                .append("apname=[").append(this.apName != null ? this.apName : "")
                .append("]")
                .append(", ")
                .append("src=[").append(SourceMode.formatSourceMode(this.source))
                .append("]")
                .toString();
    }

    // モード値定義.
    public static class ConnectionMode {
        // 切断中.
        public static final int DISCONNECTED = 0;
        // 回線接続中.
        public static final int CONN_INTERNET = 1;
        // VPN接続完了.
        public static final int CONN_VPN = 2;

        /**
         * 接続モード名から対応する値に変換する.
         *
         * @param val 接続モード名
         *
         * @return 接続モード
         */
        public static final int parseConnectionMode(final String val) {
            // Matching ignores case; a null or unmatched name returns -1, which matches none of
            // the constants.
            if ("internet".equalsIgnoreCase(val)) { return CONN_INTERNET; }
            if ("vpn".equalsIgnoreCase(val)) { return CONN_VPN; }
            if ("disconnected".equalsIgnoreCase(val)) { return DISCONNECTED; }
            return -1;
        }

        /**
         * 接続モードに対応する表示文字列に変換する.
         *
         * @param mode 接続モード
         *
         * @return 接続モード文字列
         */
        public static final String formatConnectionMode(final int mode) {
            // Any value outside the three constants, including -1 from a failed parse, prints as
            // "<unknown>".
            switch (mode) {
            case ConnectionMode.DISCONNECTED:
                return "disconnected";
            case ConnectionMode.CONN_INTERNET:
                return "internet";
            case ConnectionMode.CONN_VPN:
                return "vpn";
            default:
                break;
            }
            return "<unknown>";
        }
    }

    /**
     * アクセス種別.
     */
    public static class AccessType {
        // 未取得状態
        public static final int ACCESS_TYPE_NONE = 0;
        // モバイル回線.
        public static final int ACCESS_TYPE_MOBILE = 1;
        // WiFi回線.
        public static final int ACCESS_TYPE_WIFI = 2;
        // WiMAX回線.
        public static final int ACCESS_TYPE_WIMAX = 3;

        /**
         * アクセス種別文字列からアクセス種別に対応する値に変換する.
         *
         * @param val アクセス種別文字列
         *
         * @return アクセス種別
         */
        public static final int parseAccessType(final String val) {
            // Unlike the other parsers, null or empty input maps to a defined constant, so an
            // access field left empty parses without error.
            if (val == null || val.length() == 0) {
                return ACCESS_TYPE_NONE;
            }
            if ("mobile".equalsIgnoreCase(val)) { return ACCESS_TYPE_MOBILE; }
            if ("wifi".equalsIgnoreCase(val)) { return ACCESS_TYPE_WIFI; }
            if ("wimax".equalsIgnoreCase(val)) { return ACCESS_TYPE_WIMAX; }
            return -1;
        }

        /**
         * アクセス種別値からアクセス種別文字列に変換する.
         *
         * @param type アクセス種別値
         *
         * @return アクセス種別文字列
         */
        public static final String formatAccessType(final int type) {
            switch (type) {
            case AccessType.ACCESS_TYPE_NONE:
                // NONE formats as an empty string, so it round-trips through parseAccessType.
                return "";
            case AccessType.ACCESS_TYPE_MOBILE:
                return "mobile";
            case AccessType.ACCESS_TYPE_WIFI:
                return "wifi";
            case AccessType.ACCESS_TYPE_WIMAX:
                return "wimax";
            default:
                break;
            }
            return "<unknown>";
        }
    }

    /**
     * VPNモード変更契機定義.
     */
    public static class SourceMode {
        // 自動変更.
        public static final int VPN_MODE_SRC_AUTO = 1;
        // ユーザー選択.
        public static final int VPN_MODE_SRC_USER = 2;

        /**
         * VPNモード変更契機文字列からVPNモード変更契機値に変換する.
         *
         * @param val VPNモード変更契機文字列
         *
         * @return VPNモード変更契機値
         */
        public static final int parseSourceMode(final String val) {
            // No constant is 0, so a source never filled by the string constructor (left at 0)
            // formats as "<unknown>", just as -1 does.
            if ("auto".equalsIgnoreCase(val)) { return VPN_MODE_SRC_AUTO; }
            if ("user".equalsIgnoreCase(val)) { return VPN_MODE_SRC_USER; }
            return -1;
        }

        /**
         * VPNモード変更契機値からVPNモード変更契機文字列に変換する.
         *
         * @param src VPNモード変更契機値
         *
         * @return VPNモード変更契機文字列
         */
        public static final String formatSourceMode(final int src) {
            switch (src) {
            case VPN_MODE_SRC_AUTO:
                return "auto";
            case VPN_MODE_SRC_USER:
                return "user";
            default:
                break;
            }
            return "<unknown>";
        }
    }
}
