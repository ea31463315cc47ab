/*
 * Wraps a SipDialogId so it can be passed through a Parcel as three strings in a fixed order: call
 * ID, local tag, remote tag. CREATOR reads the three strings back in the same order and builds a
 * new SipDialogId from them. equals, hashCode and toString delegate to the wrapped dialog ID.
 */
package com.altaria.android.net.sip;

import android.os.Parcel;
import android.os.Parcelable;

import sip.SipDialogId;

/**
 * ダイアログIDクラス
 */
public class ParcelableDialogId implements Parcelable {
    /**
     * Assigned only by the public constructor or by CREATOR.
     */
    private SipDialogId dialogId;

    /** インスタンス生成用(外部からの参照用) */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ParcelableDialogId> CREATOR = new Parcelable.Creator<ParcelableDialogId>() {

        /** インスタンス生成 */
        @Override
        public ParcelableDialogId createFromParcel(Parcel source) {
            ParcelableDialogId address = new ParcelableDialogId();
            // Java evaluates arguments left to right, so the three reads happen in the order
            // writeToParcel wrote them: call ID, local tag, remote tag.
            SipDialogId dialogId = new SipDialogId(source.readString(),
                    source.readString(), source.readString());
            address.dialogId = dialogId;
            return address;
        }

        /** 配列生成 */
        @Override
        public ParcelableDialogId[] newArray(int size) {
            return new ParcelableDialogId[size];
        }
    };

    /**
     * インスタンス生成 (ジェネレータ用) <br>
     * ※ 外部から呼び出し禁止
     */
    ParcelableDialogId() {
    }

    /**
     * インスタンス生成
     *
     * @param dialogId ダイアログID
     */
    public ParcelableDialogId(SipDialogId dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * ダイアログID取得
     *
     * @return ダイアログID
     */
    public SipDialogId getDialogId() {
        return dialogId;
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
     * @param object 判定対象の ParcelableDialogId
     * @return true: 等しい、false: 不一致
     */
    @Override
    public boolean equals(Object object) {
        // Null and foreign types are rejected first, so the cast further down cannot fail.
        if (object == null || (object instanceof ParcelableDialogId) == false) {
            return false;
        }

        // The same instance is equal without asking the wrapped dialog ID.
        if (object == this) {
            return true;
        } else {
            return dialogId
                    .equals(((ParcelableDialogId) object).dialogId);
        }
    }

    /**
     * ハッシュ値を生成する
     *
     * @return ハッシュ値
     */
    @Override
    public int hashCode() {
        return dialogId.hashCode();
    }

    /**
     * 文字列に変換する
     *
     * @return 文字列
     */
    @Override
    public String toString() {
        return dialogId.toString();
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
            // The write order here must match the read order in CREATOR.
            dest.writeString(dialogId.getCallId());
            dest.writeString(dialogId.getLocalTag());
            dest.writeString(dialogId.getRemoteTag());
        } catch (Exception e) {
            // When any getter throws, three nulls are written instead, so the reader still
            // consumes three strings and stays aligned with the fields that follow.
            dest.writeString(null);
            dest.writeString(null);
            dest.writeString(null);
        }
    }
}
