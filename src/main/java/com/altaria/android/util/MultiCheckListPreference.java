/*
 * A MultiSelectListPreference that converts a legacy comma-separated string value into a string
 * set, and can report its selection as a comma-joined string. onSetInitialValue detects a String
 * stored under the key, removes it and passes it to setValue. setValue splits the text on commas,
 * trims each token and stores the tokens as a set before the base class reads it.
 */
package com.altaria.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import app.log2.Logger;

/**
 * 複数件選択可能な項目。<br>
 * 文字列形式で保存されている値を {@link Set} 形式に変換する。
 */
public class MultiCheckListPreference extends MultiSelectListPreference {
    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   呼び出し元から送られてくるXML属性のセット
     */
    public MultiCheckListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Joins the current selection with commas, in whatever order the set iterates, for example
     * {"a","b"} becomes "a,b". An empty selection gives "".
     */
    public String getValue() {
        // カンマを挟む
        Set<String> values = getValues();
        StringBuilder builder = new StringBuilder();
        for (String s : values){
            if (builder.length() > 0){
                builder.append(",");
            }
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Returning null means no XML default value is used.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // デフォルト値は使用しない
        return null;
    }

    /**
     * String形式で保存されている値を Set&lt;String&gt; 形式に変換する
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        SharedPreferences sharedPrefs = getSharedPreferences();
        if (sharedPrefs.contains(getKey())) {
            boolean needRecovery = false;

            String setString = null;
            try {
                // getString throws ClassCastException when the key already holds a Set, so
                // needRecovery stays false and nothing is converted.
                setString = sharedPrefs.getString(getKey(), "");
                needRecovery = true;
            } catch (Exception e) {
                // Silent
            }

            if (needRecovery) {
                Logger.log("MultiCheckListPreference", "convert String value to Set<String> value of key: " + getKey());
                // String形式の値を削除し、Set形式で保存し直す
                sharedPrefs.edit().remove(getKey()).commit();
                // For example, "a, b,a" becomes the set {"a","b"}.
                setValue(setString);
            }
        }
        // The base class then reads the set stored by setValue.
        super.onSetInitialValue(defaultValue);
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
    }

    /**
     * 値をセットする。値はカンマ区切りの文字列を想定
     * @param value カンマ区切りの文字列
     */
    public void setValue(String value) {
        // カンマ区切りの文字列
        Set<String> valueSet = new HashSet<String>();
        // Null or empty text leaves the set empty, which clears the selection.
        if (TextUtils.isEmpty(value) == false){
            // カンマで分割してトリム、valueSetに追加
            StringTokenizer tokenizer = new StringTokenizer(value, ",");
            // StringTokenizer skips empty tokens, so "a,,b" gives two items. A token made only of
            // spaces becomes "" after trim and is kept.
            while (tokenizer.hasMoreTokens()){
                String val = tokenizer.nextToken();
                valueSet.add(val.trim());
            }
        }
        // setValues replaces the whole selection and stores it.
        setValues(valueSet);
    }
}
