/*
 * An EditTextPreference that applies the XML inputType attribute to its edit field, and migrates a
 * value stored as an int into string form. Each constructor that takes an AttributeSet scans it
 * for inputType. A positive value installs a bind listener that sets that type whenever the
 * dialog's EditText is bound. applyInputFilters replaces that listener, so filters and input type
 * are applied together. onSetInitialValue converts an int stored under the key before the base
 * class reads the value as text.
 */
package com.altaria.android.util;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

import app.log2.Logger;

/**
 * 入力チェック可能なIntegerPreference。TextPreferenceを継承
 * <p/>
 * XMLでinputTypeが指定されていれば、その入力タイプを適用する。
 */
public class EditIntegerPreference extends EditTextPreference {

    /** 入力タイプ */
    private int inputType = 0;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public EditIntegerPreference(Context context) {
        // No attributes are given here, so inputType stays 0 and no bind listener is installed.
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public EditIntegerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This runs after super, so the listener is registered on a fully constructed preference.
        readInputType(attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public EditIntegerPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        readInputType(attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     * @param defStyle
     * @param defStyleRes
     */
    public EditIntegerPreference(Context context, AttributeSet attrs,
            int defStyle, int defStyleRes) {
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
                // 0 is the fallback when no integer value is available; 0 and negative values
                // leave the input type unapplied.
                inputType = attrs.getAttributeIntValue(i, 0);
                if (inputType > 0) {
                    // Passing null installs the listener without any filters.
                    applyInputFilters(null);
                }
                // Only the first attribute named inputType is used.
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
        // Only one bind listener is held, so each call replaces the previous one. Because
        // inputType is read when the EditText is bound, a later call that adds filters still
        // applies the input type.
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
     * 整数形式で保存されている値を文字列形式に変換してから初期化する
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Nothing is migrated when no value is stored under the key.
        if (getSharedPreferences().contains(getKey())) {
            boolean needRecovery = false;

            int value = 0;
            try {
                // SharedPreferences.getInt throws ClassCastException when the key holds a String,
                // so an already converted value skips the migration.
                value = getSharedPreferences().getInt(getKey(), 0);
                needRecovery = true;
            } catch (Exception e) {
                /* 文字列形式で保存済み */
            }

            if (needRecovery) {
                // The int entry is removed and committed synchronously before setText writes the
                // string under the same key.
                Logger.log("EditIntegerPreference", "convert Integer-value to String-value of key: " + getKey());
                // 整数形式の値を削除し、文字列形式で保存し直す
                getSharedPreferences().edit().remove(getKey()).commit();
                // setText persists the text form, so a stored int 30 becomes the string "30".
                setText(String.valueOf(value));
            }
        }
        // The base class then reads the value, which is now stored as a string.
        super.onSetInitialValue(defaultValue);
    }
}
