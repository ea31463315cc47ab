package com.altaria.android.ims.share;

import android.os.Parcel;
import android.text.TextUtils;
import android.os.Parcelable;

/**
 * 連絡先
 */
public class ContactData implements Parcelable {
    /**
     * 表示名
     */
    private String displayName;
    /**
     * 番号
     */
    private String telno;
    /**
     * URI
     */
    private String uri;

    /** インスタンス生成用(外部からの参照用) */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ContactData> CREATOR = new Parcelable.Creator<ContactData>() {

        /** インスタンス生成 */
        @Override
        public ContactData createFromParcel(Parcel source) {
            // Fields are read in the same order writeToParcel writes them: display name, number,
            // URI. Changing either side alone shifts every field.
            ContactData address = new ContactData();
            address.displayName = source.readString();
            address.telno = source.readString();
            address.uri = source.readString();
            return address;
        }

        /** 配列生成 */
        @Override
        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };

    /**
     * 内容が等しいか判定する
     *
     * @param object 判定対象の ContactData
     * @return true: 等しい、false: 不一致
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if ((object instanceof ContactData) == false) {
            return false;
        }
        ContactData data = (ContactData) object;
        // The three fields are compared one by one; a null field equals only a null field.
        return TextUtils.equals(displayName, data.displayName)
                && TextUtils.equals(telno, data.telno)
                && TextUtils.equals(uri, data.uri);
    }

    /**
     * ハッシュ値を生成する
     *
     * @return ハッシュ値
     */
    @Override
    public int hashCode() {
        // Built from the joined fields, so equal instances always get equal hash
        // codes.
        return (displayName + ":" + telno + ":" + uri).hashCode();
    }

    /**
     * 文字列に変換する
     *
     * @return 文字列
     */
    @Override
    public String toString() {
        return new StringBuffer()
                .append("display=[").append(displayName).append("], ")
                .append("telno=[").append(telno).append("], ")
                .append("uri=[").append(uri).append("]").toString();
    }

    /**
     * サービスへの送信用の Parcel にデータを書き出す
     *
     * @param dest 送信データの書込み先
     * @param flags 送信プロセス向けの動作フラグ
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with createFromParcel.
        dest.writeString(displayName);
        dest.writeString(telno);
        dest.writeString(uri);
    }

    /** 現在は必ず 0 を返す */
    @Override
    public int describeContents() {
        return 0;
    }
}
