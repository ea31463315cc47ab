/*
 * An EditTextPreference that stores its text encrypted with PreferenceReader. setText encrypts the
 * text before the base class stores it, and getText decrypts what the base class holds, so callers
 * only see plain text. Each constructor that takes an AttributeSet reads inputType; a positive
 * value installs a bind listener that sets the edit field's input type. onSetInitialValue decrypts
 * the persisted string and passes it through setText, which encrypts it again and stores it.
 */
package com.altaria.android.util;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

import app.log2.PreferenceReader;

/**
 * セキュリティ対応 EditText preference.
 * <p/>
 * 設定値は暗号化して保存する。
 * <p/>
 * Extends {@link EditTextPreference}.
 */
public class SecureEditTextPreference extends EditTextPreference {

    /**
     * 入力タイプ
     */
    private int inputType = 0;

    /**
     * インスタンス生成
     *
     * @param context {@link Context}
     */
    public SecureEditTextPreference(Context context) {
        // No attributes are given here, so inputType stays 0 and no bind listener is installed.
        super(context);
    }

    /**
     * インスタンス生成
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}
     */
    public SecureEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, so the listener is registered on the constructed preference.
        readInputType(attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SecureEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readInputType(attrs);
    }

    /**
     * インスタンス生成
     *
     * @param context     {@link Context}
     * @param attrs       {@link AttributeSet}
     * @param defStyle    {@link Integer}
     * @param defStyleRes {@link Integer}
     */
    public SecureEditTextPreference(Context context,
                                    AttributeSet attrs,
                                    int defStyle,
                                    int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readInputType(attrs);
    }

    /**
     * インプットタイプを読み取る
     *
     * @param attrs
     */
    private void readInputType(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        int count = attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = attrs.getAttributeName(i);
            if ("inputType".equals(name)) {
                // Only the first attribute named inputType is read; a value of 0 or below is not
                // applied.
                inputType = attrs.getAttributeIntValue(i, 0);
                if (inputType > 0) {
                    // Passing null installs the listener without any filters.
                    applyInputFilters(null);
                }
                break;
            }
        }
    }

    /**
     * アプリケーション実装用のフィルターを適用
     *
     * @param filters
     */
    public void applyInputFilters(final InputFilter[] filters) {
        // Only one bind listener is held, so each call replaces the previous one. inputType is
        // read when the EditText is bound.
        setOnBindEditTextListener(new OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                if (filters != null) {
                    editText.setFilters(filters);
                }
                if (inputType > 0) {
                    editText.setInputType(inputType);
                }
            }
        });
    }

    /**
     * Overrides onSetInitialValue.
     * <pre>
     *     保存済みの値を復号し、暗号化して設定し直す
     * </pre>
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // getPersistedString is not overridden here, so it returns the stored encrypted string, or
        // the XML default when nothing is stored. The default goes through decrypt as well, so it
        // is treated the same way as a stored value.
        String plainValue = PreferenceReader.decrypt(getPersistedString((String) defaultValue));
        // setText encrypts the plain value again before the base class stores it.
        setText(plainValue);
    }

    /**
     * Overrides getText.
     */
    @Override
    public String getText() {

        String value = super.getText();
        // Only the plain text leaves this method; the base class keeps the encrypted text.
        String plainValue = PreferenceReader.decrypt(value);
        return plainValue;
    }

    /**
     * Overrides setText.
     */
    @Override
    public void setText(String text) {

        // Each call encrypts, so a text passed in must be plain text, not an already encrypted
        // value.
        super.setText(PreferenceReader.encrypt(text));
    }
}
