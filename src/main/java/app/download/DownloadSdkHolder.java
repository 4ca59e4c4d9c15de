/*
 * Static registry for the download SDK: it holds the application context and the pluggable
 * collaborators the rest of the module reads through static getters. Setters store values as
 * given; some getters create a default on first use (empty observer, default config, dialog and
 * permission handlers, no-op error reporter, empty marker implementations), while the rest return
 * whatever was set, possibly null. getContext needs init or initAppContext to have run first, and
 * isInitialized reports whether the five required collaborators are present.
 */
package app.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.h.b;
import com.ss.android.socialbase.downloader.u.d;

import java.io.File;

import app.core.DownloadConfig;

import app.permission.DialogProvider;
import app.permission.PermissionRequestHandler;

import app.contract.ActionChecker;
import app.contract.ActiveCheck;
import app.contract.ByteProcessor;
import app.contract.ConfigMarker;
import app.contract.DialogFactory;
import app.contract.DownloadMarker;
import app.contract.EventMarker;
import app.contract.FlagToggle;
import app.contract.JsonProvider;
import app.contract.ModelMarker;
import app.contract.PermissionRequester;
import app.contract.Readiness;
import app.contract.RequestSender;
import app.contract.SettingsMarker;
import app.contract.TaskGate;
import app.contract.TaskLifecycle;
import app.contract.TaskMarker;
import app.contract.TaskStatus;

import app.observer.TaskListener;
import app.observer.DownloadObserver;

import app.report.ErrorReporter;

import org.json.JSONObject;

public class DownloadSdkHolder {

    /**
     * Always an application context taken from the passed one, so the holder does not keep an
     * Activity alive.
     */
    private static Context appContext;
    private static TaskLifecycle eventListener;
    private static Readiness downloadUiHandler;
    private static ByteProcessor speedCalculator;
    private static DialogFactory dialogFactory;
    private static JsonProvider settingsProvider;
    private static PermissionRequester permissionRequester;
    private static DownloadObserver downloadObserver;
    private static DownloadConfig downloadConfig;
    private static SettingsMarker downloadCustomizer;
    private static FlagToggle downloadCacheManager;
    private static TaskStatus downloadDecider;
    private static ActiveCheck taskStatusTracker;
    private static TaskGate taskGate;
    private static TaskMarker networkChecker;
    private static EventMarker downloadNotifier;
    private static DownloadMarker settingsListener;
    private static ActionChecker downloadDeleter;
    private static ConfigMarker notificationService;
    private static ModelMarker eventReporter;
    private static RequestSender fileInstaller;
    private static ErrorReporter errorReporter;

    public static void setErrorReporter(ErrorReporter reporter) {
        errorReporter = reporter;
    }

    public static void setDownloadInstaller(@androidx.annotation.NonNull RequestSender installer) {
        fileInstaller = installer;
    }

    public static DownloadObserver getDownloadObserver() {
        if (downloadObserver == null) {
            // Default observer that ignores every event, created on first request.
            downloadObserver = new DownloadObserver() {
                @Override
                public void onEvent(b task, d info, int event) {
                }
            };
        }
        return downloadObserver;
    }

    public static TaskLifecycle getEventListener() {
        return eventListener;
    }

    @NonNull
    public static DownloadConfig getDownloadConfig() {
        if (downloadConfig == null) {
            // Default configuration built with no builder options.
            downloadConfig = new DownloadConfig.Builder().build();
        }
        return downloadConfig;
    }

    @NonNull
    public static SettingsMarker getDownloadCustomizer() {
        if (downloadCustomizer == null) {
            // Empty anonymous implementation, so every call uses the interface's own defaults.
            downloadCustomizer = new SettingsMarker() {
            };
        }
        return downloadCustomizer;
    }

    public static FlagToggle getDownloadCacheManager() {
        return downloadCacheManager;
    }

    @Nullable
    public static TaskStatus getDownloadDecider() {
        return downloadDecider;
    }

    @Nullable
    public static Readiness getDownloadUiHandler() {
        return downloadUiHandler;
    }

    @NonNull
    public static DialogFactory getDialogFactory() {
        if (dialogFactory == null) {
            // Default dialog implementation; DownloadFailureHandler uses it for its retry toast.
            dialogFactory = new DialogProvider();
        }
        return dialogFactory;
    }

    public static ActiveCheck getTaskStatusTracker() {
        return taskStatusTracker;
    }

    public static TaskGate getTaskGate() {
        return taskGate;
    }

    public static TaskMarker getNetworkChecker() {
        return networkChecker;
    }

    public static EventMarker getDownloadNotifier() {
        return downloadNotifier;
    }

    @NonNull
    public static DownloadMarker getDownloadSettingsListener() {
        if (settingsListener == null) {
            settingsListener = new DownloadMarker() {
            };
        }
        return settingsListener;
    }

    public static ActionChecker getDownloadDeleter() {
        return downloadDeleter;
    }

    @NonNull
    public static ConfigMarker getNotificationService() {
        if (notificationService == null) {
            notificationService = new ConfigMarker() {
            };
        }
        return notificationService;
    }

    public static ModelMarker getEventReporter() {
        return eventReporter;
    }

    public static RequestSender getFileInstaller() {
        return fileInstaller;
    }

    @androidx.annotation.NonNull
    public static ErrorReporter getErrorReporter() {
        if (errorReporter == null) {
            // No-op reporter so callers can report errors without checking for null.
            errorReporter = new ErrorReporter() {
                @Override
                public void report(Throwable error, String message) {
                }
            };
        }
        return errorReporter;
    }

    /**
     * Shared fallback returned when no provider is set or it yields null, letting callers rely on
     * optInt/optString defaults.
     */
    public static final JSONObject emptySettings = new JSONObject();

    @NonNull
    public static JSONObject getSettings() {
        // The provider is asked up to twice; the value returned is the one from the second call.
        if (settingsProvider == null || settingsProvider.toJson() == null) {
            return emptySettings;
        }
        return settingsProvider.toJson();
    }

    public static void init(Context context) {
        // Fails fast on a null context or one without an application context.
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalArgumentException("Context is null");
        }

        appContext = context.getApplicationContext();
    }

    public static void initAppContext(Context context) {
        // Unlike init, this only fills an empty slot: it never overwrites an existing context and
        // ignores null input.
        if (appContext == null && context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        if (appContext == null) {
            // Thrown until init or initAppContext has stored a context; getDefaultSavePath catches
            // it and returns null.
            throw new IllegalArgumentException("Context is null");
        }
        return appContext;
    }

    @NonNull
    public static PermissionRequester getPermissionRequester() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequestHandler();
        }
        return permissionRequester;
    }

    @NonNull
    public static ByteProcessor getSpeedCalculator() {
        return speedCalculator;
    }

    public static boolean isInitialized() {
        // Only these five are checked; collaborators with lazy defaults are not needed for
        // readiness.
        return eventListener != null
                && fileInstaller != null
                && settingsProvider != null
                && downloadUiHandler != null
                && speedCalculator != null;
    }

    public static String getDefaultSavePath() {
        try {
            int targetSdkVersion = getContext().getApplicationInfo().targetSdkVersion;
            // Example: on an API 30 device a target of 29 without legacy storage, or any target
            // above 29, uses the app's external Downloads directory; a target of 28, or any device
            // below API 29, uses the public storage root plus the "default_save_dir_name" setting,
            // defaulting to "ByteDownload".
            if (Build.VERSION.SDK_INT >= 29 && ((targetSdkVersion == 29 && !Environment.isExternalStorageLegacy()) || targetSdkVersion > 29)) {
                return getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            } else {
                // getExternalFilesDir can return null when storage is unavailable; that and any
                // other throwable fall through to the null return below.
                return Environment.getExternalStorageDirectory().getPath() + File.separator + getSettings().optString("default_save_dir_name", "ByteDownload");
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static String getVersion() {
        // Fixed version string for this holder.
        return "1.7.0";
    }

    public static void setDownloadUiHandler(@NonNull Readiness downloadUiHandler) {
        DownloadSdkHolder.downloadUiHandler = downloadUiHandler;
    }

    public static void setSettingsProvider(@NonNull JsonProvider settingsProvider) {
        DownloadSdkHolder.settingsProvider = settingsProvider;
    }

    public static void setSpeedCalculator(ByteProcessor speedCalculator) {
        DownloadSdkHolder.speedCalculator = speedCalculator;
    }

    public static void setDownloadTag(String downloadTag) {
        // Tag and task listener are handed straight to the AppDownloader singleton rather than
        // stored here.
        AppDownloader.getInstance().setDownloadTag(downloadTag);
    }

    public static void setTaskListener(TaskListener listener) {
        AppDownloader.getInstance().setTaskListener(listener);
    }

    public static void setDownloadDecider(TaskStatus downloadDecider) {
        DownloadSdkHolder.downloadDecider = downloadDecider;
    }

    public static void setTaskGate(TaskGate taskGate) {
        DownloadSdkHolder.taskGate = taskGate;
    }

    public static void setDownloadConfig(@NonNull DownloadConfig downloadConfig) {
        DownloadSdkHolder.downloadConfig = downloadConfig;
    }

    public static void setEventListener(@NonNull TaskLifecycle eventListener) {
        DownloadSdkHolder.eventListener = eventListener;
    }

    public static void setPermissionRequester(@NonNull PermissionRequester permissionRequester) {
        DownloadSdkHolder.permissionRequester = permissionRequester;
    }

    public static void setDialogFactory(@NonNull DialogFactory dialogFactory) {
        DownloadSdkHolder.dialogFactory = dialogFactory;
    }
}
