/*
 * Installs a process-wide uncaught-exception handler. When a thread dies, it writes a text report
 * to a file: a timestamp, build fields, package info, two memory sections and the stack trace. It
 * then passes the crash to the handler that was the default before install. install must run
 * first: getCrashDirectory and getCrashPrefix return null until then, and setMaxFiles reads the
 * instance directly.
 */
package app.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import constants.ActionConstants;
import locator.ServiceLocator;
import app.log2.DeviceProfile;
import app.log2.FileUtils;
import app.log2.Logger;
import app.log2.SdkCompat;

/**
 * Writes a crash report file and then passes the crash on to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Set when the class initializes, which happens before install's body replaces the default, so
	 * this holds the earlier handler. A second install does not overwrite it.
	 */
	private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Set by install and read by the static accessors, so only the most recently installed handler
	 * is visible.
	 */
	private static CrashHandler instance;

	private CrashConfig config;
	private Context context;
	private File logDir;
	/**
	 * Stays null when the package lookup fails, and the report then prints "no package info"
	 * instead.
	 */
	private PackageInfo packageInfo = null;

	private CrashHandler(CrashConfig config, Context context)
	{
		this.config = config;
		this.context = context;

		try
		{
			packageInfo = SdkCompat.getPackageInfo(this.context.getPackageManager(), context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warnException("CrashHandler", "failed to get package info", e);
		}

		// "dir/sub": the first part names the app directory, the rest is a path inside it
		if(config.folder.contains(File.separator))
		{
			// Only the first separator splits the name: "logs/crash/a" gives getDir("logs") plus
			// the sub-path "crash/a".
			int i = config.folder.indexOf(File.separator);
			String type = config.folder.substring(0, i);
			String path  = config.folder.substring(i+1);
			File root = context.getDir(type, Context.MODE_PRIVATE);
			logDir = new File(root, path);
		}
		else
		{
			logDir = context.getDir(config.folder, Context.MODE_PRIVATE);
		}
	}

	// external storage when mounted, otherwise the app's private directory
	private File ensureLogDir()
	{
		File d;

		// On external storage the whole folder string is used as a relative path, whereas the
		// private branch splits it at the first separator.
		if(FileUtils.isExternalStorageMounted())
		{
			ActionConstants cfg = (ActionConstants) ServiceLocator.get(10);
			File root = cfg.getExternalStorageDir(this.context);
			d = new File(root, this.config.folder);
		}
		else
		{
			d = this.logDir;
		}
		// Runs on every call, including from getCrashDirectory. A failed mkdirs is only logged and
		// the directory is still returned, so a later write there fails and is caught by the
		// caller.
		if(d.exists() == false)
		{
			if(d.mkdirs() == false)
			{
				Logger.warn("CrashHandler", "failed to mkdir. " + this.config);
			}
			else
			{
				Logger.info("CrashHandler", "mkdir done. " + this.config);
			}
		}
		else
		{
			Logger.info("CrashHandler", "skip mkdir. " + this.config);
		}
		return d;
	}

	public static void install(Context context, CrashConfig config)
	{
		// Keeps the application context, because the handler lives for the rest of the process.
		CrashHandler handler = new CrashHandler(config, context.getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(handler);
		instance = handler;
	}

	/**
	 * The folder that this process writes crash reports to, or null before install.
	 */
	public static File getCrashDirectory()
	{
		// Calls ensureLogDir, so asking for the directory can also create it.
		return (instance != null) ? instance.ensureLogDir() : null;
	}

	/**
	 * The name prefix of this process's crash reports, or null before install.
	 */
	public static String getCrashPrefix()
	{
		return (instance != null) ? instance.config.prefix : null;
	}

	public static void setMaxFiles(int maxFiles)
	{
		Logger.info("CrashHandler", "updateMaxFiles: maxFile=[" + maxFiles + "]");
		// Mutates the shared config, so the new limit applies to the next report written.
		instance.config.maxFiles = maxFiles;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		// The whole report is inside one try, so a write failure still reaches the forwarding call
		// at the end.
		try
		{
			File d = ensureLogDir();

			File f = FileUtils.createTimestampedFile(d, this.config.maxFiles, this.config.prefix, this.config.suffix);
			Logger.debug("CrashHandler", "writing crash report. path=[" + f.getPath() + "]");
			PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(f)));

			// The "kk" pattern prints the hour of day as 1 to 24.
			p.println(DateFormat.format("yyyy/MM/dd kk:mm:ss", System.currentTimeMillis()));

			p.println();
			p.println("[Build]");
			p.println("Build.DEVICE=[" + Build.DEVICE + "]");
			p.println("Build.DISPLAY=[" + Build.DISPLAY + "]");
			p.println("Build.MODEL=[" + Build.MODEL + "]");
			p.println("Build.PRODUCT=[" + Build.PRODUCT + "]");
			p.println("Build.VERSION.CODENAME=[" + Build.VERSION.CODENAME + "]");
			p.println("Build.VERSION.RELEASE=[" + Build.VERSION.RELEASE + "]");
			p.println("Build.VERSION.SDK_INT=[" + Build.VERSION.SDK_INT + "]");

			p.println();
			p.println("[PackageInfo]");
			p.println("TAG=[" + Logger.getTag() + "]");
			if(this.packageInfo != null)
			{
				p.println("packageName=[" + this.packageInfo.packageName + "]");
				p.println("versionName=[" + this.packageInfo.versionName + "]");
				p.println("versionCode=[" + DeviceProfile.getVersionCode(this.context) + "]");
			}
			else
			{
				p.println("no package info");
			}

			p.println();
			// Each memory section has its own try, so a failure there drops only that section and
			// the stack trace is still written.
			try
			{
				p.println("[Runtime Memory]");
				// Integer division truncates to whole KB: 5,000,000 bytes prints as 4882.
				p.println("total=[" + Runtime.getRuntime().totalMemory() / 1024 + "] KB");
				p.println("free =[" + Runtime.getRuntime().freeMemory() / 1024 + "] KB");
				p.println("used =[" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 + "] KB");
			}
			catch(Exception e)
			{
				Logger.warnException("CrashHandler", "failed to get runtime memory info", e);
			}

			p.println();
			try
			{
				p.println("[MemoryInfo]");
				ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
				ActivityManager u = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
				u.getMemoryInfo(m);
				p.println("availMem=[" + m.availMem/1024 + "] KB");
				p.println("lowMemory=[" + m.lowMemory + "]");
			}
			catch(Exception e)
			{
				Logger.warnException("CrashHandler", "failed to get activity memory info", e);
			}

			p.println();
			p.println("[StackTrace]");
			throwable.printStackTrace(p);

			// Closing flushes the BufferedWriter; without it, buffered report text might never
			// reach the file.
			p.close();
		}
		catch(Exception e)
		{
			Logger.error("CrashHandler", "failed to save crash report", e);
		}

		// Forwarding after the report lets the earlier handler's usual crash handling still run.
		defaultHandler.uncaughtException(thread, throwable);
	}

	/**
	 * Holds the file settings. maxFiles can be changed after install through setMaxFiles.
	 */
	public static final class CrashConfig
	{
		private String folder;
		private String prefix;
		private String suffix;
		private int maxFiles;

		public CrashConfig(String folder, String prefix, String suffix, int maxFiles)
		{
			super();
			this.folder = folder;
			this.prefix = prefix;
			this.suffix = suffix;
			this.maxFiles = maxFiles;
		}

		@Override
		public String toString()
		{
			return "folder=[" + folder + "], prefix=[" + prefix + "], suffix=[" + suffix + "], maxFiles=[" + maxFiles + "]";
		}
	}

	/**
	 * maxFiles defaults to 10 and the strings default to null. The folder must be set, because the
	 * handler's constructor calls contains on it.
	 */
	public static final class CrashConfigBuilder
	{
		private String folder;
		private String prefix;
		private String suffix;
		private int maxFiles = 10;

		public CrashConfigBuilder setFolder(String folder)
		{
			this.folder = folder;
			return this;
		}
		public CrashConfigBuilder setMaxFiles(int maxFiles)
		{
			this.maxFiles = maxFiles;
			return this;
		}
		public CrashConfigBuilder setPrefix(String prefix)
		{
			this.prefix = prefix;
			return this;
		}
		public CrashConfigBuilder setSuffix(String suffix)
		{
			this.suffix = suffix;
			return this;
		}

		public CrashConfig build()
		{
			return new CrashConfig(this.folder, this.prefix, this.suffix, this.maxFiles);
		}
	}
}
