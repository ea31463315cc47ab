/*
 * Turns the device's current network and stored settings into live configuration for a SIP/IMS
 * framework, and retargets the service-control intents the base ServiceResolver builds to
 * Com050BizService. onConfigure drives the main path: currentSetting classifies the connection
 * into a VpnMode, and resolveNetworkProfile picks a numbered profile. updateInternetProfile or
 * updateVpnProfile then writes that profile's values, and setupInternetMode or setupVpnMode copies
 * the address, port and flags. The vpnMode field carries the last connection mode between
 * onConfigure calls so that a switch can be signalled, and profileSettled limits the address check
 * in getKeyNames. getErrorText and buildErrorNotice turn EnablerError codes into localized text
 * and notices, and isRestartRequired compares incoming setting items against live config.
 */
package app.call.resources;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.analytics2.VoipUtils;
import app.callback.AppIoException;
import app.carrier.ActivityKeys;
import constants.ActionConstants;
import config.ConfigAccessor;
import config.ConfigKeys;
import app.contacts.groups.IntentActions;
import app.device.DeviceModeChecker;
import framework.ConfigException;
import framework.ConfigProvider;
import app.contacts.ContactsAccessChecker;
import framework.DialogStateNotice;
import framework.Enabler;
import framework.EnablerError;
import framework.EnablerStore;
import app.ims.service.ConnectionNotice;
import app.ims.service.ServiceResolver;
import app.ims.service.SettingsHandler;
import app.ims.service.SimpleBridgeFilterProvider;
import app.log2.AddressParser;
import app.log2.Logger;
import app.network.CellularNetworkState;
import app.network.NetworkInfo2;
import app.network.WifiNetworkInfo;
import push.PushCallTiming;
import resources.ResourceIds;
import sip.SipResponse;
import app.vpn.VpnSettingsHandler;

import com.garrebex.voip.android.smartpbx.client.ConfirmPermissionActivity;
import com.garrebex.voip.android.smartpbx.service.Com050BizService;
import com.garrebex.voip.android.smartpbx.service.FCMPPushCallService;
import com.garrebex.voip.android.smartpbx.setting.VpnMode;
import com.altaria.android.ims.call.ComApplication;
import com.altaria.android.ims.call.util.RegisterConnectionReceiver;
import com.altaria.android.ims.core.service.ImsService;
import com.altaria.android.ims.settings.ImsSettingsItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

public class ImsServiceResolver extends ServiceResolver
{
    /**
     * Kept as the Context passed to the constructor; onConfigure's mode-change branch and
     * getKeyNames' error branch cast it to ImsService, so those paths throw ClassCastException
     * unless the resolver was built by that service.
     */
    private final Context context2;
    /**
     * Becomes true once getKeyNames has run its non-VPN address check, whether or not the check
     * passed; it is read and written only inside synchronized(this).
     */
    private boolean profileSettled;
    /**
     * Last connection mode (1 or 2) seen by onConfigure; it starts at 0, so the first configure in
     * either mode counts as a change.
     */
    private int vpnMode;

    public ImsServiceResolver(Context context)
    {
        super(context);
        this.profileSettled = false;
        this.vpnMode = 0;
        this.context2 = context;
    }

    /**
     * Classifies a connection from its access type and whether its APN or SSID is listed in
     * VpnSettingsHandler. Example: Wi-Fi with a listed SSID gives VpnMode(2, 2, ssid, 1); an
     * unlisted SSID gives (1, 2, ssid, 1). WiMAX gives (1, 3, null, 1). A null, disconnected or
     * other network gives (0, 0, null, 1).
     */
    public static VpnMode currentSetting(Context ctx, NetworkInfo2 networkInfo2)
    {
        int accessType = 0;
        // connection mode: 1 = internet, 2 = VPN
        int connectionMode = 0;
        String networkId = null;
        VpnSettingsHandler manager = new VpnSettingsHandler(ctx);
        VpnMode setting = null;

        // A null or disconnected network skips classification entirely and leaves every field at
        // its zero or null start value.
        if ((networkInfo2 != null) && networkInfo2.isConnected())
        {
            if (networkInfo2.isCellular())
            {
                // The cast relies on isCellular() implying the object is a CellularNetworkState,
                // and likewise isWifi() for WifiNetworkInfo below.
                CellularNetworkState cns = (CellularNetworkState) networkInfo2;

                accessType = 1;
                networkId = cns.getApn();
            }
            else if (networkInfo2.isWifi())
            {
                WifiNetworkInfo wni = (WifiNetworkInfo) networkInfo2;

                accessType = 2;
                networkId = wni.getSsid();
            }
            else if (networkInfo2.isWimax())
            {
                accessType = 3;
                connectionMode = 1;
            }

            // Only cellular and Wi-Fi consult the VPN list, keyed by access type plus APN or SSID;
            // WiMAX is always internet mode.
            if ((accessType == 1) || (accessType == 2))
            {
                connectionMode = manager.containsValue(accessType, networkId) ? 2 : 1;
            }
        }

        // The trailing 1 is the source field, which isSameSetting compares along with the other
        // three fields.
        setting = new VpnMode(connectionMode, accessType, networkId, 1);

        return setting;
    }

    /**
     * Compares two stored VpnMode strings field by field instead of as text, so two strings that
     * parse to the same mode, access type, source and AP name count as the same setting. Two nulls
     * are equal; exactly one null is a difference.
     */
    private static boolean isSameSetting(String value, String value2)
    {
        if ((value == null) && (value2 == null))
        {
            return true;
        }

        if ((value == null) && (value2 != null))
        {
            return false;
        }

        if ((value != null) && (value2 == null))
        {
            return false;
        }

        VpnMode m1 = new VpnMode(value);
        VpnMode m2 = new VpnMode(value2);
        String apn1 = m1.getApName();
        String apn2 = m2.getApName();

        if ((m1.getConnectionMode() != m2.getConnectionMode()) || (m1.getAccessType() != m2.getAccessType()) || (m1.getSource() != m2.getSource()))
        {
            return false;
        }

        // The reference test short-circuits when both names are the same object or both null.
        // Otherwise a null on one side, or differing text, is a change. Example: "apn" and a
        // separately built "apn" fail the reference test but pass equals, so they match.
        if ((apn1 != apn2) && ((apn1 == null) || (apn2 == null) || !apn1.equals(apn2)))
        {
            return false;
        }

        return true;
    }

    /**
     * Maps a network to a profile number from 1 to 8. Checks run in order and the first match
     * wins, so the isAu() test sits before the last APN comparison and a network matching both
     * gets 6. Two different APN resources both give 4. A cellular network matching none, a null
     * network, and any other type all fall back to 1.
     */
    private int resolveNetworkProfile(NetworkInfo2 networkInfo2)
    {
        if (networkInfo2 == null)
        {
            return 1;
        }

        if (networkInfo2.isWifi())
        {
            Logger.info("ImsServiceResolver", "resolveNetworkProfile: found WiFi[2]");

            return 2;
        }

        if (networkInfo2.isCellular())
        {
            // Each APN is read from resources through a new SettingsHandler on every call, so
            // resource changes apply on the next configure.
            SettingsHandler settings = new SettingsHandler(this.context2);
            CellularNetworkState cns = (CellularNetworkState) networkInfo2;

            if (cns.matchesApn(settings.readResourceString(ResourceIds.TlsDefaults.getSpModeApnId())))
            {
                Logger.info("ImsServiceResolver", "resolveNetworkProfile: found sp-mode[3] (apn=[" + cns.getApn() + "])");

                return 3;
            }
            else if (cns.matchesApn(settings.readResourceString(ResourceIds.TlsDefaults.getMoperaUApnId())))
            {
                Logger.info("ImsServiceResolver", "resolveNetworkProfile: found mopera-U[4] (apn=[" + cns.getApn() + "])");

                return 4;
            }
            else if (cns.matchesApn(settings.readResourceString(ResourceIds.TlsDefaults.getMvnoApnId())))
            {
                Logger.info("ImsServiceResolver", "resolveNetworkProfile: found MVNO/COM[4] (apn=[" + cns.getApn() + "])");

                return 4;
            }
            else if (cns.matchesApn(settings.readResourceString(ResourceIds.TlsDefaults.getSoftBankApnId())))
            {
                Logger.info("ImsServiceResolver", "resolveNetworkProfile: found SoftBank[5] (apn=[" + cns.getApn() + "])");

                return 5;
            }
            else if (cns.isAu())
            {
                Logger.info("ImsServiceResolver", "resolveNetworkProfile: found au[6] (apn=[" + cns.getApn() + "])");

                return 6;
            }
            else if (cns.matchesApn(settings.readResourceString(ResourceIds.TlsDefaults.getEMobileApnId())))
            {
                Logger.info("ImsServiceResolver", "resolveNetworkProfile: found E-MOBILE[7] (apn=[" + cns.getApn() + "])");

                return 7;
            }
        }
        else if (networkInfo2.isWimax())
        {
            Logger.info("ImsServiceResolver", "resolveNetworkProfile: found WiMAX[8]");

            return 8;
        }

        Logger.info("ImsServiceResolver", "resolveNetworkProfile: use default profile[1]");

        return 1;
    }

    /**
     * Copies stored framework values into live config under the same keys. If the address cannot
     * be resolved, null is written so a stale address is not kept, and copying continues. Any
     * other exception stops the copy at that point: keys written before it keep their new values
     * and later keys keep their old ones.
     */
    private void setupInternetMode(ConfigProvider config, SettingsHandler settings)
    {
        Logger.info("ImsServiceResolver", "setupInternetMode");

        try
        {
            try
            {
                InetAddress address = settings.getAddress("framework", 262147);
                config.setAddress("framework", 262147, address);
            }
            catch (UnknownHostException e)
            {
                Logger.error("ImsServiceResolver", "failed to resolve P-CSCF address", e);
                config.setAddress("framework", 262147, null);
            }

            int t1 = settings.readInt("framework", 65555);
            config.setInt("framework", 65555, t1);

            boolean keepAliveEnabled = settings.isEnabledFor("framework", 131093);
            config.setBoolean("framework", 131093, keepAliveEnabled);

            boolean acceptHeaderEnabled = settings.isEnabledFor("framework", 131084);
            config.setBoolean("framework", 131084, acceptHeaderEnabled);

            boolean acceptEncodingHeaderEnabled = settings.isEnabledFor("framework", 131085);
            config.setBoolean("framework", 131085, acceptEncodingHeaderEnabled);

            boolean sipOutboundEnabled = settings.isEnabledFor("framework", 131089);
            config.setBoolean("framework", 131089, sipOutboundEnabled);

            boolean requireSubscribeResponse = settings.isEnabledFor("framework", 131090);
            config.setBoolean("framework", 131090, requireSubscribeResponse);
        }
        catch (Exception e)
        {
            Logger.error("ImsServiceResolver", "failed to reload internet mode settings", e);
        }
    }

    /**
     * Fills the same framework keys as setupInternetMode, but the address and port come from this
     * enabler's SERVER_ADDRESS and SERVER_PORT. Key 131093 is forced false and 131089 and 131090
     * are forced true. An exception part-way leaves earlier keys updated and later ones untouched.
     */
    private void setupVpnMode(ConfigProvider config, SettingsHandler settings)
    {
        Logger.info("ImsServiceResolver", "setupVpnMode");

        try
        {
            String category = ConfigAccessor.ENABLER_ID;
            String address = settings.readString(category, ConfigKeys.SERVER_ADDRESS);

            // The address string is parsed by AddressParser rather than looked up through
            // settings.getAddress as in internet mode.
            InetAddress ip2 = AddressParser.parse(address);
            config.setAddress("framework", 262147, ip2);

            int port = settings.readInt(category, ConfigKeys.SERVER_PORT);
            config.setInt("framework", 65555, port);
            config.setBoolean("framework", 131093, false);
            int value = VoipUtils.getStoredInt(this.context2);
            // Profile level 5 or 6, inclusive, forces keys 131084 and 131085 off; any other level
            // copies their stored values. Example: level 5 gives false and false, while level 7
            // copies what settings holds.
            if((5 <= ContactsAccessChecker.getProfileLevel(value))&&(6 >= ContactsAccessChecker.getProfileLevel(value))){
                config.setBoolean("framework", 131084, false);
                config.setBoolean("framework", 131085, false);
            } else {
                config.setBoolean("framework", 131084, settings.isEnabledFor("framework", 131084));
                config.setBoolean("framework", 131085, settings.isEnabledFor("framework", 131085));
            }
            config.setBoolean("framework", 131089, true);
            config.setBoolean("framework", 131090, true);
        }
        catch (Exception e)
        {
            Logger.error("ImsServiceResolver", "failed to reload internet mode settings", e);
        }
    }

    @Override
    public Intent createRestartIntent(Context cxt)
    {
        // The base class supplies the action and extras, and setClass makes the intent explicit
        // for Com050BizService; the other create*Intent overrides below follow the same pattern.
        Intent i = super.createRestartIntent(cxt);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    @Override
    public Intent createShutdownIntent(Context cxt)
    {
        Intent i = super.createShutdownIntent(cxt);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    @Override
    public Intent createStartIntent(Context cxt)
    {
        Intent i = super.createStartIntent(cxt);

        i.setClass(cxt, Com050BizService.class);
        // Only the user start intent carries cause=user, which separates it from the boot and auto
        // start intents built from the same base.
        i.putExtra("cause", "user");

        return i;
    }

    @Override
    public Intent createBootStartIntent(Context cxt)
    {
        Intent i = super.createBootStartIntent(cxt);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    @Override
    public Intent createAutoStartIntent(Context cxt)
    {
        Intent i = super.createAutoStartIntent(cxt);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    @Override
    public Intent createStopIntent(Context cxt)
    {
        Intent i = super.createStopIntent(cxt);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    @Override
    public Intent createUserInterfaceIntent(Context cxt)
    {
        Intent i = super.createUserInterfaceIntent(cxt);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    /**
     * On API 34 (UPSIDE_DOWN_CAKE) and above, the service is started as a foreground service only
     * when isForegroundPermissionGranted allows it; otherwise it falls back to a plain
     * startService. Older API levels keep the base class behaviour.
     */
    @Override
    public void startForegroundServiceCompat(Context cxt, Intent i)
    {
        boolean pemitted = isForegroundPermissionGranted(cxt);
        int apiLevel = Build.VERSION.SDK_INT;

        Logger.debug("ImsServiceResolver", "startForegroundServiceCompat isForegroundPermissionGranted: " + pemitted + " APILevel=[" + apiLevel + "]");

        if (apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            if (pemitted)
            {
                cxt.startForegroundService(i);
            }
            else
            {
                cxt.startService(i);
            }
        }
        else
        {
            super.startForegroundServiceCompat(cxt, i);
        }
    }

    /**
     * The order of steps matters here. The connection is classified, and a profile is picked only
     * when "beagle" key 1179650 is enabled, else profile 1. Profile values are written unless a
     * call is active. The mode string is stored and the shared previous/current slots are shifted.
     * A mode switch is detected, and finally the address and flags are set for the mode.
     */
    @Override
    public void onConfigure(NetworkInfo2 network, ConfigProvider config)
    {
        SettingsHandler settings = new SettingsHandler(this.context2);
        VpnMode vpnMode = currentSetting(this.context2, network);
        int connectionMode = vpnMode.getConnectionMode();

        boolean auEnabled = settings.isEnabledFor("beagle", 1179650);
        int np;

        if (auEnabled)
        {
            np = resolveNetworkProfile(network);

            Logger.info("ImsServiceResolver", "updateNetworkProfile: prof=[" + np + "]");
        }
        else
        {
            np = 1;

            Logger.info("ImsServiceResolver", "updateNetworkProfile: prof=[" + np + "] (disabled)");
        }

        // While a call is active the profile values stay as they were, but the mode string, the
        // shared slots and the address and flags below are still rewritten.
        if (!ComApplication.isCallActive())
        {
            int profLv = ContactsAccessChecker.getProfileLevel(VoipUtils.getStoredInt(this.context2));

            // VPN profile values need all three conditions. Example: connection mode 2 with
            // profile level 6 writes internet profile values, yet setupVpnMode still runs below,
            // because that choice checks only connectionMode.
            if (auEnabled && (connectionMode == 2) && (profLv >= 7))
            {
                updateVpnProfile(np, settings, config);
            }
            else
            {
                updateInternetProfile(np, settings, config);
            }
        }

        settings.setString(ConfigAccessor.ENABLER_ID, ConfigKeys.NETWORK_INFO, vpnMode.toSettingString());

        // 前回値は現在の設定値から取得します
        try
        {
            // Reading the current shared value before it is overwritten on the next step is what
            // keeps the previous slot meaningful; swapping the two steps would copy the new value
            // into both slots.
            String previous = config.getString(196617);

            config.setString(196618, previous);
        }
        catch (Exception e)
        {
            Logger.error("ImsServiceResolver", "failed to set S_PREV_NETWORK_INFO", e);
        }

        try
        {
            config.setString(196617, vpnMode.toSettingString());
        }
        catch (Exception e)
        {
            Logger.error("ImsServiceResolver", "failed to set shared info", e);
        }

        // Mode 0 (disconnected or unclassified) leaves this.vpnMode untouched. Example: 2, then 0,
        // then 2 sends no change notice on the second 2, but 2, then 1 does.
        if ((connectionMode == 2) || (connectionMode == 1))
        {
            if (this.vpnMode != connectionMode)
            {
                Logger.debug("ImsServiceResolver", "vpn connection mode is changed," +
                		                                "[" + VpnMode.ConnectionMode.formatConnectionMode(this.vpnMode) + "]" +
                                                            "->" +
                                                            "[" + VpnMode.ConnectionMode.formatConnectionMode(connectionMode) + "]");

                DeviceModeChecker.notifyModeChanged(context2);
                ((ImsService) this.context2).clearFatalError();
            }

            this.vpnMode = connectionMode;
        }

        // Every mode other than 2, including 0, uses internet setup.
        if (connectionMode == 2)
        {
            setupVpnMode(config, settings);
        }
        else
        {
            setupInternetMode(config, settings);
        }
    }

    /**
     * Returns null when VoIP is ready and a warning notice when it is not. When ready, the first
     * non-VPN call checks that the framework address resolves. On failure it sends error -7
     * through notifyBeagle while holding the service's monitor. It sleeps 1 s before and 3 s
     * after, so the caller blocks about 4 s while holding both this and the service lock.
     */
    @Override
    public ConnectionNotice getKeyNames()
    {
        if (VoipUtils.isVoipReady(this.context2))
        {
            synchronized(this)
            {
                if (!this.profileSettled)
                {
                    SettingsHandler settings = new SettingsHandler(this.context2);
                    String str = settings.readString(ConfigAccessor.ENABLER_ID, ConfigKeys.NETWORK_INFO);
                    // A stored string starting with "vpn" in any case skips the check without
                    // setting profileSettled, so later calls keep reconsidering it until a non-VPN
                    // string is stored.
                    boolean isVpn = (str != null) && str.toLowerCase().startsWith("vpn");

                    if (!isVpn)
                    {
                        // an unresolvable P-CSCF address is reported to the service as an error notice
                        try
                        {
                            settings.getAddress("framework", 262147);
                        }
                        catch (Exception e)
                        {
                            EnablerError error = new EnablerError("framework.core", -7);
                            ImsService service = (ImsService) this.context2;

                            synchronized(service)
                            {
                                try
                                {
                                    Thread.sleep(1000L);
                                }
                                catch (Exception e3)
                                {
                                }

                                service.notifyBeagle(buildErrorNotice(error));

                                try
                                {
                                    Thread.sleep(3000L);
                                }
                                catch (Exception e2)
                                {
                                }
                            }
                        }
                        // Set even after a failed check, so the -7 notice goes out at most once
                        // per resolver instance.
                        this.profileSettled = true;
                    }
                }
            }
        }
        else
        {
            // This branch builds a fresh notice on every call and never changes profileSettled.
            Context ctx = this.context2;
            return new ConnectionNotice(ResourceIds.Notices.getWarningIcon(), ctx.getText(ResourceIds.TlsDefaults.getNoticeTitle()), ctx.getText(ResourceIds.TlsDefaults.getNoticeMessage()), createDefaultIntent());
        }

        return null;
    }

    /**
     * Unlike the overrides above, this intent is built from scratch with an IntentActions action,
     * so it carries no base-class extras.
     */
    public Intent createSyncIntent(Context cxt)
    {
        Intent i = new Intent(IntentActions.ACTION_CONNECTION_MODE);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    public Intent createConnectIntent(Context cxt)
    {
        Intent i = new Intent(IntentActions.ACTION_BIND_WPB);

        i.setClass(cxt, Com050BizService.class);

        return i;
    }

    /**
     * Picks four values for profile p and writes them first to persistent settings and then to
     * live config. For p from 2 to 8 the beagle key pair is 1114116 + 2*(p-1) and the next key; p
     * = 5 reads 1114124 and 1114125. Profile 1 and any other value use the default pair
     * 1114116/1114117 plus the DEFAULT enable flag and value.
     */
    public void updateInternetProfile(int p, SettingsHandler settings, ConfigProvider config)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.debug("ImsServiceResolver", "updating internet mode network profile,prof=[" + p + "]");
        }

        int t1;
        int t2;
        boolean useP2;
        int p2_value;

        switch(p)
        {
        case 2 :
            t1 = settings.readInt("beagle", 1114118);
            t2 = settings.readInt("beagle", 1114119);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.P2_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.P2_VALUE);
            break;
        case 3 :
            t1 = settings.readInt("beagle", 1114120);
            t2 = settings.readInt("beagle", 1114121);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.P3_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.P3_VALUE);
            break;
        case 4 :
            t1 = settings.readInt("beagle", 1114122);
            t2 = settings.readInt("beagle", 1114123);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.P4_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.P4_VALUE);
            break;
        case 5 :
            t1 = settings.readInt("beagle", 1114124);
            t2 = settings.readInt("beagle", 1114125);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.P5_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.P5_VALUE);
            break;
        case 6 :
            t1 = settings.readInt("beagle", 1114126);
            t2 = settings.readInt("beagle", 1114127);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.P6_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.P6_VALUE);
            break;
        case 7 :
            t1 = settings.readInt("beagle", 1114128);
            t2 = settings.readInt("beagle", 1114129);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.P7_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.P7_VALUE);
            break;
        case 8 :
            t1 = settings.readInt("beagle", 1114130);
            t2 = settings.readInt("beagle", 1114131);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.P8_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.P8_VALUE);
            break;
        default:
            t1 = settings.readInt("beagle", 1114116);
            t2 = settings.readInt("beagle", 1114117);
            useP2 = settings.isEnabledFor(ConfigAccessor.ENABLER_ID, ConfigKeys.DEFAULT_ENABLED);
            p2_value = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.DEFAULT_VALUE);
            break;
        }

        // Settings are written before config, so a ConfigException below leaves the stored values
        // updated and the live ones unchanged until the next configure.
        settings.setInt("framework", 65558, t1);
        settings.setInt("framework", 65559, t2);
        settings.setBoolean("framework", 131097, useP2);
        settings.setInt("framework", 65562, p2_value);


        try
        {
            config.setInt("framework", 65558, t1);
            config.setInt("framework", 65559, t2);
            config.setBoolean("framework", 131097, useP2);
            config.setInt("framework", 65562, p2_value);
        }
        catch (ConfigException e)
        {
            Logger.error("ImsServiceResolver", "illegal config", e);
        }
    }

    /**
     * Writes only the two int keys, not the flag and value pair used in internet mode. Profile 2
     * has its own pair, 3 to 7 share the OTHER pair, and 1, 8 and anything else use the DEFAULT
     * pair. Example: p = 4 reads VPN_OTHER_PRIMARY and VPN_OTHER_SECONDARY.
     */
    public void updateVpnProfile(int p, SettingsHandler settings, ConfigProvider config)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.debug("ImsServiceResolver", "updating vpn mode network profile,prof=[" + p + "]");
        }

        int t1;
        int t2;

        switch(p)
        {
        case 2 :
            t1 = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.VPN_P2_PRIMARY);
            t2 = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.VPN_P2_SECONDARY);
            break;
        case 3 :
        case 4 :
        case 5 :
        case 6 :
        case 7 :
            t1 = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.VPN_OTHER_PRIMARY);
            t2 = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.VPN_OTHER_SECONDARY);
            break;
        default:
            t1 = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.VPN_DEFAULT_PRIMARY);
            t2 = settings.readInt(ConfigAccessor.ENABLER_ID, ConfigKeys.VPN_DEFAULT_SECONDARY);
            break;
        }

        settings.setInt("framework", 65558, t1);
        settings.setInt("framework", 65559, t2);

        try
        {
            config.setInt("framework", 65558, t1);
            config.setInt("framework", 65559, t2);
        }
        catch (ConfigException e)
        {
            Logger.error("ImsServiceResolver", "illegal config", e);
        }
    }

    @Override
    public EnablerStore createHandler()
    {
        // A new SimpleBridgeFilterProvider is built on every call, so callers get separate
        // instances.
        return new SimpleBridgeFilterProvider(this.context2);
    }

    @Override
    public Enabler[] getFeatures()
    {
        return null;
    }

    /**
     * Gives the resource id only while isLocationRequired reports VPN mode, and -1 otherwise;
     * getServiceId below uses the same test.
     */
    @Override
    public int getUnsetValue()
    {
        if (isLocationRequired(this.context2))
        {
            return ResourceIds.Notices.getUnsetId();
        }
        else
        {
            return -1;
        }
    }

    @Override
    public ConnectionNotice getSetupNotice(Context cxt, DialogStateNotice state)
    {
        return null;
    }

    @Override
    public ConnectionNotice getDefaultKeyNames()
    {
        return null;
    }

    @Override
    public int getFallbackId()
    {
        return -1;
    }

    /**
     * Codes -2, -4 to -9 and -99 map to localized text with a "SIP-IF/Core: " prefix. Any other
     * code, such as -3, returns null, and the prefix is added only to non-null text. Example: -7
     * gives the prefix followed by the code-7 string.
     */
    @Override
    public String getErrorText(EnablerError error)
    {
        int code = error.getCode();
        String str = null;

        switch(code)
        {
        case -2 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode2()); break;
        case -4 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode4()); break;
        case -5 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode5());
            break;
        case -6 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode6()); break;
        case -7 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode7()); break;
        case -8 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode8()); break;
        case -9 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode9()); break;
        case -99 :
            str = this.context2.getString(ResourceIds.TlsDefaults.getErrorTitleDefault());
            break;
        default :
            break;
        }

        if (str != null)
        {
            str = "SIP-IF/Core: " + str;
        }

        return str;
    }

    /**
     * Only -2, -4, -7, -8 and -99 have fixed text. Every other code, including -5, -6 and -9 which
     * getErrorText does cover, is described from the SIP response. Status 401 or 403 uses the auth
     * templates, another positive status the SIP-code templates, and no response the no-code
     * templates with the error value. Example: code -3 with a 486 response formats 486 into the
     * SIP-code templates.
     */
    @Override
    public ConnectionNotice buildErrorNotice(EnablerError error)
    {
        if (error == null)
        {
            return null;
        }

        int code = error.getCode();
        SipResponse rs = error.getResponse();
        // A missing response becomes -1, which fails the positive-status test below and leads to
        // the no-code templates.
        int statusCode = (rs != null) ? rs.getStatusCode() : -1;
        Intent i = null;
        String message = null;
        String text = null;

        switch(code)
        {
        case -2 :
            text = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode2());
            message = this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeCode2());
            break;
        case -4 :
            text = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode4());
            message = this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeCode4());
            break;
        case -7 :
            text = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode7());
            message = this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeCode7());
            break;
        case -8 :
            text = this.context2.getString(ResourceIds.TlsDefaults.getErrorTextCode8());
            message = this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeCode8());
            break;
        case -99 :
            text = this.context2.getString(ResourceIds.TlsDefaults.getErrorTitleDefault());

            message = this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeDefault());
            break;
        default :
            if ((statusCode == 401) || (statusCode == 403))
            {
                text = MessageFormat.format(this.context2.getString(ResourceIds.TlsDefaults.getErrorTextAuth()), statusCode);
                message = MessageFormat.format(this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeAuth()), statusCode);
            }
            else
            {
                if (statusCode > 0)
                {
                    text = MessageFormat.format(this.context2.getString(ResourceIds.TlsDefaults.getErrorTextSipCode()), statusCode);
                    message = MessageFormat.format(this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeSipCode()), statusCode);
                }
                else
                {
                    // Concatenating with "" passes the value to MessageFormat as text, so it is
                    // inserted as-is rather than run through number formatting.
                    text = MessageFormat.format(this.context2.getString(ResourceIds.TlsDefaults.getErrorTextNoCode()), "" + error.getValue());
                    message = MessageFormat.format(this.context2.getString(ResourceIds.TlsDefaults.getErrorNoticeNoCode()), "" + error.getValue());
                }
            }
            break;
        }

        // Every notice, whatever the code, opens the same launcher intent when tapped.
        i = createDefaultIntent();

        return new ConnectionNotice(ResourceIds.Notices.getWarningIcon(), text, message, i);
    }

    @Override
    public String[] getPermissions()
    {
        return ActivityKeys.PERMISSIONS;
    }

    @Override
    public ConnectionNotice getKeyNamesList()
    {
        // Uses the error icon, unlike the warning icon on the other notices built here.
        return new ConnectionNotice(ResourceIds.Notices.getErrorIcon(), this.context2.getText(ResourceIds.TlsDefaults.getRegisterTitle()), this.context2.getText(ResourceIds.TlsDefaults.getRegisterMessage()), createDefaultIntent());
    }

    @Override
    public Intent createDefaultIntent()
    {
        // Uses the application context with ACTION_MAIN and CATEGORY_LAUNCHER.
        // FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when an activity is started
        // from a non-Activity context such as a service.
        Intent intent = new Intent(Intent.ACTION_MAIN, null, this.context2.getApplicationContext(), ConfirmPermissionActivity.class);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    @Override
    public int getServiceType()
    {
        return -1;
    }

    @Override
    public int getServiceId()
    {
        if (isLocationRequired(this.context2))
        {
            return ResourceIds.Notices.getServiceId();
        }
        else
        {
            return -1;
        }
    }

    @Override
    public Class<? extends BroadcastReceiver> getReceiverClass()
    {
        return RegisterConnectionReceiver.class;
    }

    @Override
    public boolean isEnabledByDefault()
    {
        return true;
    }

    /**
     * Returns true only for this enabler's items whose new value differs from the live one. The
     * four string keys are compared with TextUtils.equals, where two nulls count as equal.
     * NETWORK_INFO is compared by parsed fields against shared key 196617, which onConfigure
     * writes. Any other key logs a warning and returns false.
     */
    @Override
    public boolean isRestartRequired(int keyId, ImsSettingsItem item, ConfigProvider config)
    {
        String category = item.getEnablerId();
        String keyName = item.getKeyName();

        if (!ConfigAccessor.ENABLER_ID.equals(category))
        {
            return false;
        }

        if ((ConfigKeys.FRAMEWORK_F1 == keyId) || (ConfigKeys.FRAMEWORK_H1 == keyId) || (ConfigKeys.FRAMEWORK_N1 == keyId) || (ConfigKeys.SERVER_ADDRESS == keyId))
        {
            String current = config.getStringValue(ConfigAccessor.ENABLER_ID, keyId);
            String updated = item.getStringValue();

            if (!TextUtils.equals(current, updated))
            {
                Logger.info("ImsServiceResolver", "isRestartRequired: enablerId=[" + category + "], keyName=[" + keyName + "] is updated. [" + current + "]->[" + updated + "]");

                return true;
            }
        }
        else if (ConfigKeys.NETWORK_INFO == keyId)
        {
            String current = null;

            try
            {
                // If the read fails, current stays null, so any non-null updated value then counts
                // as a change through isSameSetting.
                current = config.getString(196617);
            }
            catch (AppIoException e)
            {
                Logger.error("ImsServiceResolver", "failed to get S_NETWORK_INFO", e);
            }

            String updated = item.getStringValue();

            if (!isSameSetting(current, updated))
            {
                Logger.info("ImsServiceResolver", "isRestartRequired: enablerId=[" + category + "], keyName=[" + keyName + "] is updated. [" + current + "]->[" + updated + "]");

                return true;
            }
        }
        else
        {
            Logger.warn("ImsServiceResolver", "isRestartRequired: unsupported restart item. enablerId=[" + category + "], keyName=[" + keyName + "]");
        }

        return false;
    }

    @Override
    public boolean shouldRetry()
    {
        return true;
    }

    @Override
    public boolean supportsBackground(Context cxt)
    {
        // Scans the running-service list for Com050BizService in this package and stops at the
        // first match; an empty list returns false.
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        String serviceName = Com050BizService.class.getName();
        Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
        boolean runningi = false;
        ActivityManager.RunningServiceInfo i = null;

        while(iterator.hasNext())
        {
            i = iterator.next();

            if (serviceName.equals(i.service.getClassName()) && ActionConstants.PACKAGE_NAME.equals(i.service.getPackageName()))
            {
                runningi = true;

                break;
            }
        }

        return runningi;
    }

    /**
     * Returns true only when the stored version level is at least 5 and the stored NETWORK_INFO
     * parses to connection mode 2. Example: level 4 returns false without reading settings. A
     * string that fails to parse is logged and also gives false.
     */
    @Override
    public boolean isLocationRequired(Context context)
    {
        int value = VoipUtils.getStoredInt(context);
        int version = ContactsAccessChecker.getVersionLevel(value);

        if (version < 5)
        {
            // VPNは未サポート
            Logger.verbose("ImsServiceResolver", "VPN mode is not supported by this version");

            return false;
        }

        SettingsHandler settings = new SettingsHandler(context);
        String state = settings.readString(ConfigAccessor.ENABLER_ID, ConfigKeys.NETWORK_INFO);

        Logger.verbose("ImsServiceResolver", "mode state=[" + state + "]");

        boolean vpnEnabled = false;

        try
        {
            VpnMode vpnMode = new VpnMode(state);

            vpnEnabled = (vpnMode.getConnectionMode() == 2);
        }
        catch (Exception e)
        {
            Logger.warn("ImsServiceResolver", "failed to parse vpn state=[" + state + "]");
        }

        return vpnEnabled;
    }

    @Override
    public void onCleanup(Context context)
    {
        // Hands the cleanup to FCMPPushCallService as queued work tagged with the
        // APPLICATION_UPDATE timing name.
        FCMPPushCallService.enqueueWork(context, PushCallTiming.APPLICATION_UPDATE.name());
    }

    @Override
    public Intent createBeagleIntent(Context cxt)
    {
    	Intent intent = super.createBeagleIntent(cxt);

        intent.setClass(cxt, Com050BizService.class);

        return intent;
    }

    @Override
    public Intent createQuickDownIntent(Context cxt)
    {
    	Intent intent = super.createQuickDownIntent(cxt);

        intent.setClass(cxt, Com050BizService.class);

        return intent;
    }

    @Override
    public Intent createQuickStartIntent(Context cxt)
    {
    	Intent intent = super.createQuickStartIntent(cxt);

        intent.setClass(cxt, Com050BizService.class);

        return intent;
    }
}
