/*
 * Static helpers that answer VoIP questions from stored IMS settings: whether a boolean enable
 * flag is set, and whether three stored values are all present. They also record a usage timestamp
 * and read an integer from a string resource. The Context overloads wrap the context in a new
 * SettingsHandler and pass it to the store-based variants, so every readiness check ends in
 * checkVoipReady.
 */
package app.analytics2;

import android.content.Context;
import android.text.TextUtils;

import config.ConfigAccessor;
import config.ConfigKeys;

import h5.PuidLoadException;

import app.log2.Logger;

import app.ims.service.SettingsHandler;

import com.altaria.android.ims.call.CallbackBridge;
import com.altaria.android.ims.settings.ImsSettingsItem;
import com.altaria.android.ims.settings.SettingsStore;

import app.uri.CallTarget;

import app.contacts.ContactsAccessChecker;

public class VoipUtils {
   public static int getStoredInt(Context context) {
      int key = CallbackBridge.StringIds.storedIntKey();
      String v = context.getString(key);
      v = SettingsStore.decryptFieldValue(v);
      return ContactsAccessChecker.parseInt(v);
   }

   public static boolean isVoipEnabled(Context context) {
      ImsSettingsItem ims = SettingsStore.getItem(context, ConfigAccessor.SECTION, ConfigKeys.VOIP_ENABLED);
      // A missing settings item counts as disabled instead of raising an error.
      return ims != null ? ims.getBoolValue() : false;
   }

   public static boolean isVoipReady(Context context) {
      SettingsHandler store = new SettingsHandler(context);
      return isVoipReadyForStore(store);
   }

   public static boolean isVoipReadyWithFallback(Context context, boolean fallback) {
      SettingsHandler store = new SettingsHandler(context);
      return checkVoipReady(store, fallback);
   }

   public static boolean isVoipReadyForStore(SettingsHandler store) {
      return checkVoipReady(store, false);
   }

   /**
    * Readiness needs three things, checked in order: a non-null CallTarget setting, a non-empty
    * region string and a non-empty registrant string. The first one missing returns false. Only an
    * unexpected exception while loading the first setting returns fallback, while a
    * PuidLoadException always returns false.
    */
   public static boolean checkVoipReady(SettingsHandler store, boolean fallback) {
      CallTarget pair;
      try {
         pair = store.getSetting("framework.core", 327681);
      } catch (PuidLoadException loadError) {
         Logger.warn("VoIPUtils", "failed to load PUID", loadError);
         return false;
      } catch (Exception error) {
         Logger.warn("VoIPUtils", "failed to load PUID", error);
         return fallback;
      }

      if(pair == null) {
         return false;
      } else {
         String region = store.readString("framework", 196615);
         if(TextUtils.isEmpty(region)) {
            return false;
         } else {
            String registrant = store.readString("beagle", 1245186);
            return !TextUtils.isEmpty(registrant);
         }
      }
   }

   public static void markUsage(Context context) {
      SettingsHandler settings = new SettingsHandler(context);
      saveUsageTime(settings);
   }

   public static void saveUsageTime(SettingsHandler settings) {
      // Stores wall-clock milliseconds since the epoch and overwrites any earlier usage time.
      settings.setLong("beagle", 1507329, System.currentTimeMillis());
   }
}
