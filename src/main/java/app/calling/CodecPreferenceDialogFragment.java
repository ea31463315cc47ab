/*
 * A list-preference dialog that titles itself from the preference key and a codec-mode flag.
 * create stores the key under ARG_KEY so the base class can find the preference. onCreate reads
 * the flag from a string resource, and onBindDialogView, which runs later when the dialog view is
 * built, picks one of four title strings.
 */
package app.calling;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.ListPreferenceDialogFragmentCompat;

import com.altaria.android.ims.call.CallbackBridge;

public class CodecPreferenceDialogFragment extends ListPreferenceDialogFragmentCompat {
    private boolean wifiCodecMode;

    public static CodecPreferenceDialogFragment create(String key) {
        final CodecPreferenceDialogFragment fragment = new CodecPreferenceDialogFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        // Set the dialog title according to the preference and the codec mode
        final TextView tvDialogTitle = (TextView) view.findViewById(CallbackBridge.ViewIds.dialogTitle());
        int titleId = 0;
        // Only the key pref_wifi_codec_selection selects a primary title and every other key a
        // secondary one; the flag then chooses Wi-Fi or cellular, so that key in cellular mode
        // gets the cellular primary title.
        if(wifiCodecMode){
            String key = getPreference().getKey();
            if(key.equals("pref_wifi_codec_selection")){
                titleId = CallbackBridge.StringIds.wifiPrimaryCodecTitle();
            }else{
                titleId = CallbackBridge.StringIds.wifiSecondaryCodecTitle();
            }

        } else{
            String key = getPreference().getKey();
            if(key.equals("pref_wifi_codec_selection")){
                titleId = CallbackBridge.StringIds.cellularPrimaryCodecTitle();
            }else{
                titleId = CallbackBridge.StringIds.cellularSecondaryCodecTitle();
            }
        }
        tvDialogTitle.setText(titleId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other
        // resource text selects the cellular titles.
        wifiCodecMode = Boolean.valueOf(context.getString(CallbackBridge.StringIds.wifiCodecMode()));
    }
}
