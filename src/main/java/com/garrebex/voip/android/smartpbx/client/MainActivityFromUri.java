/*
 * Parses an incoming URI and then either starts a dial screen directly, aborts, or forwards a MAIN
 * intent with a rewritten URI to the settings class. It finishes itself on every path. The app's
 * own scheme is split into keypad, dialer, push and other cases. Tel URIs are checked, and any
 * other scheme becomes a bare "tel:". Numbers are percent-decoded by the resolver at global slot 2
 * and kept only if they are made of digits, letters and the characters + * # -. Push and init URIs
 * that are not aborted are forwarded unchanged.
 */
package com.garrebex.voip.android.smartpbx.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrebex.voip.android.smartpbx.setting.WebPhoneBookActivity;
import com.garrebex.voip.android.smartpbx.server.WpbUtil;
import com.altaria.android.ims.call.BaseActivity;
import com.altaria.android.ims.call.BaseComApplication;
import com.altaria.android.ims.call.SpitzApplication;

import app.device.ActivityActions;
import logging.AppLog;
import app.call.resolve.CallServiceResolver;

public class MainActivityFromUri extends BaseActivity {
    private CallServiceResolver callController;

    @Override
    public void onCreate(Bundle b) {
        AppLog.info("MainActivityFromUri", "onCreate");
        super.onCreate(b);
        Uri uri = getIntent().getData();
        // With no data there is nothing to forward.
        if (uri == null) {
            AppLog.info("MainActivityFromUri", "uri null");
            finish();
            return;
        }
        String schemeStr = uri.getScheme();
        String hostStr = uri.getHost();
        String pathStr = uri.getPath();
        String uriStr = uri.toString();
        boolean isPushUri = WpbUtil.isDaccessPushUri(uri);
        // Push URIs are kept out of the log. Every other URI is logged in full.
        if (!isPushUri) {
            AppLog.info("MainActivityFromUri", "intent uri: " + uriStr + " scheme: " + schemeStr + " host: " + hostStr);
        }
        this.callController = (CallServiceResolver) SpitzApplication.getGlobal(2);
        String callingNumber = null;
        if ("com050voipbiz".equals(uri.getScheme())) {
            // "keypad?" is searched anywhere in the string and checked first, so a URI containing
            // both markers is treated as keypad.
            int keypadIndex = uriStr.indexOf("keypad?");
            if (keypadIndex == -1) {
                int dialerIndex = uriStr.indexOf("dialer?");
                if (dialerIndex != -1) {
                    String param = uriStr.substring(dialerIndex + 7);
                    AppLog.info("MainActivityFromUri", "param: " + param + " isCalling: " + this.callController.isNetworkAvailable() + " inOnTransferDialing: " + BaseComApplication.isOnTransferDialing());
                    if (!TextUtils.isEmpty(param)) {
                        // A direct dial happens only when the network is unavailable, or during
                        // transfer dialing while roaming. Otherwise this falls through to forward
                        // a bare "tel:".
                        if (!this.callController.isNetworkAvailable() || (BaseComApplication.isOnTransferDialing() && this.callController.isRoaming(this))) {
                            String num = "";
                            String name = "";
                            // Unknown keys are ignored. If a key repeats, its last occurrence
                            // wins.
                            String[] params = param.split("&");
                            for (String s : params) {
                                if (s.startsWith("telno=")) {
                                    num = s.substring(6);
                                } else if (s.startsWith("display=")) {
                                    name = s.substring(8);
                                }
                            }
                            String num2 = this.callController.decodePercentEscapes(num);
                            // A number with any other character is sent as empty. The name is
                            // still passed.
                            if (!num2.matches("[-0-9a-zA-Z+*#]+")) {
                                num2 = "";
                            }
                            // The name is only URI-decoded and never checked.
                            String name2 = Uri.decode(name);
                            Intent intent = new Intent(ActivityActions.ACTION_DIAL_NUMBER, null, this, this.callController.getMissedCallClass());
                            intent.putExtra("EXTRA_NUMBER", num2);
                            intent.putExtra("EXTRA_NAME", name2);
                            intent.setFlags(335544320);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                    // A dialer URI that is not dialed directly always forwards as a bare "tel:",
                    // because callingNumber stays null.
                    uri = null;
                } else if (isPushUri) {
                    AppLog.info("MainActivityFromUri", "com050voipbiz://daccess/push/???");
                    if (!TextUtils.isEmpty(uriStr)) {
                        // The whole URI must consist of the allowed URI characters, or the push is
                        // dropped.
                        if (!uriStr.matches("^[A-Za-z0-9_!.~'()*,;:$&+=?/\\[\\]@%#-]+$")) {
                            AppLog.warn("MainActivityFromUri", "moconavi init abort: character mismatch");
                            finish();
                            return;
                        }
                    }
                    // A path of exactly "/push/" carries no settings, so there is nothing to
                    // apply.
                    if ("/push/".equals(pathStr)) {
                        AppLog.warn("MainActivityFromUri", "moconavi init abort: no setting params");
                        finish();
                        return;
                    } else if (this.callController.isNetworkAvailable()) {
                        AppLog.debug("MainActivityFromUri", "moconavi init abort: on-call");
                        finish();
                        return;
                    } else if (WebPhoneBookActivity.isActivityAlive) {
                        startActivity(new Intent(this, WebPhoneBookActivity.class).setData(uri).addFlags(335544320));
                        finish();
                        return;
                    }
                } else if (!com.altaria.android.ims.biz.client.MainActivityFromUri.isInitUri(uri)) {
                    // The account-setting URI (initsetpfb) goes on unchanged; MainActivity opens
                    // the account settings with it.
                    uri = null;
                }
            } else {
                // Adding 7 skips "keypad?". A "tel=" parameter is preferred; without one, the
                // whole remainder is the number. For example, "keypad?tel=%2B81" gives "+81" after
                // decoding.
                String param2 = uriStr.substring(keypadIndex + 7);
                if (!TextUtils.isEmpty(param2)) {
                    int i = param2.indexOf("tel=");
                    if (i != -1) {
                        callingNumber = param2.substring(i + 4);
                    } else {
                        callingNumber = param2;
                    }
                    callingNumber = this.callController.decodePercentEscapes(callingNumber);
                    // A null or invalid decoded number becomes null, and the URI is forwarded as a
                    // bare "tel:".
                    if (callingNumber == null || !callingNumber.matches("[-0-9a-zA-Z+*#]+")) {
                        callingNumber = null;
                    }
                    // Only transfer dialing starts the dial screen directly here. In every other
                    // case the number is forwarded as "tel:" plus the number.
                    if (!this.callController.isNetworkAvailable() || BaseComApplication.isOnTransferDialing()) {
                        if (BaseComApplication.isOnTransferDialing()) {
                            Intent intent2 = new Intent(ActivityActions.ACTION_DIAL_NUMBER, null, this, this.callController.getMissedCallClass());
                            intent2.putExtra("EXTRA_NUMBER", callingNumber);
                            intent2.setFlags(335544320);
                            startActivity(intent2);
                            finish();
                            return;
                        }
                    }
                }
                uri = null;
            }
        } else if (!"tel".equals(uri.getScheme())) {
            AppLog.warn("MainActivityFromUri", "Unknown scheme");
            uri = null;
        } else {
            // Cutting 4 characters drops "tel:". An empty remainder passes through as is. An
            // invalid decoded number leaves callingNumber null, so "tel:abc%20" becomes a bare
            // "tel:" because of the decoded space.
            String telno = uri.toString().substring(4);
            if (TextUtils.isEmpty(telno) || (telno = this.callController.decodePercentEscapes(telno)).matches("[-0-9a-zA-Z+*#]+")) {
                callingNumber = telno;
            }
            uri = null;
        }
        // Any case but push and account setting ends here as "tel:" plus the number, or a bare "tel:".
        if (uri == null) {
            if (!TextUtils.isEmpty(callingNumber)) {
                uri = Uri.parse("tel:" + callingNumber);
            } else {
                uri = Uri.parse("tel:");
            }
        }
        // The settings class comes from the same resolver and receives the kept or rewritten URI.
        Intent i2 = new Intent("android.intent.action.MAIN", uri, getApplicationContext(), this.callController.getSettingsClass());
        i2.setFlags(335544320);
        startActivity(i2);
        finish();
    }
}
