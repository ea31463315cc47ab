/*
 * Wraps an InetAddress so it can be passed through a Parcel. writeToParcel writes the host address
 * as a single string, and CREATOR reads that string back and rebuilds the address with
 * AddressParser. equals, hashCode and toString all delegate to the wrapped address, so two
 * wrappers match exactly when their addresses match.
 */
package com.altaria.android.net.sip;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

import app.log2.AddressParser;

/**
 * IPアドレス
 */
public class ParcelableAddress implements Parcelable {
    /**
     * Assigned only by the public constructor or by CREATOR, and not changed afterwards.
     */
    private InetAddress address;

    /** インスタンス生成用(外部からの参照用) */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ParcelableAddress> CREATOR = new Parcelable.Creator<ParcelableAddress>() {

        /** インスタンス生成 */
        @Override
        public ParcelableAddress createFromParcel(Parcel source) {
            try {
                ParcelableAddress address = new ParcelableAddress();
                // Reads the one string written by writeToParcel, so the read and write sides must
                // stay one string each.
                address.address = AddressParser.parse(source.readString());
                return address;
            } catch (UnknownHostException e) {
                // When AddressParser rejects the string, the caller unpacking the parcel gets null
                // instead of an instance.
                return null;
            }
        }

        /** 配列生成 */
        @Override
        public ParcelableAddress[] newArray(int size) {
            return new ParcelableAddress[size];
        }
    };

    /**
     * インスタンス生成 (ジェネレータ用) <br>
     * ※ 外部から呼び出し禁止
     */
    ParcelableAddress() {
    }

    /**
     * インスタンス生成
     *
     * @param address IPアドレス
     */
    public ParcelableAddress(InetAddress address) {
        this.address = address;
    }

    /**
     * IPアドレス取得
     *
     * @return IPアドレス
     */
    public InetAddress getAddress() {
        return address;
    }

    /**
     * 現在は必ず 0 を返す
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 内容が等しいか判定する
     *
     * @param object 判定対象の ParcelableAddress
     * @return true: 等しい、false: 不一致
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if ((object instanceof ParcelableAddress) == false) {
            return false;
        }
        return address.equals(((ParcelableAddress) object).address);
    }

    /**
     * ハッシュ値を生成する
     *
     * @return ハッシュ値
     */
    @Override
    public int hashCode() {
        return address.hashCode();
    }

    /**
     * 文字列に変換する
     *
     * @return 文字列
     */
    @Override
    public String toString() {
        return address.toString();
    }

    /**
     * サービスへの送信用の Parcel にデータを書き出す
     *
     * @param dest 送信データの書込み先
     * @param flags 送信プロセス向けの動作フラグ
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(address.getHostAddress());
        } catch (Exception e) {
            // A null string is still written when reading the address throws, so exactly one entry
            // is consumed per object and any later fields in the parcel stay aligned.
            dest.writeString(null);
        }
    }
}
