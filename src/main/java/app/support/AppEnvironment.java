/*
 * Supplies logging configuration for the LogcatConfig and ConfigAccessor interfaces. Values come
 * from the app's settings and string resources through one SettingsHandler created per instance.
 * Most getters read fresh on each call; only the buffer size limit is cached in the instance.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import config.ConfigAccessor;
import config.ConfigKeys;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import app.ims.service.SettingsHandler;

import app.log2.LogLevels;
import app.log2.SdkCompat;

import app.logcat.LogcatConfig;

import constants.ActionConstants;
import locator.ServiceLocator;

import com.altaria.android.ims.call.CallbackBridge;

public class AppEnvironment implements LogcatConfig, ConfigAccessor {
   private Context context;
   private SettingsHandler settings;
   private int cachedLimit;

   public AppEnvironment(Context ctx) {
      this.context = ctx;
      this.settings = new SettingsHandler(ctx);
   }

   @Override
   public String getLogPrefix() {
      return this.settings.readResourceString(CallbackBridge.StringIds.logPrefixKey());
   }

   @Override
   public String getLogSuffix() {
      return this.settings.readResourceString(CallbackBridge.StringIds.logSuffixKey());
   }

   @Override
   public String[] getTags() {
      String tags = this.settings.readString(ConfigAccessor.SECTION, ConfigKeys.LOG_TAGS);
      if(TextUtils.isEmpty(tags)) {
         // An empty or missing tag setting gives null, not an empty array.
         return null;
      }

      // unique, non-empty entries separated by ',' or ';'
      Set<String> result = new HashSet<>();
      StringTokenizer tokenizer = new StringTokenizer(tags, ",;");

      while(tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken().trim();
         if(token.length() > 0) {
            result.add(token);
         }
      }

      // For "a, b;;a , " the result holds "a" and "b" once each; because it comes from a HashSet,
      // the array order is not fixed.
      return result.toArray(new String[0]);
   }

   @Override
   public int getLogLevel() {
      String level = this.settings.readString(ConfigAccessor.SECTION, ConfigKeys.LOG_LEVEL);
      return LogLevels.parseLogLevel(level);
   }

   @Override
   public int getMaxFileSize() {
      return this.settings.readInt(ConfigAccessor.SECTION, ConfigKeys.LOG_MAX_FILE_SIZE);
   }

   @Override
   public PackageInfo getPackageInfo() {
      try {
         return SdkCompat.getPackageInfo(this.context.getPackageManager(), this.context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException notFound) {
         // A package that cannot be found gives null instead of an exception.
         return null;
      }
   }

   @Override
   public int getMaxBufferSize() {
      // 500 is the default passed to parseIntOr. A positive result is kept for later calls, while
      // a result of 0 or less is not cached, so the setting is read again on the next call.
      if(this.cachedLimit <= 0) {
         this.cachedLimit = this.settings.parseIntOr(CallbackBridge.StringIds.maxBufferSizeKey(), 500);
      }

      return this.cachedLimit;
   }

   @Override
   public File getLogDirectory() {
      String path = this.settings.readResourceString(CallbackBridge.StringIds.logDirectoryKey());
      // The base directory comes from the ActionConstants service registered under id 10 in
      // ServiceLocator; the resource string is the path below it.
      ActionConstants const2 = (ActionConstants) ServiceLocator.get(10);
      return new File(const2.getExternalStorageDir(this.context), path);
   }

   @Override
   public void onRecordingState(int state) {
      switch(state) {
      case 0:
         // Toast duration 0 is Toast.LENGTH_SHORT; states other than 0 and 1 show nothing.
         Toast.makeText(this.context, CallbackBridge.StringIds.stateZeroMessage(), 0).show();
         break;
      case 1:
         Toast.makeText(this.context, CallbackBridge.StringIds.stateOneMessage(), 0).show();
      }

   }

   @Override
   public int getFileIndex() {
      return this.settings.readInt(ConfigAccessor.SECTION, ConfigKeys.LOG_FILE_INDEX);
   }
}
