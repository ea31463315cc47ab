/*
 * Shows a preference screen with an automatic gain checkbox and send and receive gain entries, and
 * keeps it in step with integer values that a SettingsHandler holds under "spitz.call". onResume
 * loads the stored values into the screen through refreshAllPreferences and only then registers a
 * SharedPreferences listener, which writes checkbox changes back to the store and to CallControl.
 * Tapping a gain entry opens dialog 1 (send) or dialog 2 (receive): createDialog builds a seek bar
 * between two icons, onDialogStart positions it from the stored gain, and the OK button saves the
 * new gain and updates the entry's summary. A seek bar position runs from 0 to gainRange and
 * becomes a gain by adding gainOffset; onCreate computes both values.
 */
package com.garrebex.voip.android.smartpbx.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.prefs.ConfigAccessor;

import com.altaria.android.ims.call.BasePreferenceActivity;
import com.altaria.android.ims.call.CallServiceApi;
import com.altaria.android.ims.call.CallbackBridge;

import app.call.CallControl;

import app.calling.DialogHelper;

import app.ims.service.SettingsHandler;

import java.text.MessageFormat;

import app.log2.CommonDialogFragment;
import app.log2.Logger;

public class MasterVolumeActivity extends BasePreferenceActivity implements ConfigAccessor {

    /**
     * Runs on the main looper, so the delayed toast runnables run on the UI thread.
     */
    private Handler handler;
    /**
     * Kept in a field so that each new seek bar change can remove a toast request that is still
     * pending before posting another.
     */
    private Runnable receiveToastRunnable;
    private Runnable sendToastRunnable;
    /**
     * Last position the user dragged to, on whichever bar moved most recently; both runnables read
     * it when they run, not when they are posted.
     */
    private int seekProgress;
    /**
     * Each createDialog call for its mode builds a new bar here. onDialogStart and the OK handler
     * read these fields, so they stay null until that dialog has been built.
     */
    private SeekBar receiveSeekBar;
    private SeekBar sendSeekBar;
    private SettingsHandler settingsStore;
    /**
     * One toast shared by both dialogs; every new value cancels the previous toast first, so
     * toasts never queue up.
     */
    private Toast toast;
    /**
     * The same instance is registered in onResume and unregistered in onPause, which is why it is
     * held in a final field.
     */
    private final PreferenceChangeListener preferenceListener = new PreferenceChangeListener();
    /**
     * Static and set in onCreate as max minus min. Example: max 6 and min -6 give 12, so the bar
     * has 13 positions, 0 to 12.
     */
    private static int gainRange;
    /**
     * Works out to the minimum gain: -(range - max) = -((max - min) - max) = min. With max 6 and
     * min -6 it is -6, so position 0 maps to -6 and position 12 maps to +6.
     */
    private static int gainOffset;

    /**
     * 利得調整ダイアログを作成する処理
     *
     * @param mode mode
     * @param dialogFragment dialog fragment
     * @return Dialog Dialog
     */
    private Dialog createDialog(final int mode, CommonDialogFragment dialogFragment) {

        final LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.HORIZONTAL);
        l1.setGravity(Gravity.CENTER_VERTICAL);
        l1.setPadding(0, 20, 0, 20);
        // Starts with empty text so that the cancel calls in the runnables and buttons have an
        // instance to act on before any value has been shown.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        final ImageView okImg = new ImageView(this);
        final ImageView ngImg = new ImageView(this);

        // The volume-down icon sits left of the bar and the volume-up icon right of it; mode picks
        // the send or receive set.
        okImg.setImageResource((mode == 1) ? CallbackBridge.drawables.sendVolumeDownIcon()
                : CallbackBridge.drawables.receiveVolumeDownIcon());
        ngImg.setImageResource((mode == 1) ? CallbackBridge.drawables.sendVolumeUpIcon()
                : CallbackBridge.drawables.receiveVolumeUpIcon());

        l1.addView(okImg);

        // mode = 1 (送信)、mode = 2 (受信)
        if (mode == 1) {
            sendSeekBar = new SeekBar(this);
            sendSeekBar.setMax(gainRange);
            // A weight of 1 lets the bar take all the width left between the two icons.
            sendSeekBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Shows the gain the position stands for, with a plus sign only when it is positive.
            // Example with offset -6: position 9 shows "+3", position 6 shows "0" and position 2
            // shows "-4".
            sendToastRunnable = new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                    int disp = seekProgress + gainOffset;
                    if (disp > 0) {
                        toast = Toast.makeText(MasterVolumeActivity.this,
                                "+" + String.valueOf(disp), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(MasterVolumeActivity.this,
                                String.valueOf(disp), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            };
            sendSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags count; the setProgress call in onDialogStart reports fromUser
                    // false, so opening the dialog shows no toast.
                    if (fromUser) {
                        MasterVolumeActivity.this.seekProgress = progress;
                        // 前回の表示要求を取り消してから表示する
                        MasterVolumeActivity.this.handler.removeCallbacks(sendToastRunnable);
                        // Moves that come within 50 ms of each other replace the pending request,
                        // so only the latest value gets shown.
                        MasterVolumeActivity.this.handler.postDelayed(sendToastRunnable, 50);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            l1.addView(sendSeekBar);
        } else {
            receiveSeekBar = new SeekBar(this);
            receiveSeekBar.setMax(gainRange);
            receiveSeekBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Same as the send runnable, but tied to the receive bar so each handler removes only
            // its own pending request.
            receiveToastRunnable = new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                    int disp = seekProgress + gainOffset;
                    if (disp > 0) {
                        toast = Toast.makeText(MasterVolumeActivity.this,
                                "+" + String.valueOf(disp), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(MasterVolumeActivity.this,
                                String.valueOf(disp), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            };
            receiveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        MasterVolumeActivity.this.seekProgress = progress;
                        // 前回の表示要求を取り消してから表示する
                        MasterVolumeActivity.this.handler.removeCallbacks(receiveToastRunnable);
                        // Same 50 ms debounce as the send bar.
                        MasterVolumeActivity.this.handler.postDelayed(receiveToastRunnable, 50);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            l1.addView(receiveSeekBar);
        }
        l1.addView(ngImg);

        // Dialog作成
        CallServiceApi.StringResources strings = CallbackBridge.strings;
        int msgId = (mode == 1) ? strings.sendGainTitle() :
                strings.receiveGainTitle();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dlg = builder.setTitle(msgId)
                .setPositiveButton(CallbackBridge.strings.okLabel(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // OK時処理
                        SeekBar seekBar = (mode == 1) ? sendSeekBar : receiveSeekBar;
                        int gain = seekBar.getProgress();
                        // Undoes the mapping in onDialogStart: position 9 with offset -6 saves a
                        // gain of 3.
                        gain = gain + gainOffset;

                        if (mode == 1) {
                            // Saves the value first and then pushes it to CallControl. The summary
                            // follows the same rule as refreshSendGain, so the entry reads the
                            // same as after a later onResume.
                            MasterVolumeActivity.this.settingsStore.setInt("spitz.call",
                                    65583, gain);
                            CallControl.syncIntConfig(65583, gain);
                            // 画面提示更新
                            Preference rs = MasterVolumeActivity.this.getPreferenceByKey(
                                    "pref_send_gain");
                            if (rs != null) {
                                // A gain equal to the store's default is shown through the default
                                // format string; any other gain is shown as a signed number, for
                                // example "+3" or "-2".
                                if (gain == MasterVolumeActivity.this.settingsStore.getDefaultInt(
                                        "spitz.call", 65583)) {
                                    rs.setSummary(MessageFormat.format(
                                            MasterVolumeActivity.this
                                                    .getString(CallbackBridge.strings.gainDefaultFormat()),
                                            String.valueOf(gain)));
                                } else {
                                    if (gain > 0) {
                                        rs.setSummary("+" + String.valueOf(gain));
                                    } else {
                                        rs.setSummary(String.valueOf(gain));
                                    }
                                }
                            }
                        } else {
                            // Same steps as the send branch, with the receive key 65584 and the
                            // pref_receive_gain entry.
                            MasterVolumeActivity.this.settingsStore.setInt("spitz.call",
                                    65584, gain);
                            CallControl.syncIntConfig(65584, gain);
                            // 画面提示更新
                            Preference rsx = MasterVolumeActivity.this.getPreferenceByKey(
                                    "pref_receive_gain");
                            if (rsx != null) {
                                if (gain == MasterVolumeActivity.this.settingsStore.getDefaultInt("spitz.call",
                                        65584)) {
                                    rsx.setSummary(MessageFormat.format(
                                            MasterVolumeActivity.this
                                                    .getString(CallbackBridge.strings.gainDefaultFormat()),
                                            String.valueOf(gain)));
                                } else {
                                    if (gain > 0) {
                                        rsx.setSummary("+" + String.valueOf(gain));
                                    } else {
                                        rsx.setSummary(String.valueOf(gain));
                                    }
                                }
                            }
                        }
                        // Hides any toast still showing once the value is saved.
                        toast.cancel();
                    }
                })
                .setNeutralButton(CallbackBridge.strings.cancelLabel(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves nothing. The bar position is thrown away, because onDialogStart
                        // sets it from the store again the next time the dialog opens.
                        toast.cancel();
                    }
                })
                .setView(l1)
                .create();

        // Back key and outside taps cancel the dialog without going through either button, so the
        // toast is also hidden here.
        dialogFragment.setCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                toast.cancel();
            }
        });

        return dlg;
    }

    /**
     * @param sp SharedPreferences
     * @param key Key
     * @param isChanged Flag for changed
     */
    private void applyPreference(SharedPreferences sp, String key, boolean isChanged) {
        // Sends each key to its refresh method; other keys are ignored.
        if ("pref_use_agc".equals(key)) {
            refreshUseAgc(isChanged);
        } else if ("pref_send_gain".equals(key)) {
            refreshSendGain(isChanged);
        } else if ("pref_receive_gain".equals(key)) {
            refreshReceiveGain(isChanged);
        }
    }

    /**
     * 設定画面すべて表示 実機と画面を一致させたい時
     */
    private void refreshAllPreferences() {
        // Passes false for each key, so the screen is filled from the store and nothing is written
        // back.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        applyPreference(sp, "pref_use_agc", false);
        applyPreference(sp, "pref_send_gain", false);
        applyPreference(sp, "pref_receive_gain", false);
    }

    /**
     * 受信利得表示処理
     *
     * @param toSave 実機に反映する場合はTrue、画面表示のみの場合はFalseを指定
     */
    private void refreshReceiveGain(boolean toSave) {
        Preference rs = this.getPreferenceByKey("pref_receive_gain");
        // With toSave true this returns at once, because the dialog's OK handler already saves the
        // gain; a change event for this key therefore does nothing. A missing entry is also
        // skipped.
        if (toSave || rs == null) {
            // 実機設定値に応じた画面表示以外の時は、何もしない
            return;
        }
        // Summary rule as in the OK handler: the default value gets the default format, any other
        // value a signed number.
        int defVal = this.settingsStore.getDefaultInt("spitz.call",
                65584);
        int iVal = this.settingsStore.readInt("spitz.call",
                65584);
        if (iVal == defVal) {
            rs.setSummary(MessageFormat.format(getString(CallbackBridge.strings.gainDefaultFormat()),
                    String.valueOf(iVal)));
        } else {
            if (iVal > 0) {
                rs.setSummary("+" + String.valueOf(iVal));
            } else {
                rs.setSummary(String.valueOf(iVal));
            }
        }
    }

    /**
     * 送信利得表示処理
     *
     * @param toSave 実機に反映する場合はTrue、画面表示のみの場合はFalseを指定
     */
    private void refreshSendGain(boolean toSave) {
        Preference rs = this.getPreferenceByKey("pref_send_gain");
        // Same early return as refreshReceiveGain: only the display path runs, and the OK handler
        // does the saving.
        if (toSave || rs == null) {
            // 実機設定値に応じた画面表示以外の時は、何もしない
            return;
        }
        int defVal = this.settingsStore.getDefaultInt("spitz.call", 65583);
        int iVal = this.settingsStore.readInt("spitz.call", 65583);
        if (iVal == defVal) {
            rs.setSummary(MessageFormat.format(getString(CallbackBridge.strings.gainDefaultFormat()),
                    String.valueOf(iVal)));
        } else {
            if (iVal > 0) {
                rs.setSummary("+" + String.valueOf(iVal));
            } else {
                rs.setSummary(String.valueOf(iVal));
            }
        }
    }

    /**
     * 自動利得設定処理
     *
     * @param toSave 実機に反映する場合はTrue、画面表示のみの場合はFalseを指定
     */
    private void refreshUseAgc(boolean toSave) {
        // Assumes the pref_use_agc entry in the XML is a checkbox; the cast fails otherwise.
        CheckBoxPreference ip = (CheckBoxPreference) this.getPreferenceByKey("pref_use_agc");
        if (ip == null) {
            return;
        }

        if (!toSave) {
            // 実機設定値に応じて画面表示する場合
            int iVal = this
                    .settingsStore.readInt("spitz.call",
                            1114129);
            // Any nonzero stored value counts as checked.
            boolean bVal = !(iVal == 0);
            ip.setChecked(bVal); // 実機の値を画面に反映
            Logger.verbose("MasterVolumeActivity", "refreshUseAgc: load bval=[" + bVal + "]");
        }

        int val = ip.isChecked() ? 1 : 0; // 画面の値
        // (val ^ 1) != 0 holds only when val is 0, so the send gain entry is enabled only while
        // the box is unchecked; the receive gain entry is left as it is.
        setPreferenceEnabled("pref_send_gain", (val ^ 1) != 0); // 画面の有効・無効を制御

        // Writes only on the change path, so loading the stored value into the checkbox never
        // writes it back.
        if (toSave) {
            // 実機に設定値を反映する場合
            this.settingsStore.setInt("spitz.call", 1114129, val);
            CallControl.syncIntConfig(1114129, val);
            Logger.verbose("MasterVolumeActivity", "refreshUseAgc: saved ival=[" + val + "]");
        }
    }

    /**
     * @param key Key
     * @param isEnabled Flag for enablement
     */
    private void setPreferenceEnabled(String key, boolean isEnabled) {
        // A key with no entry on the screen is ignored.
        Preference pf = getPreferenceByKey(key);
        if (pf != null) {
            pf.setEnabled(isEnabled);
        }
    }

    /* (non-Javadoc)
     * @see app.prefs.ConfigAccessor#setupPreferences()
     */
    @Override
    public void setupPreferences() {
        // Unlike the refresh methods, this does not check for null, so both entries must exist in
        // the loaded XML.
        Preference rs = this.getPreferenceByKey("pref_send_gain");
        rs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                // Dialog id 1 opens the send gain dialog and id 2 the receive gain dialog.
                // createDialog and onDialogStart use the same numbers.
                CommonDialogFragment.showActivityDialog(MasterVolumeActivity.this, 1, null);
                // Returning false reports the click as not handled, so the preference's default
                // click handling still runs.
                return false;
            }
        });

        Preference rsx = this.getPreferenceByKey("pref_receive_gain");
        rsx.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                CommonDialogFragment.showActivityDialog(MasterVolumeActivity.this, 2, null);
                return false;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.altaria.android.ims.call.BasePreferenceActivity#createDialog(int, android.os.Bundle, app.log2.CommonDialogFragment)
     */
    @Override
    public Dialog createDialog(int id, Bundle bundle, CommonDialogFragment dh) {
        // The base class result is kept for any id other than 1 or 2.
        Dialog dlgVal = super.createDialog(id, bundle, dh);
        switch (id) {
            case 1: // 送信調整ダイアログ
                dlgVal = createDialog(1, dh);
                break;
            case 2: // 受信調整ダイアログ
                dlgVal = createDialog(2, dh);
                break;
            default:
                break;
        }
        return dlgVal;
    }

    /* (non-Javadoc)
     * @see com.altaria.android.ims.call.BasePreferenceActivity#onDialogStart(int, android.app.Dialog, android.os.Bundle, app.log2.CommonDialogFragment)
     */
    @Override
    public void onDialogStart(int id, Dialog dlg, Bundle bundle, CommonDialogFragment fragment) {
        switch (id) {
            case 1:
                // Stored gain minus offset gives the position, for example a gain of 3 with offset
                // -6 gives 9. This relies on createDialog having already built the bar for this
                // id.
                this.sendSeekBar.setProgress(this.settingsStore.readInt("spitz.call",
                        65583) - gainOffset);
                break;
            case 2:
                this.receiveSeekBar.setProgress(this.settingsStore.readInt("spitz.call",
                        65584) - gainOffset);
                break;
            default:
                break;
        }
        // The base class and DialogHelper run after the bar has been positioned.
        super.onDialogStart(id, dlg, bundle, fragment);
        DialogHelper.onDialogCreated(this, dlg);
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.info("MasterVolumeActivity", "onCreate");
        super.onCreate(bundle);

        setPreferenceFragment(CallbackBridge.xml.masterVolumeSettings());

        // The store and the handler exist before any dialog or listener that uses them can run.
        this.settingsStore = new SettingsHandler(this);
        this.handler = new Handler(Looper.getMainLooper());

        String tmpMaxGain = getString(CallbackBridge.strings.maxGainValue());
        String tmpMinGain = getString(CallbackBridge.strings.minGainValue());
        // Both resources must parse as integers, or Integer.valueOf throws NumberFormatException.
        gainRange = Integer.valueOf(tmpMaxGain) - Integer.valueOf(tmpMinGain);
        gainOffset = -(gainRange - Integer.valueOf(tmpMaxGain));
    }

    @Override
    public void onPause() {
        Logger.info("MasterVolumeActivity", "onPause");
        super.onPause();

        // Unregistering stops preference changes made while the screen is paused from being saved.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        Logger.info("MasterVolumeActivity", "onResume");
        super.onResume();

        // Loading runs before the listener is registered, so putting stored values into the
        // checkbox is not taken as a user change and saved again.
        refreshAllPreferences();

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            Logger.debug("MasterVolumeActivity", "onSharedPreferenceChanged; key=[" + key + "]");
            // A null key names no preference, so there is nothing to apply.
            if (key == null) {
                return;
            }

            // Passes true, the save path. For the AGC checkbox this saves and syncs the new value;
            // the gain keys return at once.
            applyPreference(sp, key, true);
        }
    }
}
