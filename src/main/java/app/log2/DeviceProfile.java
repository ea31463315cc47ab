/*
 * Reads per-model feature flags from an XML asset and caches them in static fields. Each flag
 * getter first calls loadProfile. That method parses the asset once per process with a SAX handler
 * keyed to the device model and copies the handler's results into the statics, and later calls
 * return the cached values. In the XML, a feature element such as early-wifi sets the handler's
 * current feature. A device element whose model attribute equals the model name then turns that
 * feature on, some features only for listed SDK levels. The version, model, SDK and screen-state
 * helpers read the platform directly and do not use the profile.
 */
package app.log2;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceProfile {

    /**
     * This flag is set before parsing starts, so a failed parse is not retried and the flags keep
     * their defaults.
     */
    private static boolean profileLoaded = false;
    private static boolean earlyWifi = false;
    private static boolean lazyMobile = false;
    /**
     * The default 0.1 stays when no proximity entry matches or its threshold cannot be parsed.
     */
    private static float proximityThreshold = 0.1f;
    private static boolean reverse = false;
    private static boolean uncatchableCall = false;
    private static boolean catchableCall = false;
    private static boolean uncatchableNewOutgoingCall = false;
    /**
     * When null, loadProfile falls back to the asset "DeviceProfile.xml" and to Build.MODEL
     * respectively.
     */
    private static String assetFileName;
    private static String modelOverride;
    private static boolean defaultRouteSpeaker = false;
    private static boolean dialogButtonCollapsed = false;
    private static boolean enableSlideEndCallButton = false;
    private static boolean checkNwSuspendEvent = false;
    private static boolean proximityMethodCall = false;

    /**
     * One constant per feature element. NONE means no feature is current, so a device element met
     * then matches no switch case and changes nothing.
     */
    private static enum ProfileElement {
        NONE, EARLY_WIFI, LAZY_MOBILE, PROXIMITY,  UNCATCHABLE_CALL, CATCHABLE_CALL, UNCATCHABLE_NEW_OUTGOING_CALL,
        DEFUALT_ROUTE_SPEAKER, DIALOG_BUTTON_COLLAPSED, ENABLE_SLIDE_END_CALL_BUTTON,
        CHECK_NW_SUSPEND_EVENT, PROXIMITY_METHOD_CALL  }

    /**
     * -1 means no cached value, so the version checks call getSdkVersion instead.
     */
    private static int cachedSdkVersion = -1;

    /**
     * Collects flags in its own fields, with the same defaults as the statics. They are copied out
     * only after parse returns, so an exception during the parse leaves the statics untouched.
     */
    private static final class DeviceProfileHandler extends DefaultHandler {

        private final String modelName;
        private boolean earlyWifi = false;
        private boolean lazyMobile = false;
        private float proximityThreshold = 0.1f;
        private boolean reverse = false;
        private boolean uncatchableCall = false;
        private boolean catchableCall = false;
        private boolean uncatchableNewOutgoingCall = false;
        private boolean defaultRouteSpeaker = false;
        private boolean dialogButtonCollapsed = false;
        private boolean enableSlideEndCallButton = false;
        private boolean checkNwSuspendEvent = false;
        private boolean proximityMethodCall = false;
        private ProfileElement currentElement;

        DeviceProfileHandler(String aModelName) {
            this.modelName = aModelName;
        }

        /**
         * Returns true for null or "*", otherwise true when any comma-separated entry equals the
         * SDK level. Example: "29, 30" on SDK 30 trims " 30" to 30 and matches. Entries that
         * cannot be parsed are logged and skipped, so "abc,30" still matches on SDK 30.
         */
        private boolean matchesTargetVersion(String targetVersion) {
            if (targetVersion == null) {
                return true;
            }

            if("*".equals(targetVersion)) {
                return true;
            }

            int sdkVersion = (cachedSdkVersion != -1) ? cachedSdkVersion : getSdkVersion();

            for (String elem : targetVersion.split(",")) {
                if (elem != null) {
                    try {
                        int lvalue = Integer.parseInt(elem.trim());
                        if(sdkVersion == lvalue) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        Logger.warn("DeviceProfile", "failed to parse targetVersion. value=[" + targetVersion + "]", e);
                    }
                }
            }

            return false;
        }

        /**
         * Starts each document with no feature current.
         */
        public void startDocument () {
            this.currentElement = ProfileElement.NONE;
        }

        public void endDocument () {
        }

        /**
         * The names are checked against localName, which holds the element name because the parser
         * factory is namespace-aware. A feature element only records which feature is current. The
         * flag itself is set when a device element appears while that feature is current.
         */
        public void startElement (String url, String localName, String qName, Attributes attributes) {
            if(localName.equals("early-wifi")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement = ProfileElement.EARLY_WIFI;
                return;
            }

            if(localName.equals("lazy-mobile")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement = ProfileElement.LAZY_MOBILE;
                return;
            }

            if(localName.equals("default-route-speaker")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement=ProfileElement.DEFUALT_ROUTE_SPEAKER;
                return;
            }
            if(localName.equals("proximity")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement=ProfileElement.PROXIMITY;
                return;
            }

            if(localName.equals("uncatchable-call-privileged")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement=ProfileElement.UNCATCHABLE_CALL;
                return;
            }

            if(localName.equals("catchable-call-privileged")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement=ProfileElement.CATCHABLE_CALL;
                return;
            }

            if(localName.equals("uncatchable-new-outgoing-call")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement=ProfileElement.UNCATCHABLE_NEW_OUTGOING_CALL;
                return;
            }

            if(localName.equals("dialog-button-collapsed")) {
                Logger.verbose("DeviceProfile", "startElement: localName=[" + localName + "]");
                this.currentElement=ProfileElement.DIALOG_BUTTON_COLLAPSED;
                return;
            }
            if(localName.equals("enable-slide-end-call-button")) {
                Logger.verbose("DeviceProfile", "startElement: localName=[" + localName + "]");
                this.currentElement=ProfileElement.ENABLE_SLIDE_END_CALL_BUTTON;
                return;
            }
            if(localName.equals("check_nw_suspend_event")) {
                Logger.verbose("DeviceProfile", "startElement: localName=[" + localName + "]");
                this.currentElement=ProfileElement.CHECK_NW_SUSPEND_EVENT;
                return;
            }

            if(localName.equals("proximity-method-call")) {
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"]");
                this.currentElement=ProfileElement.PROXIMITY_METHOD_CALL;
                return;
            }

            if(localName.equals("device")) {
                final String amodel = attributes.getValue("model");
                Logger.verbose("DeviceProfile", "startElement: localName=["+localName+"], amodel=["+amodel+"], model=["+this.modelName+"]");
                // The comparison is exact and case-sensitive. A device element without a model
                // attribute gives null and never matches.
                if(this.modelName.equals(amodel) == false) {
                    return;
                }

                switch(this.currentElement) {
                    case EARLY_WIFI: {
                        this.earlyWifi = true;
                        break;
                    }
                    case LAZY_MOBILE: {
                        this.lazyMobile = true;
                        break;
                    }
                    case DEFUALT_ROUTE_SPEAKER: {
                        this.defaultRouteSpeaker = true;
                        Logger.warn("DeviceProfile", "startElement isDefaultRouteSpeaker=["+this.defaultRouteSpeaker+"]");
                        break;
                    }
                    case PROXIMITY: {
                        // The attribute name is read as spelled here. If it is missing,
                        // Float.valueOf(null) throws a NullPointerException, which is caught, so
                        // the previous threshold stays. reverse is true only for the text "true"
                        // in any case; a missing attribute gives false.
                        String threashold = attributes.getValue("threashold");
                        try {
                            this.proximityThreshold = Float.valueOf(threashold);
                        } catch (NumberFormatException | NullPointerException nfe) {
                            Logger.warn("DeviceProfile", "failed to parse threashold for proximity attribute. value=["+threashold+"]", nfe);
                        }
                        this.reverse = Boolean.valueOf(attributes.getValue("reverse")).booleanValue();
                        break;
                    }

                    case UNCATCHABLE_CALL: {
                        this.uncatchableCall = true;
                        break;
                    }
                    case CATCHABLE_CALL: {
                        this.catchableCall = true;
                        break;
                    }
                    // Applies the same rule as matchesTargetVersion, written inline. The inner
                    // break ends only the for loop, and the break after the loop leaves the
                    // switch.
                    case UNCATCHABLE_NEW_OUTGOING_CALL: {
                        final String targetVersion = attributes.getValue("targetVersion");
                        if(targetVersion == null) {
                            this.uncatchableNewOutgoingCall = true;
                            break;
                        }

                        if("*".equals(targetVersion)) {
                            this.uncatchableNewOutgoingCall = true;
                            break;
                        }

                        int sdkVersion = (cachedSdkVersion != -1) ? cachedSdkVersion : getSdkVersion();

                        for (String elem : targetVersion.split(",")) {
                            if (elem != null) {
                                try {
                                    int lvalue = Integer.parseInt(elem.trim());
                                    if (sdkVersion == lvalue) {
                                        this.uncatchableNewOutgoingCall = true;
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    Logger.warn("DeviceProfile", "failed to parse targetVersion for uncatchable-new-outgoing-call attribute. value=[" + elem + "]", e);
                                }
                            }
                        }
                        break;
                    }
                    case DIALOG_BUTTON_COLLAPSED: {
                        final String targetVersion = attributes.getValue("targetVersion");
                        if(targetVersion == null) {
                            this.dialogButtonCollapsed = true;
                            break;
                        }

                        if("*".equals(targetVersion)) {
                            this.dialogButtonCollapsed = true;
                            break;
                        }

                        int sdkVersion = (cachedSdkVersion != -1) ? cachedSdkVersion : getSdkVersion();

                        for (String elem : targetVersion.split(",")) {
                            if (elem != null) {
                                try {
                                    int lvalue = Integer.parseInt(elem.trim());
                                    if (sdkVersion == lvalue) {
                                        this.dialogButtonCollapsed = true;
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    Logger.warn("DeviceProfile", "failed to parse targetVersion for dialog-button-collapsed attribute. value=[" + elem + "]", e);
                                }
                            }
                        }
                        break;
                    }
                    // This case and the next one use the shared matchesTargetVersion helper
                    // instead of an inline loop.
                    case ENABLE_SLIDE_END_CALL_BUTTON: {
                        final String targetVersion = attributes.getValue("targetVersion");
                        if(matchesTargetVersion(targetVersion)) {
                            this.enableSlideEndCallButton = true;
                        }
                        break;
                    }
                    case CHECK_NW_SUSPEND_EVENT: {
                        final String targetVersion = attributes.getValue("targetVersion");
                        if(matchesTargetVersion(targetVersion)) {
                            this.checkNwSuspendEvent = true;
                        }
                        break;
                    }
                    case PROXIMITY_METHOD_CALL: {
                        this.proximityMethodCall = true;
                        break;
                    }
                }

            }

        }

        /**
         * Only the three names checked here reset the current feature to NONE. For any other
         * feature element, the feature stays current after its end tag until another feature
         * element starts.
         */
        public void endElement(String url, String localName, String qName) {
            Logger.verbose("DeviceProfile", "endElement: localName=["+localName+"]");
            if(localName.equals("early-wifi")) {
                this.currentElement = ProfileElement.NONE;
                return;
            }

            if(localName.equals("proximity")) {
                this.currentElement = ProfileElement.NONE;
                return;
            }

            if(localName.equals("early-mobile")) {
                this.currentElement = ProfileElement.NONE;
                return;
            }
        }

    }




    /**
     * The lookup goes through SdkCompat. Any exception, including a missing package, yields
     * "unknown".
     */
    public static final String getVersionName(Context context) {
        try {
            final PackageInfo pkgInfo = SdkCompat.getPackageInfo(context.getPackageManager(), context.getPackageName(), PackageManager.GET_META_DATA);
            return pkgInfo.versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static final int getVersionCode(Context context) {
        try {
            final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The mask keeps the low 32 bits of the long version code; for example, 0x100000005
            // becomes 5. getLongVersionCode exists only from API 28, and any exception yields -1.
            return (int)(pkgInfo.getLongVersionCode() & 0xFFFFFFFFL);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * This getter and the other profile getters trigger the one-time load on first use, so they
     * may read an asset and parse XML on the calling thread.
     */
    public static final boolean shouldCheckNwSuspendEvent(Context context) {
        loadProfile(context);

        return checkNwSuspendEvent;
    }

    public static final String getModel() {
        return Build.MODEL;
    }

    public static final int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static final boolean isDefaultRouteSpeaker(Context context) {
        loadProfile(context);

        return defaultRouteSpeaker;
    }

    public static final boolean isDialogButtonCollapsed(Context context) {
        loadProfile(context);

        return dialogButtonCollapsed;
    }

    public static final boolean isEarlyWifi(Context context) {
        loadProfile(context);

        return earlyWifi;
    }

    public static final boolean isEnableSlideEndCallButton(Context context) {
        loadProfile(context);

        return enableSlideEndCallButton;
    }

    public static final boolean isAndroid10OrLater(Context context) {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static final boolean isLazyMobile(Context context) {
        loadProfile(context);

        return lazyMobile;
    }

    public static final boolean isProximityMethodCall(Context context) {
        loadProfile(context);

        return proximityMethodCall;
    }

    /**
     * Reports interactive when no PowerManager is available.
     */
    public static final boolean isInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    /**
     * True while the keyguard is showing and locked.
     */
    public static final boolean isLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns false when no KeyguardManager is available.
        return km != null && km.isKeyguardLocked();
    }

    /**
     * The dedicated devices (isSpecialDevice) get the setting forced on.
     */
    public static final boolean shouldForceEnable(Context context) {
        return isSpecialDevice();
    }

    /**
     * Compares Build.MODEL exactly, case included, against two fixed model names. The XML profile
     * is not consulted.
     */
    public static final boolean isSpecialDevice() {
        String model = getModel();
        if("BizSmartPhone".equals(model)) {
            return true;
        }
        if("Dell Venue".equals(model)) {
            return true;
        }
        return false;
    }

    /**
     * synchronized so that concurrent first calls parse only once. A thread that waited finds
     * profileLoaded already true and returns.
     */
    private static synchronized void loadProfile(Context context) {
        if(profileLoaded) {
            return;
        }

        profileLoaded = true;

        String fname = null;
        InputStream is = null;
        try {
            fname = (assetFileName != null) ? assetFileName : "DeviceProfile.xml";

            is = context.getAssets().open(fname);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);

            SAXParser parser = spf.newSAXParser();

            // The handler matches device elements against this name, so modelOverride can make
            // another model's entries apply.
            String modelName = (modelOverride != null) ? modelOverride : getModel();

            DeviceProfileHandler handler = new DeviceProfileHandler(modelName);

            XMLReader xmlreader = parser.getXMLReader();

            xmlreader.setContentHandler(handler);

            // parse invokes the handler callbacks synchronously, so the handler's fields are
            // complete when it returns.
            xmlreader.parse(new InputSource(is));

            earlyWifi = handler.earlyWifi;
            lazyMobile = handler.lazyMobile;

            proximityThreshold = handler.proximityThreshold;
            reverse = handler.reverse;
            uncatchableCall = handler.uncatchableCall;
            catchableCall = handler.catchableCall;
            uncatchableNewOutgoingCall = handler.uncatchableNewOutgoingCall;
            defaultRouteSpeaker = handler.defaultRouteSpeaker;
            dialogButtonCollapsed = handler.dialogButtonCollapsed;
            enableSlideEndCallButton = handler.enableSlideEndCallButton;
            checkNwSuspendEvent = handler.checkNwSuspendEvent;
            proximityMethodCall = handler.proximityMethodCall;

            Logger.info("DeviceProfile", "load device profile."+" early-wifi=["+earlyWifi+"], threashold=["+proximityThreshold
                    +"], default-route-speaker=["+defaultRouteSpeaker
                    +"], reverse=["+reverse+"], uncatchableCallPrivileged=["+uncatchableCall+"], catchableCallPrivileged=["+catchableCall+"], uncatchableNewOutgoingCall=["+uncatchableNewOutgoingCall
                    +"], dialogButtonCollapsed=["+dialogButtonCollapsed+"]"
                    +", enableSlideEndCallButton=["+enableSlideEndCallButton+"]"
                    +", checkNWSuspendEvent=["+checkNwSuspendEvent+"]"
            );

        } catch (Exception e) {
            // On any failure, such as a missing asset or malformed XML, the flags keep their
            // defaults. Because profileLoaded is already true, the defaults stay for the rest of
            // the process.
            Logger.error("DeviceProfile", "failed to load device profile. fname=["+fname+"]", e);
        } finally {
            // The stream is closed in finally so that it is released whether or not parsing
            // succeeds.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
