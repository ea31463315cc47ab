/*
 * Shows three buttons, and each opens a web address-book page in a browsing activity. Each address
 * is built from a shared base string plus a per-type string, both passed through
 * PreferenceReader.resolve. The startActivity override turns a missing handler into a message
 * dialog instead of a crash.
 */
package app.contacts.groups;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garrebex.voip.android.smartpbx.R;

import app.log2.ActivityUtils;
import logging.AppLog;
import app.log2.PreferenceReader;

/**
 * WebPhonebookサービス一覧画面
 */
public class WpbContactFragment extends Fragment {

    private static final String TAG = "WpbContactFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //　レイアウトのインフレート
        View contentView = inflater.inflate(R.layout.act_sp11_wpb, container, false);

        //　WebDirectURIの作成
        String uriBase = PreferenceReader.resolve(getString(R.string.defval_wpb_uri_base));
        String typePersonal = PreferenceReader.resolve(getString(R.string.defval_wpb_type_personal));
        String typeUser = PreferenceReader.resolve(getString(R.string.defval_wpb_type_user));
        String typeCommon = PreferenceReader.resolve(getString(R.string.defval_wpb_type_common));
        // Base and type are joined with no separator, so the resolved base must already end where
        // the type text begins.
        final Uri uriPersonal = Uri.parse(uriBase+typePersonal);
        final Uri uriUser = Uri.parse(uriBase+typeUser);
        final Uri uriCommon = Uri.parse(uriBase+typeCommon);

        //　個人アドレス帳を開く
        contentView.findViewById(R.id.sp11_wpb_personal).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(uriPersonal);
                    }
                }
        );

        //　ユーザアドレス帳を開く
        contentView.findViewById(R.id.sp11_wpb_user).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(uriUser);
                    }
                }
        );

        //　共通アドレス帳を開く
        contentView.findViewById(R.id.sp11_wpb_common).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(uriCommon);
                    }
                }
        );

        return contentView;
    }

    /**
     * Each launch this fragment makes, including openUrl, goes through this override, so a missing
     * browser shows the not-installed message.
     */
    @Override
    public void startActivity(Intent intent) {
        //　Web画面の表示
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException ne) {
            AppLog.warn(TAG, "WebDirectory app is not found", ne);
            MessageDialogFragment dialog = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", getString(R.string.sp11_wpb_not_installed));
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), TAG);
        }
    }

    /**
     * アドレス帳の表示
     * @param uri　アドレス帳ごとのURI
     */
    private void openUrl(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits matches to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        startActivity(intent);
    }
}
