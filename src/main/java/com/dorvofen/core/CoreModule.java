package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvofen.core.exceptions.DependencyCheckException;
import com.dorvofen.core.internal.Utils;

/**
 * Defines the methods needed for a class to be considered a core module in the
 * Dorvofen SDK.
 */
public abstract class CoreModule {

    /**
     * The preference file and key names are the decimal String.hashCode of these strings. That
     * hash is fixed by the Java spec, so the names stay the same across runs.
     */
    private static final String PREFS_MODULE_DATA = String.valueOf("com.dorvofen.core.CoreModule!".hashCode());
    private static final String SP_MODULE_VERSION = String.valueOf("com.dorvofen.core.CoreModule!_moduleVersion".hashCode());

    private boolean mIsInstalled;
    private String mModuleVersionCode;
    private String mPackageName;
    private String mCoreRequiredVersion;
    private String mBuiltFor;
    private CoreModuleManager mCoreModuleManager;
    private PwCoreSession mCoreSession;
    private boolean mIsFreshModuleInstall;
    private int mModuleHttpCacheTtl = 0;
    private boolean mModuleUpdated;

    /**
     * Constructs a new instance pointing to the specified package name.
     *
     * @param packageName      The name of this core module, e.g.
     *                         {@code com.dorvofen.COMPONENT_NAME}
     * @param moduleVersionCode The version of the module in string format
     *                         "MAJOR.MINOR.REVISION"
     * @param coreRequiredVersion           The minimum Core version required to work with
     *                         this module.
     * @param builtFor         The environment code for which this module was built
     *                         for.
     */
    public CoreModule(final String packageName, final String moduleVersionCode,
                      final String coreRequiredVersion, final String builtFor) {

        // Initialize values
        mPackageName = packageName;
        mModuleVersionCode = moduleVersionCode;
        mCoreRequiredVersion = coreRequiredVersion;
        mBuiltFor = builtFor;

        // Check if the specified component is compatible with the core version.
        if (compareVersions(mCoreRequiredVersion, Config.SDK_VERSION) == 1) {
            // Thrown only when the required Core version compares greater than SDK_VERSION. In
            // that case construction fails and the module is not created.
            throw new DependencyCheckException("The MaaS module " + packageName
                    + " requires MaaS Core version " + mCoreRequiredVersion
                    + " but found version " + Config.SDK_VERSION);
        }
    }

    /**
     * Compares two versions of the type MAJOR.MINOR.REVISION. It returns -1, 0,
     * or 1 as the specified version is less than, equal to, or greater than the
     * other version. The compared versions must be of the same version type for
     * accurate results.
     *
     * @param version   The version in string format "MAJOR.MINOR.REVISION"
     * @param other     The other version in string format "MAJOR.MINOR.REVISION"
     * @return -1, 0, or 1 as the specified version is less than, equal to, or
     *         greater than the other version.
     */
    static int compareVersions(final String version, final String other) {
        // Check null conditions
        if ((version == null || version.trim().length() == 0)
                && (other == null || other.trim().length() == 0)) {
            // Two blank versions are equal, and a blank version sorts below any non-blank one.
            return 0;
        } else if (version == null || version.trim().length() == 0) {
            return -1;
        } else if (other == null || other.trim().length() == 0) {
            return 1;
        }

        // The dot is escaped because split takes a regular expression.
        String[] version1 = version.split("\\.");
        String[] version2 = other.split("\\.");

        // Parts are compared left to right, over the number of parts in version. Extra parts in
        // other are not examined.
        for (int i = 0, len = version1.length; i < len; i++) {
            // A part that is not an integer counts as -1, below every non-negative part. Example:
            // "1.x" vs "1.0" returns -1.
            int first = -1;
            try {
                first = Integer.parseInt(version1[i]);
            } catch (final NumberFormatException ex) {
                // Acceptable exception
            }

            int second = -1;
            try {
                second = i < version2.length ? Integer.parseInt(version2[i]) : 0;
            } catch (final NumberFormatException ex) {
                // Acceptable exception
            }

            // The first differing part decides, compared numerically: "2.10.0" vs "2.9.5" returns
            // 1 because 10 > 9.
            if (first > second) {
                return 1;
            } else if (first < second) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Reads one version part as an integer. A part that is not an integer counts as -1 and a
     * missing part counts as 0.
     */
    private static int parsePart(final String[] parts, final int i) {
        if (i >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[i]);
        } catch (final NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Gets the name of this core module, e.g.
     * {@code com.dorvofen.COMPONENT_NAME}.
     *
     * @return Name of this core module.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Executes any task that this Core Module must do when the Dorvofen Session
     * has been initialized.
     */
    protected void onSessionReady() {
    }

    /**
     * Executes any task that this Core Module must do when the Dorvofen Core
     * has been initialized.
     *
     * @param context   The context of this application.
     * @param isFreshInstall  Whether or not this is a fresh install.
     * @param isUpgrade     Whether or not this is an upgrade.
     */
    protected void onCoreInitialized(final Context context, final boolean isFreshInstall,
                                     final boolean isUpgrade) {

        // Check for differences in the Core Module version
        boolean[] updateFlags = checkForUpdateFlags(context, mModuleVersionCode);
        // Index 0 is fresh install and index 1 is updated, as filled in by checkForUpdateFlags.
        mIsFreshModuleInstall = updateFlags[0];
        mModuleUpdated = updateFlags[1];
    }

    /**
     * Executes any task that this Core Module must do when a new intent is
     * received.
     *
     * @param context   The context of this application.
     * @param intent    Newly received intent.
     */
    protected void onReceive(final Context context, final Intent intent) {
    }

    /**
     * Returns the string version that was provided in the constructor.
     *
     * @return The string version provided in the Core Module's constructor.
     */
    public String getInstalledVersionCode() {
        return mModuleVersionCode;
    }

    /**
     * Checks for different flags that identify what actions the Core Module
     * should take upon installation. Such flags mean that the module is a fresh
     * install or is a newer version of itself than the previous install was.
     *
     * @param context   The context of this application.
     * @param moduleVersionCode The version code of the optional component.
     * @return The update flags being made aware by the Core Module.
     */
    static boolean[] checkForUpdateFlags(final Context context, final String moduleVersionCode) {
        assert context != null;

        // First read the previous version stored before overwriting with the
        // new version
        String appStoredVersionCode = getStoredApplicationVersionCode(context);

        // Store the most recent version
        storeApplicationVersionCode(context, moduleVersionCode);

        // Initialize and return an array of flags
        boolean[] updateFlags = { false, false };

        // If there is no previous version, then this is a fresh install
        if (appStoredVersionCode == null) {
            // With no stored version this is a fresh install. Both flags are set, so a fresh
            // install also reports as updated.
            updateFlags[0] = true;
            updateFlags[1] = true;
            return updateFlags;
        }

        // Check if the application was updated by comparing the previous
        // version with the new version

        // Determine if a stored value exists
        boolean valuesExist = (appStoredVersionCode != null);

        // Check that values exist before performing the comparison
        valuesExist = valuesExist && (moduleVersionCode != null);

        // A null current version skips the comparison, so no update is reported. putString with
        // null removes the key, so the next call sees a fresh install.
        if (valuesExist) {
            // Values exist in both fields
            String[] previousVersion = appStoredVersionCode.split("\\.");
            String[] currentVersion = moduleVersionCode.split("\\.");

            // Assume all types are similar
            for (int i = 0, len = previousVersion.length; i < len; i++) {
                // A part that is not an integer counts as -1 and a missing part
                // counts as 0.
                int current = parsePart(currentVersion, i);
                int previous = parsePart(previousVersion, i);
                // Compare the single version types
                if (current > previous) {
                    // The current number of the two is bigger, so the version
                    // was updated
                    storeApplicationVersionCode(context, moduleVersionCode);
                    // Example: stored "1.2.0" and current "1.3.0" set the updated flag. Equal
                    // versions leave both flags false.
                    updateFlags[1] = true;

                    // Break out of loop
                    return updateFlags;
                } else if (current < previous) {
                    // A more significant part is lower, so this is not an update
                    return updateFlags;
                }
            }
        }

        // Return the update flags
        return updateFlags;
    }

    /**
     * Fetches the stored application version code as stored through a call to
     * {@link #storeApplicationVersionCode(Context, String)} with the specified context. Only
     * one version should be stored at any time.
     *
     * @param context   The context of this application.
     * @return The application's version that was stored previously.
     */
    static String getStoredApplicationVersionCode(final Context context) {
        // Returns null when no version was ever stored, which checkForUpdateFlags reads as a fresh
        // install.
        final SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_MODULE_DATA);
        return sp.getString(SP_MODULE_VERSION, null);
    }

    /**
     * Saves the specified version as the "latest" version in the shared
     * preferences.
     *
     * @param context   The context of this application.
     * @param moduleVersionCode The version code of the MaaS Component.
     */
    static void storeApplicationVersionCode(final Context context, final String moduleVersionCode) {
        // Store the version in the shared preferences
        final SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_MODULE_DATA);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_MODULE_VERSION, moduleVersionCode);
        // commit writes synchronously, so the next getStoredApplicationVersionCode call sees this
        // value.
        editor.commit();
    }

    /**
     * Returns the {@link CoreModuleManager} assigned to this Core Module.
     *
     * @return The CoreModuleManager assigned to this Core Module.
     */
    public CoreModuleManager getCoreModuleManager() {
        return mCoreModuleManager;
    }

    /**
     * Sets the {@link CoreModuleManager} for this Core Module.
     *
     * @param coreModuleManager     A CoreModuleManager to assign to this Core Module.
     */
    protected void setCoreModuleManager(final CoreModuleManager coreModuleManager) {
        mCoreModuleManager = coreModuleManager;
    }

    /**
     * Returns the {@link PwCoreSession} assigned to this Core Module.
     *
     * @return The PwCoreSession assigned to this Core Module.
     */
    public PwCoreSession getCoreSession() {
        return mCoreSession;
    }

    /**
     * Sets the {@link PwCoreSession} for this Core Module.
     *
     * @param coreSession   A PwCoreSession to assign to this Core Module.
     */
    protected void setCoreSession(final PwCoreSession coreSession) {
        mCoreSession = coreSession;
    }

    /**
     * Sets whether or not this Core Module is installed.
     *
     * @param isInstalled   Whether or not this Core Module is installed.
     */
    protected void setInstalled(final boolean isInstalled) {
        mIsInstalled = isInstalled;
    }

    /**
     * Retrieves the build environment for this Core Module.
     *
     * @return The build environment for this Core Module.
     */
    public String getBuildEnvironment() {
        return mBuiltFor;
    }

    /**
     * Retrieves the package name, installed version code,
     * and build environment of the module in String form.
     *
     * @return The package name, installed version code, and build environment of the module
     *      in String form.
     */
    @Override
    public String toString() {
        return getPackageName() + ": " + getInstalledVersionCode() + " - " + getBuildEnvironment();
    }
}
