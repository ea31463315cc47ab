/*
 * A ListPreference whose entry values are replaced at construction by their
 * PreferenceReader-encrypted forms, so the value it selects and stores is encrypted.
 * getDecryptedValue and setEncryptedValue convert between plain and encrypted text, while getValue
 * and setValue pass the encrypted form through unchanged.
 */
package com.altaria.android.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.log2.PreferenceReader;

/**
 * セキュリティ対応 List preference.
 * <p/>
 * 値リストは暗号化して保持する。
 * <p/>
 * Extends {@link ListPreference}.
 */
public class SecureListPreference extends ListPreference {

    /** インスタンス生成 */
    public SecureListPreference(Context context) {

        super(context);
        encryptEntryValues();
    }

    /** インスタンス生成 */
    public SecureListPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        encryptEntryValues();
    }

    /** インスタンス生成 */
    public SecureListPreference(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        encryptEntryValues();
    }

    /** インスタンス生成 */
    public SecureListPreference(Context context,
                                AttributeSet attrs,
                                int defStyle,
                                int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        encryptEntryValues();
    }

    /**
     * 値リストを暗号化する
     */
    private void encryptEntryValues() {
        CharSequence[] values = super.getEntryValues();
        // With no entry values there is nothing to encrypt.
        if (values == null) {
            return;
        }

        for (int i = 0; i < values.length; i++) {
            // The array is changed in place, and then set back so the preference holds the
            // encrypted entries.
            values[i] = PreferenceReader.encrypt(values[i].toString());
        }

        setEntryValues(values);
    }

    public String getDecryptedValue() {
        // The stored value is the encrypted entry value, so it is decrypted here.
        String value = super.getValue();
        String plainValue = PreferenceReader.decrypt(value);
        return plainValue;
    }

    public void setEncryptedValue(String value) {
        // Takes plain text and stores its encrypted form.
        setValue(PreferenceReader.encrypt(value));
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
    }
}
