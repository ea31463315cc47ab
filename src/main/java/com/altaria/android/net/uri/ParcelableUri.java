package com.altaria.android.net.uri;

import android.os.Parcel;
import android.os.Parcelable;

import h5.PuidLoadException;

import app.uri.CallTarget;

/**
 * URIクラス
 * <pre>
 *     メンバ名は「uri」としているが
 *     実際には{@link CallTarget}型の値を保持している
 * </pre>
 */
public class ParcelableUri implements Parcelable {
    /**
     * Despite the name, this holds a CallTarget.
     */
    private CallTarget uri;

    /** インスタンス生成用(外部からの参照用) */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ParcelableUri> CREATOR = new Parcelable.Creator<ParcelableUri>() {

        /** インスタンス生成 */
        @Override
        public ParcelableUri createFromParcel(Parcel source) {
            try {
                ParcelableUri uri = new ParcelableUri();
                // Parses the text produced by CallTarget.toString in writeToParcel, so the round
                // trip depends on that text being accepted by parse. On PuidLoadException the
                // element is returned as null.
                uri.uri = CallTarget.parse(source.readString());
                return uri;
            } catch (PuidLoadException e) {
                return null;
            }
        }

        /** 配列生成 */
        @Override
        public ParcelableUri[] newArray(int size) {
            return new ParcelableUri[size];
        }
    };

    /**
     * インスタンス生成 (ジェネレータ用) <br>
     * ※ 外部から呼び出し禁止
     */
    ParcelableUri() {
    }

    /**
     * インスタンス生成
     *
     * @param uri uri
     */
    public ParcelableUri(CallTarget uri) {
        this.uri = uri;
    }

    /**
     * uri取得
     *
     * @return uri
     */
    public CallTarget getUri() {
        return uri;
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
     * @param object 判定対象の ParcelableUri
     * @return true: 等しい、false: 不一致
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if ((object instanceof ParcelableUri) == false) {
            return false;
        }
        // Requires a non-null uri on this instance.
        return uri.equals(((ParcelableUri) object).uri);
    }

    /**
     * ハッシュ値を生成する
     *
     * @return ハッシュ値
     */
    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    /**
     * 文字列に変換する
     *
     * @return 文字列
     */
    @Override
    public String toString() {
        return uri.toString();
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
            // The toString form is what createFromParcel parses back.
            dest.writeString(uri.toString());
        } catch (Exception e) {
            // On any exception, such as a null uri, a null string keeps the Parcel at one string
            // for this object.
            dest.writeString(null);
        }
    }
}
