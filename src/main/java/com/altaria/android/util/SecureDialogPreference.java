package com.altaria.android.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.log2.PreferenceReader;

/**
 * セキュリティ対応 {@link DialogPreference}。
 * <p/>
 * 設定値は保存時に暗号化し、読込時に復号する。
 */
public abstract class SecureDialogPreference extends DialogPreference {

    /**
     * インスタンス生成
     *
     * @param context コンテキスト
     * @param attrs   属性セット
     */
    public SecureDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * インスタンス生成
     *
     * @param context  コンテキスト
     * @param attrs    属性セット
     * @param defStyle デフォルトスタイル
     */
    public SecureDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * デフォルト値を復号して保存する
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // defaultValue must be a String or null. It is decrypted and used only when no value is
        // stored yet; the resulting value is stored through persistString, which encrypts it again.
        String value = (String) defaultValue;
        String plainValue = getPersistedString(PreferenceReader.decrypt(value));

        persistString(plainValue);
    }

    /**
     * 設定値を保存する前に暗号化を行う拡張ポイント
     *
     * @param value 暗号化前の設定値
     * @return 保存結果
     */
    @Override
    protected boolean persistString(String value) {
        // Every write through this class stores the encrypted form.
        String encryptValue = PreferenceReader.encrypt(value);
        return super.persistString(encryptValue);
    }

    /**
     * 設定値を読み取った後に復号を行う拡張ポイント
     *
     * @param defaultReturnValue 設定値がない場合のデフォルト値
     * @return 復号後の設定値
     */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The default is encrypted before lookup so that the decrypt below treats a stored value
        // and the default the same way.
        String encryptValue = PreferenceReader.encrypt(defaultReturnValue);
        String value = super.getPersistedString(encryptValue);

        return PreferenceReader.decrypt(value);
    }
}
