/*
 * Prepares and loads a native library for the JNI class. It either copies files from an SDK
 * directory or unpacks bundled classpath resources into the app's files directory, and then hands
 * a file named with the stored version to the JNI loader. ensureInitialized is the locked entry
 * point: it checks the required files and the licence state, calls prepareFiles when needed, and
 * then calls initialize, which retries verification, licence checks and re-extraction before
 * returning a status code. The static fields carry state between calls. Every version comparison
 * parses properties as integers, and a parse failure is treated as a reason to refresh files.
 */
package app.alvorix;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import app.quavefen.AvDefinitionUpdater;
import app.quavefen.QuaveFenHelper;
import app.quavefen.NetworkState;
import app.config.AppConfig;
import app.crypto.BigIntMath;
import app.crypto.BigIntPair;
import app.quavifen.QuaviFenUtils;
import app.util.AppLogger;

public final class NativeLibraryLoader {
	public static boolean sIsExtracted = false;
    /**
     * ensureInitialized holds this lock for its whole body and releases it both on normal return
     * and before rethrowing, so concurrent callers prepare and load files one at a time.
     */
    public static ReentrantLock lock = new ReentrantLock();
    public static String lastError = "";
    /**
     * When false, initialize and checkFilesPresent never call LicenseChecker and treat the licence
     * as granted. ensureValid ignores this flag.
     */
    public static boolean remoteCheckEnabled = true;
    /**
     * Last licence outcome, written by initialize and checkFilesPresent. ensureInitialized skips
     * the file-presence check while it is true. A local variable in ensureValid shadows it, so
     * that method never changes this field.
     */
    public static boolean verified = false;

    /**
     * Returns 0 when the JNI library is already loaded or when the recovery steps finish without
     * an exception, and 1 or 2 only when an exception escapes. Only a refused licence in the
     * second stage throws on purpose. A licence that is granted while verification still fails
     * leaves the result at 0.
     */
    public static int initialize(Context context) {
        boolean isLicensed = true;
        boolean isValid = true;
        if (AppConfig.debug) {
            Log.d("", BigIntPair.decodeString(""));
        }
        int result;
        try {
            if (!SmartMedicJni.libraryLoaded) {
                // First attempt: try to load the installed versioned file as it stands.
                isValid = verifyLibrary(context);
                if (!isValid) {
                    // Verification failed, so rebuild the files with forced copying before
                    // checking the licence and verifying again.
                    prepareFiles(context, true);
                    if (remoteCheckEnabled) {
                        isLicensed = LicenseChecker.checkLicense(context, new AvDefinitionUpdater(context).getStoredVersion(), true);
                    }
                    if (isLicensed) {
                        // Re-verification runs only while the licence holds. A refused licence
                        // goes straight to the fallback stage below.
                        isValid = verifyLibrary(context);
                    }
                }
                // Fallback stage: refresh the bundled resource, reinstall from the unpacked
                // archive, and check the licence and the library once more.
                if (!isLicensed || !isValid) {
                    AppConfig.log("", NetworkState.xorDecode(""));
                    AppConfig.log("", BigIntPair.decodeString(""));
                    extractResource(context, NetworkState.xorDecode(""));
                    installLibrary(context);
                    if (remoteCheckEnabled) {
                        isLicensed = LicenseChecker.checkLicense(context, new AvDefinitionUpdater(context).getStoredVersion(), true);
                    }
                    isValid = verifyLibrary(context);
                    if (!isLicensed) {
                        throw new Exception(BigIntPair.decodeString(""));
                    }
                }
            }
            result = 0;
        } catch (Exception e) {
            // 1 while the library still verifies, 2 otherwise
            result = isValid ? 1 : 2;
        }
        // Set even after an exception. If the exception came before any licence check, isLicensed
        // is still true. For example, prepareFiles throwing leaves verified true and returns 2,
        // because isValid is false at that point.
        verified = isLicensed;
        return result;
    }

    /**
     * Takes one of two branches, chosen by isDebuggable. In the first, it copies seven files plus
     * an architecture-specific file from the SDK directory into the files directory. In the
     * second, it delegates to cleanupFiles. In both cases it finally loads the versioned file if
     * that file exists. The argument only seeds forceCopy. A newer SDK-side version or a null
     * stored version also turns it on.
     */
    public static void prepareFiles(Context context, Boolean bool) {
        boolean forceCopy = bool.booleanValue();
        if (isDebuggable(context)) {
            AppConfig.log("", BigIntPair.decodeString(""));
            String arch = "";
            // The architecture suffix stays empty unless CPU_ABI contains the decoded marker. It
            // goes into the sixth file name and the source name of the signature file.
            if (Build.CPU_ABI.contains(NetworkState.xorDecode(""))) {
                arch = BigIntPair.decodeString("");
            }
            // These two arrays are parallel: fileNames[i] in the SDK directory is copied to
            // targetNames[i] in the files directory. Both must keep seven entries because the copy
            // loop stops at 7.
            String[] fileNames = new String[]{NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), androidx.activity.SharedHelpers.appendTo("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append(arch)), BigIntPair.decodeString("")};
            String[] targetNames = new String[]{NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), androidx.activity.SharedHelpers.appendTo("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append(arch)), BigIntPair.decodeString("")};
            String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
            File errorLog = new File(QuaviFenUtils.newInsertedBuilder(0, basePath).append(targetNames[0]).toString());
            File avDir = new File(androidx.activity.SharedHelpers.appendTo("", new StringBuilder().insert(0, QuaveFenHelper.findSdkDirectory(context))));
            // The version comparison runs only when the first target file and the SDK directory
            // path both exist. Otherwise forceCopy keeps the caller's value.
            if (errorLog.exists() && avDir.exists()) {
                AppConfig.log("", BigIntPair.decodeString(""));
                String currentVersion = new AvDefinitionUpdater(context).getStoredVersion();
                // With no stored version there is nothing to compare against, so every file is
                // recopied.
                if (currentVersion != null) {
                    currentVersion = currentVersion.replaceAll(NetworkState.xorDecode(""), "");
                    try {
                        // Strips the characters matched by the decoded pattern before parsing. For
                        // example, an SDK version of 12 against a stored 10 sets forceCopy, while
                        // 10 against 10 keeps the existing copies. A failed property read or
                        // parseInt (NumberFormatException is a RuntimeException) sends the work to
                        // cleanupFiles instead, and forceCopy stays unchanged.
                        String avClientVersion = QuaveFenHelper.readProperty(context, QuaveFenHelper.findSdkDirectory(context) + BigIntPair.decodeString(""), NetworkState.xorDecode("")).replaceAll(BigIntPair.decodeString(""), "");
                        AppConfig.log("", NetworkState.xorDecode("") + avClientVersion + BigIntPair.decodeString("") + currentVersion);
                        if (Integer.parseInt(avClientVersion) <= Integer.parseInt(currentVersion)) {
                            AppConfig.log("", BigIntPair.decodeString(""));
                        } else {
                            AppConfig.log("", NetworkState.xorDecode(""));
                            forceCopy = true;
                        }
                    } catch (RuntimeException e) {
                        cleanupFiles(context);
                    }
                } else {
                    forceCopy = true;
                }
            }
            File destDir = new File(context.getFilesDir().getAbsolutePath());
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            boolean missingFile = false;
            int i2 = 0;
            // When forceCopy is set, each target is deleted first, so the copy always runs if the
            // source exists. An existing target that is not forced is left alone. A target missing
            // on both sides marks missingFile.
            while (i2 < 7) {
                File source = new File(QuaveFenHelper.findSdkDirectory(context) + fileNames[i2]);
                File dest = new File(QuaviFenUtils.newInsertedBuilder(0, basePath).append(targetNames[i2]).toString());
                if (forceCopy) {
                    dest.delete();
                }
                if (!dest.exists() && source.exists()) {
                    // Logs the index as 1-based, so the first file shows as 1.
                    AppConfig.log("", NetworkState.xorDecode("") + (i2 + 1));
                    QuaveFenHelper.copyFile(source, dest);
                } else if (!dest.exists() && !source.exists()) {
                    AppConfig.log("", BigIntPair.decodeString("") + (i2 + 1) + NetworkState.xorDecode(""));
                    missingFile = true;
                }
                i2++;
            }
            // The signature source name carries the architecture suffix, while its destination is
            // named with the stored version. A change of stored version therefore produces a new
            // destination name.
            File signatureFile = new File(QuaveFenHelper.findSdkDirectory(context) + BigIntPair.decodeString("") + arch + NetworkState.xorDecode(""));
            File signatureDest = new File(QuaviFenUtils.newInsertedBuilder(0, basePath).append(BigIntPair.decodeString("")).append(new AvDefinitionUpdater(context).getStoredVersion()).append(NetworkState.xorDecode("")).toString());
            AppConfig.log("", QuaviFenUtils.newInsertedBuilder(0, basePath).append(BigIntPair.decodeString("")).append(new AvDefinitionUpdater(context).getStoredVersion()).append(NetworkState.xorDecode("")).append(signatureDest.exists()).toString());
            if (forceCopy) {
                signatureDest.delete();
            }
            if (!signatureDest.exists() && signatureFile.exists()) {
                QuaveFenHelper.copyFile(signatureFile, signatureDest);
            } else if (!signatureDest.exists() && !signatureFile.exists()) {
                AppConfig.log("", BigIntPair.decodeString(""));
                missingFile = true;
            }
            // If any SDK-side file was missing, the method falls back to the bundled resource and
            // the archive that installLibrary unpacks.
            if (missingFile) {
                extractResource(context, NetworkState.xorDecode(""));
                installLibrary(context);
            }
            AppConfig.log("", BigIntPair.decodeString(""));
        } else {
            cleanupFiles(context);
        }
        // The return value of the load is ignored here. initialize judges success afterwards
        // through verifyLibrary.
        File errorLogFile = new File(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(NetworkState.xorDecode("")).append(new AvDefinitionUpdater(context).getStoredVersion()).append(BigIntPair.decodeString("")).toString());
        if (errorLogFile.exists()) {
            SmartMedicJni.loadLibrary(errorLogFile.getAbsolutePath());
        }
    }

    /**
     * Returns true only when the versioned file exists and the JNI loader reports success. Because
     * the name includes getStoredVersion, the result depends on that version matching the
     * installed file name.
     */
    public static boolean verifyLibrary(Context context) {
        File signatureFile = new File(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(BigIntPair.decodeString("")).append(new AvDefinitionUpdater(context).getStoredVersion()).append(NetworkState.xorDecode("")).toString());
        return (signatureFile.exists() && SmartMedicJni.loadLibrary(signatureFile.getAbsolutePath())) ? true : false;
    }

    /**
     * When z is false, returns true without checking anything. Otherwise it checks the licence
     * once, and on refusal it re-extracts and reinstalls, checks again, and returns that second
     * result.
     */
    public static boolean ensureValid(Context context, boolean z) {
        if (!z) {
            return true;
        }
        boolean verified = LicenseChecker.checkLicense(context, new AvDefinitionUpdater(context).getStoredVersion(), true);
        AppConfig.log(NetworkState.xorDecode(""), BigIntPair.decodeString("") + verified);
        if (!verified) {
            AppConfig.log(NetworkState.xorDecode(""), BigIntPair.decodeString(""));
            extractResource(context, NetworkState.xorDecode(""));
            installLibrary(context);
            verified = LicenseChecker.checkLicense(context, new AvDefinitionUpdater(context).getStoredVersion(), true);
            AppConfig.log(BigIntPair.decodeString(""), NetworkState.xorDecode("") + verified);
        }
        return verified;
    }

    /**
     * Decides whether the files directory needs refreshing from bundled resources. It refreshes
     * when needsUpdate reports a newer installed version or any of eight expected files is
     * missing. needsUpdate itself extracts a resource, so every call here extracts at least one
     * resource. A forced refresh deletes six named files and every plain file whose name contains
     * a decoded substring, then extracts and installs again.
     */
    public static void cleanupFiles(Context context) {
        AppConfig.log("", NetworkState.xorDecode(""));
        boolean bForceCleanup = false;
        if (needsUpdate(context)) {
            AppConfig.log("", BigIntPair.decodeString(""));
            bForceCleanup = true;
        }
        String arch = "";
        if (Build.CPU_ABI.contains(NetworkState.xorDecode(""))) {
            arch = BigIntPair.decodeString("");
        }
        // This eighth expected file is named with the stored version, so a version change marks it
        // missing and forces a refresh.
        String infoFileName = new StringBuilder().insert(0, NetworkState.xorDecode("")).append(new AvDefinitionUpdater(context).getStoredVersion()).append(BigIntPair.decodeString("")).toString();
        // The first seven entries are built the same way as the lists in prepareFiles. The loop
        // bound of 8 must match this array.
        String[] filesToCheck = new String[]{NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), androidx.activity.SharedHelpers.appendTo("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append(arch)), BigIntPair.decodeString(""), infoFileName};
        // The loop does not stop at the first missing file, so every missing name gets logged.
        for (int i = 0; i < 8; i++) {
            String fileName = filesToCheck[i];
            if (!new File(androidx.activity.SharedHelpers.appendAll(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()), File.separator, fileName)).exists()) {
                AppConfig.log("", QuaviFenUtils.newInsertedBuilder(0, fileName).append(NetworkState.xorDecode("")).toString());
                bForceCleanup = true;
            }
        }
        AppConfig.log("", BigIntPair.decodeString("") + bForceCleanup);
        if (bForceCleanup) {
            File destDir = new File(context.getFilesDir().getAbsolutePath());
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String[] filesToDelete = new String[]{BigIntMath.unscramble(""), BigIntMath.unscramble(""), BigIntMath.unscramble(""), BigIntMath.unscramble(""), BigIntMath.unscramble(""), BigIntMath.unscramble("")};
            for (String oldFile : filesToDelete) {
                File file = new File(androidx.activity.SharedHelpers.appendAll(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()), File.separator, oldFile));
                if (file.exists()) {
                    AppConfig.log(BigIntMath.unscramble(""), BigIntMath.unscramble("") + oldFile);
                    file.delete();
                }
            }
            // Deletes only plain files and leaves subdirectories in place.
            for (File file2 : destDir.listFiles()) {
                if (!file2.isDirectory() && file2.getName().contains(BigIntMath.unscramble(""))) {
                    AppConfig.log(BigIntMath.unscramble(""), BigIntMath.unscramble("") + file2.getName());
                    file2.delete();
                }
            }
            extractResource(context, NetworkState.xorDecode(""));
            installLibrary(context);
        }
    }

    /**
     * Returns false only when both files exist, all four properties parse, and neither the
     * installed version nor the installed build exceeds the current one. For example, installed
     * 5/3 against current 5/2 gives true because 3 > 2, while installed 4/2 against current 5/2
     * gives false. Missing files and parse failures give true.
     */
    public static boolean needsUpdate(Context context) {
        // Refreshes the resource first, so a newer bundled copy is the one compared below.
        extractResource(context, BigIntPair.decodeString(""));
        String destDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        File versionFile = new File(androidx.activity.SharedHelpers.appendTo("", QuaviFenUtils.newInsertedBuilder(0, destDir)));
        if (versionFile.exists()) {
            AppConfig.log("", BigIntPair.decodeString(""));
            File destFile = new File(androidx.activity.SharedHelpers.appendTo("", QuaviFenUtils.newInsertedBuilder(0, destDir)));
            if (destFile.exists()) {
                String currentVersion = new AvDefinitionUpdater(context).getStoredVersion().replaceAll(BigIntPair.decodeString(""), "");
                String currentBuild = new AvDefinitionUpdater(context).getLocalVersion().replaceAll(NetworkState.xorDecode(""), "");
                try {
                    String installedVersion = QuaveFenHelper.readProperty(context, destDir + BigIntPair.decodeString(""), NetworkState.xorDecode(""));
                    String installedBuild = QuaveFenHelper.readProperty(context, destDir + BigIntPair.decodeString(""), NetworkState.xorDecode(""));
                    installedVersion = installedVersion.replaceAll(BigIntPair.decodeString(""), "");
                    installedBuild = installedBuild.replaceAll(NetworkState.xorDecode(""), "");
                    AppConfig.log("", BigIntPair.decodeString("") + installedVersion + NetworkState.xorDecode("") + currentVersion);
                    AppConfig.log("", BigIntPair.decodeString("") + installedBuild + NetworkState.xorDecode("") + currentBuild);
                    // Either number being higher is enough. The version and the build are compared
                    // independently, not as a pair.
                    if (Integer.parseInt(installedVersion) > Integer.parseInt(currentVersion) || Integer.parseInt(installedBuild) > Integer.parseInt(currentBuild)) {
                        return true;
                    }
                    return false;
                } catch (RuntimeException e) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Unpacks an archive in the files directory into that directory and deletes the archive. It
     * then copies the architecture-specific library to a file named with the stored version. On
     * some ABIs it also writes a second library copy.
     */
    public static void installLibrary(Context context) {
        String arch;
        FileInputStream is;
        FileOutputStream os;
        AppConfig.log("", BigIntPair.decodeString(""));
        String srcPath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        if (Build.CPU_ABI.contains(NetworkState.xorDecode(""))) {
            arch = BigIntPair.decodeString("");
        } else {
            arch = "";
        }
        // usesAltLibrary overrides the suffix chosen from CPU_ABI.
        if (usesAltLibrary(context)) {
            arch = NetworkState.xorDecode("");
        }
        File dataDir = new File(QuaviFenUtils.newInsertedBuilder(0, srcPath).append(BigIntPair.decodeString("")).toString());
        if (AppConfig.debug) {
            Log.d("", NetworkState.xorDecode("") + srcPath + BigIntPair.decodeString(""));
        }
        if (AppConfig.debug) {
            Log.d("", NetworkState.xorDecode("") + dataDir.exists());
        }
        AppConfig.log("", BigIntPair.decodeString("") + dataDir.exists());
        File assetDir = new File(context.getFilesDir().getAbsolutePath());
        is = null;
        try {
            is = new FileInputStream(dataDir);
            AppLogger.unpackArchive(dataDir.getAbsolutePath(), assetDir.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            QuaveFenHelper.closeStream(is);
        }
        // The archive is deleted whether or not unpacking succeeded, so a later retry depends on
        // extractResource writing it again.
        dataDir.delete();
        new AvDefinitionUpdater(context).getStoredVersion();
        File origAvLibFile = new File(QuaviFenUtils.newInsertedBuilder(0, srcPath).append(NetworkState.xorDecode("")).append(arch).append(BigIntPair.decodeString("")).toString());
        File avLibFile = new File(QuaviFenUtils.newInsertedBuilder(0, srcPath).append(NetworkState.xorDecode("")).append(new AvDefinitionUpdater(context).getStoredVersion()).append(BigIntPair.decodeString("")).toString());
        // Any existing versioned copy is removed, so the condition below depends only on whether
        // the source library exists, and the copy is always fresh.
        if (avLibFile.exists()) {
            avLibFile.delete();
        }
        if (!avLibFile.exists() && origAvLibFile.exists()) {
            is = null;
            try {
                is = new FileInputStream(origAvLibFile);
                os = new FileOutputStream(avLibFile, false);
            } catch (IOException e) {
                os = null;
            }
            try {
                // copyStream closes both streams itself on success. The quiet closes in finally
                // cover the case where it throws midway.
                copyStream(is, os);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppLogger.closeQuietly(is);
                AppLogger.closeOutputQuietly(os);
            }
            if (AppConfig.debug) {
                Log.d("", NetworkState.xorDecode("") + srcPath + BigIntPair.decodeString("") + arch + NetworkState.xorDecode("") + origAvLibFile.exists());
            }
        }
        File origLibFile = new File(QuaviFenUtils.newInsertedBuilder(0, srcPath).append(BigIntPair.decodeString("")).append(arch).append(NetworkState.xorDecode("")).toString());
        // The second copy runs only when CPU_ABI lacks the decoded marker and usesAltLibrary is
        // true. Its target is deleted first in the same way as the first copy.
        if (!Build.CPU_ABI.contains(BigIntPair.decodeString("")) && usesAltLibrary(context)) {
            File libFile = new File(androidx.activity.SharedHelpers.appendTo("", QuaviFenUtils.newInsertedBuilder(0, srcPath)));
            if (AppConfig.debug) {
                Log.d("", BigIntPair.decodeString("") + srcPath + NetworkState.xorDecode("") + libFile.exists());
            }
            if (libFile.exists()) {
                libFile.delete();
            }
            if (AppConfig.debug) {
                Log.d("", BigIntPair.decodeString("") + srcPath + NetworkState.xorDecode("") + libFile.exists());
            }
            if (AppConfig.debug) {
                Log.d("", BigIntPair.decodeString("") + srcPath + NetworkState.xorDecode("") + origLibFile.exists());
            }
            if (!libFile.exists() && origLibFile.exists()) {
                is = null;
                os = null;
                try {
                    is = new FileInputStream(origLibFile);
                    os = new FileOutputStream(libFile, false);
                } catch (IOException e) {
                }
                try {
                    copyStream(is, os);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    AppLogger.closeQuietly(is);
                    AppLogger.closeOutputQuietly(os);
                }
                if (AppConfig.debug) {
                    Log.d("", BigIntPair.decodeString("") + srcPath + NetworkState.xorDecode("") + new AvDefinitionUpdater(context).getStoredVersion() + BigIntPair.decodeString("") + libFile.exists());
                }
            }
            AppConfig.log("", NetworkState.xorDecode(""));
        }
    }

    /**
     * Returns whether the seven files and the versioned file all exist in the files directory. As
     * a side effect it sets verified: false when anything is missing, otherwise the licence
     * result, or true when remote checks are disabled.
     */
    public static Boolean checkFilesPresent(Context context) {
        boolean present = true;
        String arch = "";
        if (Build.CPU_ABI.contains(NetworkState.xorDecode(""))) {
            arch = BigIntPair.decodeString("");
        }
        String[] fileNames = new String[]{NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), BigIntPair.decodeString(""), NetworkState.xorDecode(""), androidx.activity.SharedHelpers.appendTo("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append(arch)), BigIntPair.decodeString("")};
        String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        File destDir = new File(context.getFilesDir().getAbsolutePath());
        if (!destDir.exists()) {
            present = false;
        }
        if (present) {
            // Stops at the first missing file, because a single absence already decides the
            // result.
            for (int i = 0; i < 7; i++) {
                File file = new File(QuaviFenUtils.newInsertedBuilder(0, basePath).append(fileNames[i]).toString());
                if (!file.exists()) {
                    present = false;
                    break;
                }
            }
            if (present && !new File(destDir + NetworkState.xorDecode("") + new AvDefinitionUpdater(context).getStoredVersion() + BigIntPair.decodeString("")).exists()) {
                present = false;
            }
        }
        if (present) {
            if (remoteCheckEnabled) {
                verified = LicenseChecker.checkLicense(context, new AvDefinitionUpdater(context).getStoredVersion(), true);
            } else {
                verified = true;
            }
        } else {
            verified = false;
        }
        return Boolean.valueOf(present);
    }

    /**
     * Unpacks an archive into a subdirectory of the files directory and copies two named entries
     * up into the files directory. It then deletes the direct entries of the subdirectory, the
     * subdirectory itself and the archive. Exceptions are printed and not thrown, and the two
     * final logs report whether the expected files now exist.
     */
    public static void clearFiles(Context context) {
        String dataDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        File versionFile = new File(QuaviFenUtils.newInsertedBuilder(0, dataDir).append(BigIntPair.decodeString("")).toString());
        AppConfig.log("", NetworkState.xorDecode("") + dataDir + BigIntPair.decodeString(""));
        AppConfig.log("", NetworkState.xorDecode("") + versionFile.exists());
        String externalDirPath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(BigIntPair.decodeString("")).toString();
        File externalDir = new File(externalDirPath);
        if (!externalDir.exists()) {
            externalDir.mkdir();
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(versionFile);
            AppLogger.unpackArchive(versionFile.getAbsolutePath(), externalDir.getAbsolutePath());
            copyFile(externalDirPath + File.separator + NetworkState.xorDecode(""), new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(BigIntPair.decodeString("")).toString());
            copyFile(new StringBuilder().insert(0, externalDirPath).append(File.separator).append(NetworkState.xorDecode("")).toString(), new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(BigIntPair.decodeString("")).toString());
            for (File file : externalDir.listFiles()) {
                file.delete();
            }
            externalDir.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            QuaveFenHelper.closeStream(is);
        }
        // Runs after the try block, so the archive is removed even when unpacking or copying
        // failed.
        versionFile.delete();
        AppConfig.log("", NetworkState.xorDecode("") + new File(QuaviFenUtils.newInsertedBuilder(0, dataDir).append(BigIntPair.decodeString("")).toString()).exists());
        AppConfig.log("", NetworkState.xorDecode("") + new File(QuaviFenUtils.newInsertedBuilder(0, dataDir).append(BigIntPair.decodeString("")).toString()).exists());
    }

    /**
     * Copies in 40960-byte chunks until read returns -1, then flushes and closes both streams.
     * Callers must not use either stream afterwards. If a read or write throws, nothing is closed
     * here, which is why callers close again in finally.
     */
    public static void copyStream(InputStream is, OutputStream outStream) throws IOException {
        byte[] b = new byte[40960];
        while (true) {
            int read = is.read(b);
            if (read == -1) {
                break;
            }
            outStream.write(b, 0, read);
        }
        outStream.flush();
        outStream.close();
        is.close();
    }

    /**
     * Deletes the target before copying. Failures are only printed, so a missing source leaves the
     * target deleted and no file in its place.
     */
    public static void copyFile(String from, String to) {
        File fromFile = new File(from);
        File toFile = new File(to);
        FileOutputStream os = null;
        FileInputStream is = null;
        try {
            toFile.delete();
            is = new FileInputStream(fromFile);
            os = new FileOutputStream(toFile, false);
            copyStream(is, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppLogger.closeQuietly(is);
            AppLogger.closeOutputQuietly(os);
        }
    }

    /**
     * Returns true below API 23, true when bit 0x10000000 of the application flags is set, and
     * true if the PackageManager lookup throws. It returns false only when the lookup succeeds and
     * that bit is clear.
     */
    public static boolean isDebuggable(Context context) {
        AppConfig.log("", BigIntPair.decodeString(""));
        if (Build.VERSION.SDK_INT < 23) {
            AppConfig.log("", NetworkState.xorDecode(""));
            return true;
        }
        try {
            if ((context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.flags & 0x10000000) != 0) {
                AppConfig.log("", BigIntPair.decodeString(""));
                return true;
            }
            AppConfig.log("", NetworkState.xorDecode(""));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Runs the whole preparation under the lock. While verified is false it calls
     * checkFilesPresent, which also rewrites verified, and prepares files without forcing when
     * some are missing. It then runs initialize unless the library is already loaded. Any nonzero
     * status becomes an exception.
     */
    public static void ensureInitialized(Context context) throws Exception {
        try {
            lock.lock();
            if (AppConfig.debug) {
                Log.d("", NetworkState.xorDecode("") + true + BigIntPair.decodeString(""));
            }
            if (!verified && !checkFilesPresent(context).booleanValue()) {
                prepareFiles(context, Boolean.valueOf(false));
            }
            if (!SmartMedicJni.libraryLoaded && initialize(context) != 0) {
                throw new Exception(NetworkState.xorDecode(""));
            }
            if (AppConfig.debug) {
                Log.d("", BigIntPair.decodeString(""));
            }
        } catch (Exception ex) {
            // The isHeldByCurrentThread guard makes sure unlock runs only for a lock this thread
            // actually took, so an exception path never throws IllegalMonitorStateException on top
            // of the original one.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
            ex.printStackTrace();
            throw ex;
        }
        Log.d("", NetworkState.xorDecode(""));
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /**
     * Copies the classpath resource named by path into the files directory. The copy happens when
     * the target is missing, or when the bundled version or build property is higher than the one
     * in the existing target. A missing resource leaves the files directory unchanged.
     */
    public static void extractResource(Context context, String path) {
        AppConfig.log("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append(path).toString());
        String dataDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        File asDir = new File(dataDir);
        if (!asDir.exists()) {
            asDir.mkdirs();
        }
        if (AppConfig.debug) {
            Log.d("", NetworkState.xorDecode("") + new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString() + BigIntPair.decodeString("") + asDir.exists());
        }
        String targetFilePath = QuaviFenUtils.insertThenAppend(0, dataDir, path);
        File targetFile = new File(targetFilePath);
        Log.d("", QuaviFenUtils.newInsertedBuilder(0, path).append(NetworkState.xorDecode("")).append(targetFile.exists()).toString());
        Log.d("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append("")
                .append(path).toString());
        // set when the bundled resource carries a newer version than the extracted file
        boolean needsCopy;
        if (targetFile.exists()) {
            try {
                String avResourceClientVersion1 = QuaveFenHelper.readProperty(context, targetFilePath, NetworkState.xorDecode("")).replaceAll(BigIntPair.decodeString(""), "");
                String avResourceBuildVer1 = QuaveFenHelper.readProperty(context, targetFilePath, NetworkState.xorDecode("")).replaceAll(BigIntPair.decodeString(""), "");
                String avClientFilename2 = new StringBuilder().insert(0, "").append(path).toString();
                String avResourceClientVersion2 = QuaveFenHelper.readResourceProperty(avClientFilename2, NetworkState.xorDecode("")).replaceAll(BigIntPair.decodeString(""), "");
                String avClientFilename3 = new StringBuilder().insert(0, "").append(path).toString();
                String avResourceBuildVer2 = QuaveFenHelper.readResourceProperty(avClientFilename3, NetworkState.xorDecode("")).replaceAll(BigIntPair.decodeString(""), "");
                // Example: an existing target at version 3 build 7 against a bundled 3 build 8
                // copies, because 8 > 7. A parse or read failure also forces the copy.
                needsCopy = Integer.parseInt(avResourceClientVersion2) > Integer.parseInt(avResourceClientVersion1);
                if (Integer.parseInt(avResourceBuildVer2) > Integer.parseInt(avResourceBuildVer1)) {
                    needsCopy = true;
                }
            } catch (RuntimeException e2) {
                needsCopy = true;
            }
        } else {
            // No comparison is possible without a target. The copy still happens because the check
            // below also tests existence.
            needsCopy = false;
        }
        if (targetFile.exists() && !needsCopy) {
            return;
        }
        // Class.getResourceAsStream resolves the name against that class's package unless the name
        // begins with a slash.
        InputStream is = com.solrelia.smartmedic.core.SmartMedicEngine.class.getResourceAsStream(new StringBuilder().insert(0, "").append(path).toString());
        if (is == null) {
            Log.d("", NetworkState.xorDecode(""));
            AppConfig.log("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append(path).toString());
            return;
        }
        FileOutputStream fos = null;
        boolean written = false;
        try {
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = is.read(buffer, 0, 4096);
                // Stops on -1 at end of stream. A zero-length read also ends the loop.
                if (read <= 0) {
                    break;
                }
                fos.write(buffer, 0, read);
            }
            fos.flush();
            written = true;
        } catch (Exception e) {
            Log.d("", NetworkState.xorDecode(""));
            e.printStackTrace();
        } finally {
            // On a failed copy, finally closes both streams and the method returns early. The
            // partly written target stays on disk, and the next version check may then fail to
            // parse it and recopy.
            if (!written) {
                try {
                    is.close();
                    if (fos != null) {
                        fos.close();
                    }
                    Log.d("", new StringBuilder().insert(0, path).append(BigIntPair.decodeString("")).append(targetFile.exists()).toString());
                    Log.d("", new StringBuilder().insert(0, path).append(NetworkState.xorDecode("")).append(targetFile.length()).toString());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.d("", BigIntPair.decodeString(""));
                }
                AppConfig.log("", new StringBuilder().insert(0, NetworkState.xorDecode("")).append(path).toString());
            }
        }
        if (!written) {
            return;
        }
        // The success path skipped closing in finally, so both streams are closed here before the
        // results are logged.
        try {
            is.close();
            fos.close();
            Log.d("", new StringBuilder().insert(0, path).append(NetworkState.xorDecode("")).append(targetFile.exists()).toString());
            Log.d("", new StringBuilder().insert(0, path).append(BigIntPair.decodeString("")).append(targetFile.length())
                    .toString());
        } catch (IOException fos4) {
            fos4.printStackTrace();
            Log.d("", NetworkState.xorDecode(""));
        }
        AppConfig.log("", new StringBuilder().insert(0, BigIntPair.decodeString("")).append(path).toString());
    }

    /**
     * When isDebuggable is false, the result depends only on whether the lowercased CPU_ABI
     * contains the decoded marker. Otherwise it depends on whether a path under the SDK directory
     * exists.
     */
    public static boolean usesAltLibrary(Context context) {
        if (!isDebuggable(context)) {
            return Build.CPU_ABI.toLowerCase().contains(BigIntPair.decodeString(""));
        }
        return new File(androidx.activity.SharedHelpers.appendTo("", new StringBuilder().insert(0, QuaveFenHelper.findSdkDirectory(context)))).exists();
    }
}
