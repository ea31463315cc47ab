/*
 * Keeps the enabler registry in one private shared-preference file: an "enablers" value holds the
 * known ids as a space-separated list, and each enabler's fields sit under keys of the form id
 * plus a "%" suffix. saveEnabler compares each field with what is stored, writes only the
 * differences and records which fields changed as a bit mask under "%flags". Once start has
 * registered the watcher, each write of a "%flags" key makes the watcher reload that enabler and
 * hand it to the single listener. The aggregate getters rebuild every active enabler (state 1)
 * from the file on each call and join one field across them.
 */
package app.enabler;

import android.content.Context;
import android.content.SharedPreferences;

import app.log2.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import app.sip.header.MediaDescriptor;
import parser.ParseException;
import watch.Watchable;
import constants.ActionConstants;

import framework.ConfigProvider;
import framework.Enabler;
import framework.EnablerStore;

/**
 * Enabler information data store backed by shared preference.
 */
public class EnablerInfoPreference implements EnablerStore, Watchable {

    private static final String logTag = "EnablerInfoPreference";

    private static final String prefix = ActionConstants.ACTION_PREFIX;

    /**
     * Every read and write goes straight to this file, so no enabler data is cached in this
     * object.
     */
    private SharedPreferences prefs;
    /**
     * Only one listener is kept; a later addListener call replaces the earlier one, and a null
     * listener makes change events log a warning only.
     */
    private EnablerListener listener;

    /**
     * Always opens the file as editable, so a missing file is created with its initial keys.
     */
    public EnablerInfoPreference(Context context)  {
        this(context, true);
    }

    private EnablerInfoPreference(Context context, boolean editable)  {
        // Mode 0 is private mode; all instances share the same file through its name.
        prefs = context.getSharedPreferences("enablerInfo", 0);
        // create file if missing.
        if (editable && prefs.getString("copyright", null) == null) {
            Logger.info(logTag, "creating pref file");
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("copyright", "Example Corp");
            // Starting from an empty list means later lookups can always pad it with spaces and
            // search for " id ".
            ed.putString("enablers", "");
            ed.commit();
        }
        // Logs every stored key and value at verbose level, only as a trace of the file contents.
        dumpAll();
    }

    private void dumpAll() {
        Logger.verbose(logTag, "dumpAll");
        Map<String,?> map = prefs.getAll();
        Set<String> keys = map.keySet();
        for (String key:keys) {
            Logger.verbose(logTag, "key=[" + key + "], value=[" + map.get(key) + "]");
        }
    }
    
    /**
     * Two nulls count as equal, and null never equals a value, so a field that goes from set to
     * unset is still written.
     */
    private static boolean equalsNullSafe(String s1, String s2) {
        if (s1 == null) return (s2 == null);
        return s1.equals(s2);
    }

    @Override
    public void initialize(ConfigProvider settings) {
        // Settings are forwarded to onEvent, which ignores them, so initialization changes nothing
        // in the file.
        onEvent(settings);
    }

    @Override
    public void start() {
        // start and stop only attach and detach the watcher; saves and reads work without them,
        // but no listener is told of changes while detached.
        startWatch();
    }

    @Override
    public void stop() {
        stopWatch();
    }

    @Override
    public void onEvent(ConfigProvider evt) {
    }

    @Override
    public void startWatch() {
        Logger.info(logTag, "start watch");
        // Registered with the field instance so that stopWatch can unregister the very same
        // object.
        prefs.registerOnSharedPreferenceChangeListener(watcher);
    }

    @Override
    public void stopWatch() {
        Logger.info(logTag, "stop watch");
        prefs.unregisterOnSharedPreferenceChangeListener(watcher);
    }

    @Override
    public void addListener(EnablerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean saveEnabler(Enabler enabler) {
        // Every field write and the flags mask go through one editor and one commit, so the
        // watcher sees a consistent record. The return value is true when the id is new or any
        // field differs.
        String enablerId = enabler.getEnablerId();
        SharedPreferences.Editor ed = prefs.edit();
        // check new
        boolean changed = false;
        // Bit per changed field: 1 state, 2 display, 4 SIP methods, 8 feature tags, 0x10 term
        // info, 0x20 ICSI, 0x40 IARI, 0x80 order; changing display and order gives 0x82, that is
        // 130.
        int flags = 0;
        String enablers = prefs.getString("enablers", "");
        // Padding both sides stops partial matches: with list " ab" and id "a", " ab " does not
        // contain " a ", so "a" is appended giving " ab a".
        if (enablers.concat(" ").indexOf(" " + enablerId + " ") < 0) {
            ed.putString("enablers", enablers + " " + enablerId);
            changed = true;
            Logger.info(logTag, "adding new enabler. enablerId=[" + enablerId + "]");
        } else {
            Logger.debug(logTag, "updating existing enabler. enablerId=[" + enablerId + "]");
        }
        // check state
        int origState = prefs.getInt(enablerId + "%stat", 0);
        // A missing stored state reads as 0, so a new enabler whose state is 0 sets no state bit.
        int newState = enabler.getState();
        if (origState != newState) {
            Logger.info(logTag, "updating state. enablerId=[" + enablerId + "], old=[" + origState + "], new=[" + newState +"]");
            ed.putInt(enablerId + "%stat", newState);
            changed = true;
            flags |= 1;
        }
        // check display
        String origDisplay = prefs.getString(enablerId+"%disp", null);
        String newDisplay = enabler.getDisplay();
        if (!equalsNullSafe(origDisplay, newDisplay)) {
            Logger.info(logTag, "updating display. enablerId=[" + enablerId + "], old=[" + origDisplay + "], new=[" + newDisplay + "]");
            ed.putString(enablerId+"%disp", newDisplay);
            changed = true;
            flags |= 2;
        }
        // check method
        String origMethod = prefs.getString(enablerId+"%sip", null);
        // The method set is stored in its string form; getEnabler parses it back into a
        // MediaDescriptor.
        String newMethod = (enabler.getSipMethods() == null) ? null : enabler.getSipMethods().toString();
        if (!equalsNullSafe(origMethod, newMethod)) {
            Logger.info(logTag, "updating methods. enablerId=[" + enablerId + "], old=[" + origMethod + "], new=[" + newMethod + "]");
            ed.putString(enablerId+"%sip", newMethod);
            changed = true;
            flags |= 4;
        }
        // check ftag
        String origFTag = prefs.getString(enablerId+"%ftags", null);
        String newFTag = enabler.getFeatureTags();
        if (!equalsNullSafe(origFTag, newFTag)) {
            Logger.info(logTag, "updating feature-tags. enablerId=[" + enablerId + "], old=[" + origFTag + "], new=[" + newFTag + "]");
            ed.putString(enablerId+"%ftags", newFTag);
            changed = true;
            flags |= 8;
        }
        // check term-info
        String origTInfo = prefs.getString(enablerId+"%tinfo", null);
        String newTInfo = enabler.getTermInfo();
        if (!equalsNullSafe(origTInfo, newTInfo)) {
            Logger.info(logTag, "updating term-info. enablerId=[" + enablerId + "], old=[" + origTInfo + "], new=[" + newTInfo + "]");
            ed.putString(enablerId+"%tinfo", newTInfo);
            changed = true;
            flags |= 0x10;
        }
        // check ICSI
        String origICSI = prefs.getString(enablerId+"%icsi", null);
        String newICSI = enabler.getIcsi();
        if (!equalsNullSafe(origICSI, newICSI)) {
            Logger.info(logTag, "updating ICSI. enablerId=[" + enablerId + "], old=[" + origICSI + "], new=[" + newICSI + "]");
            ed.putString(enablerId+"%icsi", newICSI);
            changed = true;
            flags |= 0x20;
        }
        // check IARI
        String origIARI = prefs.getString(enablerId+"%iari", null);
        String newIARI = enabler.getIari();
        if (!equalsNullSafe(origIARI, newIARI)) {
            Logger.info(logTag, "updating IARI. enablerId=[" + enablerId + "], old=[" + origIARI + "], new=[" + newIARI + "]");
            ed.putString(enablerId+"%iari", newIARI);
            changed = true;
            flags |= 0x40;
        }
        // check order
        int origOrder = prefs.getInt(enablerId + "%order", -1);
        // A missing stored order reads as -1 here, so only an order other than -1 counts as a
        // change for a new enabler.
        int newOrder = enabler.getOrder();
        if (origOrder != newOrder) {
            Logger.info(logTag, "updating order. enablerId=[" + enablerId + "], old=[" + origOrder + "], new=[" + newOrder + "]");
            ed.putInt(enablerId + "%order", newOrder);
            changed = true;
            flags |= 0x80;
        }
        // update flags
        if (flags != 0) {
            Logger.info(logTag, "updating flags. enablerId=[" + enablerId + "], flags=[" +flags+ "]");
            // Only the %flags key triggers the change watcher. It is written in the same commit as
            // the changed fields, so the watcher reads them already updated. A save that changes
            // nothing, or only adds the id, notifies no one. An equal value would not count as a
            // change, so a stored one equal to it is removed first (the watcher reports that too).
            if (prefs.getInt(enablerId + "%flags", 0) == flags) {
                // This removal is committed on its own before the main commit, so the following
                // put registers as a change and fires the watcher twice.
                prefs.edit().remove(enablerId + "%flags").commit();
            }
            ed.putInt(enablerId + "%flags", flags);
        } else {
            Logger.info(logTag, "no updates. enablerId=[" + enablerId + "]");
        }
        // write pref.
        ed.commit();
        // The returned flag comes from the in-memory comparisons; the result of commit is not
        // checked.
        return changed;
    }

    /**
     * Cuts the id out of the list and removes all nine per-id keys in one commit; that removal of
     * "%flags" fires the watcher, which then finds the id unlisted and passes null to the
     * listener.
     */
    @Override
    public boolean removeEnabler(String enablerId) {
        boolean ok = false;
        try {
            Logger.info(logTag, "deleting enabler. enablerId=[" + enablerId + "]");
            String enablers = prefs.getString("enablers", null);
            // pos is one past the matched leading space: for list " a b" and id "b", " b " is
            // found at index 2, so pos is 3.
            int pos = enablers.concat(" ").indexOf(" " + enablerId + " ") + 1;
            if (pos > 0) {
                // drop the id together with the separator in front of it
                String newEnablers = enablers.substring(0, pos - 1);
                // Continuing the example, " a" plus the text after index 4 (empty) gives " a"; for
                // id "a", pos is 1 and the result is "" plus " b".
                newEnablers += enablers.substring(pos + enablerId.length());
                Logger.info(logTag, "updating enablers. old=[" + enablers + "], new=[" + newEnablers + "]");
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("enablers", newEnablers);
                ed.remove(enablerId + "%stat");
                ed.remove(enablerId + "%disp");
                ed.remove(enablerId + "%sip");
                ed.remove(enablerId + "%ftags");
                ed.remove(enablerId + "%tinfo");
                ed.remove(enablerId + "%icsi");
                ed.remove(enablerId + "%iari");
                ed.remove(enablerId + "%order");
                ed.remove(enablerId + "%flags");
                ed.commit();
                ok = true;
            }
        } catch (Exception ex) {
            // A failure inside the try, including a missing list, is logged and reported as false.
            Logger.error(logTag, "failed to remove enabler. enablerId=[" + enablerId + "]", ex);
        }
        return ok;
    }

    /**
     * Returns null when the id is not in the list; otherwise builds a fresh Enabler, leaving
     * optional string fields at the Enabler defaults when no key is stored.
     */
    @Override
    public Enabler getEnabler(String enablerId) {
        Enabler enabler = null;
        String enablers = prefs.getString("enablers", null);
        if (enablers.concat(" ").indexOf(" " + enablerId + " ") >= 0) {
            enabler = new Enabler(enablerId);
            int state = prefs.getInt(enablerId+"%stat", 0);
            enabler.setState(state);
            String display = prefs.getString(enablerId+"%disp", null);
            if (display != null) enabler.setDisplay(display);
            String method = prefs.getString(enablerId+"%sip", null);
            if (method != null) {
                MediaDescriptor md;
                try {
                    // A stored method string that fails to parse is logged and left unset, and the
                    // rest of the enabler still loads.
                    md = new MediaDescriptor(method);
                    enabler.setSipMethods(md);
                } catch (ParseException e) {
                    Logger.error(logTag, "failed to parse SIP method set", e);
                }
            }
            String ftag = prefs.getString(enablerId+"%ftags", null);
            if (ftag != null) enabler.setFeatureTags(ftag);
            String tinfo = prefs.getString(enablerId+"%tinfo", null);
            if (tinfo != null) enabler.setTermInfo(tinfo);

            String icsi = prefs.getString(enablerId+"%icsi", null);
            if (icsi != null) enabler.setIcsi(icsi);
            String iari = prefs.getString(enablerId+"%iari", null);
            if (iari != null) enabler.setIari(iari);
            // With no stored order this yields Integer.MAX_VALUE rather than the -1 that
            // saveEnabler compares against.
            int order = prefs.getInt(enablerId+"%order", Integer.MAX_VALUE);
            enabler.setOrder(order);
            // Carries the change mask from the last save that changed a field, so a listener can
            // tell which fields differ.
            int flags = prefs.getInt(enablerId+"%flags", 0);
            enabler.setFlags(flags);
        }
        return enabler;
    }

    /**
     * Returns null, not an empty set, when the file has no "enablers" key.
     */
    @Override
    public Set<String> getEnablerIds() {
        Set<String> enablerSet = null;
        String names = prefs.getString("enablers", null);
        if (names != null) {
            enablerSet = new HashSet<String>();
            // The default tokenizer splits on whitespace, so the leading space in the list and any
            // repeated spaces yield no empty ids.
            StringTokenizer tok = new StringTokenizer(names);
            while (tok.hasMoreTokens()) {
                String next = tok.nextToken();
                enablerSet.add(next);
            }
        }
        return enablerSet;
    }

    @Override
    public Set<Enabler> getEnablers(boolean activeOnly) {
        // The TreeSet orders enablers with Enabler.EnablerComparator, and that comparator also
        // decides which entries count as duplicates.
        Set<Enabler> enablerSet = new TreeSet<Enabler>(new Enabler.EnablerComparator());
        Set<String> idName = getEnablerIds();
        if (idName != null) {
            for (String id : idName) {
                Enabler enabler = getEnabler(id);
                // include all enablers or only active ones.
                if (!activeOnly || enabler.getState() == 1) {
                    enablerSet.add(getEnabler(id));
                }
            }
        }
        return enablerSet;
    }

    /**
     * Despite its name, joins the feature tags of active enablers with commas; enablers without
     * tags are skipped and none at all gives an empty string.
     */
    @Override
    public String getDisplayNames() {
        String disps = null;
        try {
            // keeps the IOException handler reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            StringBuffer sb = new StringBuffer();
            Set<Enabler> idSet = getEnablers(true);
            for (Enabler id : idSet) {
                if (id.getFeatureTags() != null) {
                    sb.append(id.getFeatureTags());
                    sb.append(",");
                }
            }
            // Drops the trailing separator: "a,b," becomes "a,b".
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length()-1);
            }
            disps = sb.toString();
        } catch (IOException ex) {
            Logger.error(logTag, "failed to load enabler info", ex);
        }
        return disps;
    }

    /**
     * Joins the term info of active enablers with single spaces, in comparator order, skipping
     * null entries.
     */
    @Override
    public String getTermInfos() {
        String tinfos = null;
        try {
            // keeps the IOException handler reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            StringBuffer sb = new StringBuffer();
            Set<Enabler> idSet = getEnablers(true);
            for (Enabler id : idSet) {
                if (id.getState() == 1 && id.getTermInfo() != null) {
                    sb.append(id.getTermInfo());
                    sb.append(" ");
                }
            }
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length()-1);
            }
            tinfos = sb.toString();
        } catch (IOException ex) {
            Logger.error(logTag, "failed to load enabler info", ex);
        }
        return tinfos;
    }

    /**
     * Starts from an empty MediaDescriptor and merges each active enabler's method set into it, so
     * the result is the union across active enablers.
     */
    @Override
    public MediaDescriptor getSipMethods() {
        MediaDescriptor sipMethod = null;
        try {
            // keeps the IOException handler reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            sipMethod = new MediaDescriptor();
            Set<Enabler> idSet = getEnablers(true);
            for (Enabler id : idSet) {
                sipMethod.merge(id.getSipMethods());
            }
        } catch (IOException ex) {
            Logger.error(logTag, "failed to load enabler info", ex);
        }
        return sipMethod;
    }


    //
    // inner class: preference change watcher
    //
    private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Reacts only to "%flags" keys, which saveEnabler and removeEnabler write in the same
         * commit as the fields, so getEnabler reads the new values.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Logger.info(logTag, "onSharedPreferenceChanged; key=[" + key + "]");
            // A null key carries no enabler id, so there is nothing to reload.
            if (key == null) {
                return;
            } else {
                int pos = key.lastIndexOf("%");
                if (pos < 0) {
                    Logger.debug(logTag, "onSharedPreferenceChanged; skip event. key=[" +key+ "]");
                    return;
                }
                // Splitting at the last "%" lets ids that contain "%" work: key "x%1%flags" gives
                // id "x%1" and suffix "%flags".
                String enablerId = key.substring(0, pos);
                String suffix = key.substring(pos);
                if ("%flags".equals(suffix) == false) {
                    Logger.debug(logTag, "onSharedPreferenceChanged; skip event. key=[" + key + "]");
                    return;
                }
                try {
                    // keeps the IOException handler reachable for the compiler
                    if (false) {
                        throw (IOException) null;
                    }
                    // After a removal this returns null, and the listener receives null.
                    Enabler enabler = getEnabler(enablerId);
                    if (listener != null) listener.onUpdateEnabler(enabler);
                    else Logger.warn(logTag, "onSharedPreferenceChanged; no listener found");
                } catch (IOException ex) {
                    Logger.error(logTag, "onSharedPreferenceChanged; failed to load info. key=["+key+"]", ex);
                }
            }
        }
    }
    /**
     * SharedPreferences keeps listeners only weakly, so this field keeps the watcher alive for as
     * long as this object exists.
     */
    private PrefChangeListener watcher = new PrefChangeListener();
 

}
