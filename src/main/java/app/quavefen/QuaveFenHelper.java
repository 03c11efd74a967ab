/*
 * Collects static helpers around an offline antimalware SDK. initSdk reads a hex-encoded,
 * XOR-scrambled key from a properties file found through the server path and hands it to the SDK's
 * static init. downloadFile saves a remote file under the app's files directory and records the
 * server's Date header and HTTP status in the shared static fields. checkAndRepairSdk re-extracts
 * native files and checks the license again when the first check fails. The other methods read and
 * write properties files, copy or delete files, resolve a host on a worker thread with a time
 * limit and format timestamps, and most of them print failures and return null, false or an empty
 * result.
 */
package app.quavefen;

import android.content.Context;
import android.util.Log;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineQUAVEFEN;

import app.crypto.BigIntMath;
import app.quavifen.QuaviFenUtils;
import app.alvorix.LicenseChecker;
import app.alvorix.NativeLibraryLoader;
import app.util.AppLogger;
import app.config.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class QuaveFenHelper {
    /**
     * Status code of the latest downloadFile call that got past reading the body, stored as a
     * decimal string and null until then. It is set before the completeness check, so it is filled
     * even when that call returns null, and concurrent downloads overwrite each other.
     */
    public static String responseCode = null;
    /**
     * Server Date header of the latest downloadFile call, reformatted with that method's pattern;
     * shared by every caller, so the last download to reach that step wins.
     */
    public static String serverDate = null;
    /** The app's version code, which the definition updater compares with the server's range. */
    public static String appVersion = "0";

    /**
     * Builds the path of an entitlement file from serverUrl plus two appended fragments and reads
     * a scrambled key from it, or falls back to a built-in constant. The key is decoded from hex
     * into bytes, XORed with a fixed key and trimmed. A value that is not valid hex raises
     * NumberFormatException, which escapes because only file exceptions are caught.
     */
    public static BDOfflineQUAVEFEN initSdk(Context context, String serverUrl, String licenseKey) throws BDOfflineAVException {
        BDOfflineQUAVEFEN sdkInstance = new BDOfflineQUAVEFEN();

        String entitlementData = QuaviFenUtils.newInsertedBuilder(0,
                QuaviFenUtils.newInsertedBuilder(0, serverUrl).append(BigIntMath.unscramble("")).toString()
        ).append(BigIntMath.unscramble("")).toString();
        File entitlementFile = new File(entitlementData);
        StringBuilder logMessage = new StringBuilder().insert(0, BigIntMath.unscramble(""));
        logMessage.append(entitlementFile.exists());
        // Logs whether the entitlement file exists, so the chosen branch can be seen in the log.
        AppConfig.log(BigIntMath.unscramble(""), logMessage.toString());

        String decodedKey = "";
        if (entitlementFile.exists()){
            try {
                Properties prop = new Properties();
                prop.load(new FileInputStream(entitlementData));
                String entitlementStr = prop.getProperty(BigIntMath.unscramble(""));

                StringBuilder logMessage2 = new StringBuilder().insert(0, BigIntMath.unscramble(""));
                logMessage2.append(entitlementStr);
                AppConfig.log(BigIntMath.unscramble(""), logMessage2.toString());

                // A missing property is replaced with an empty string so that the BigInteger
                // constructor below never receives null.
                if (entitlementStr == null){
                    entitlementStr = "";
                }
                // stored value is hex-encoded and XOR-scrambled
                decodedKey = new String(xorBytes(new BigInteger(entitlementStr, 16).toByteArray(), "".getBytes())).trim();
            } catch (FileNotFoundException fNFE) {
                fNFE.printStackTrace();
            } catch (IOException iOE) {
                iOE.printStackTrace();
            }
        }
        else{
            // Fallback when no entitlement file exists: a built-in hex constant is decoded with
            // the same hex-then-XOR steps as a stored value.
            byte[] retVal = new BigInteger("", 16).toByteArray();
            String licenseEnc = new String(xorBytes(retVal, "".getBytes()));
            decodedKey = licenseEnc.trim();
        }
        // Initialisation goes through a static SDK call; the instance created above is not passed
        // to it and is simply returned.
        BDOfflineQUAVEFEN.init(context, serverUrl, licenseKey, decodedKey);
        return sdkInstance;
    }

    /**
     * Fetches urlPath with currentDate appended and writes the body to the files directory path
     * plus folderName. It returns the File only when the body arrives in full and the status is
     * not 404; any exception, short body or 404 gives null.
     */
    public static File downloadFile(Context context, String urlPath, String currentDate, String folderName) {
        File file = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            String path = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
            new File(path).mkdirs();
            String fileName = new StringBuilder().insert(0, path).append(folderName).toString();
            URL url = new URL(new StringBuilder().insert(0, urlPath).append(currentDate).toString());
            HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod(BigIntMath.unscramble(""));
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            // Only the connect phase is bounded at 3000 ms; no read timeout is set, so a stalled
            // body read can block the calling thread.
            httpURLConnection.setConnectTimeout(3000);
            boolean condition = httpURLConnection instanceof HttpsURLConnection;
            // The custom socket factory is applied only when the connection is HTTPS and the URL
            // contains a specific fragment; all other URLs keep the default factory.
            if ((condition) && (urlPath.contains(BigIntMath.unscramble("")))) {
                SSLContext sSLContext = null;
                try {
                    sSLContext = SSLContext.getInstance(BigIntMath.unscramble(""));
                } catch (Exception ignored) {
                    // fall back to another protocol when the first one is unavailable
                    sSLContext = SSLContext.getInstance(BigIntMath.unscramble(""));
                }
                // Passing null for key managers, trust managers and random source makes SSLContext
                // use the platform defaults.
                sSLContext.init(null, null, null);
                SSLSocketFactory socketFactory = sSLContext.getSocketFactory();
                ((HttpsURLConnection)httpURLConnection).setSSLSocketFactory(socketFactory);
            }
            // Reading a header opens the connection, so headers arrive before the body is
            // streamed. If the Date header is absent, new Date(null) throws, and the outer catch
            // turns that into a null result.
            String serverDateString = httpURLConnection.getHeaderField(BigIntMath.unscramble(""));
            DateFormat serverDateFormat = new SimpleDateFormat(BigIntMath.unscramble(""));
            Date serverDate = new Date(serverDateString);
            QuaveFenHelper.serverDate = serverDateFormat.format(serverDate);
            file = new File(fileName);
            fileOutputStream = new FileOutputStream(file);
            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            // The body is copied in 1 KB chunks, each flushed to disk and added to totalBytesRead
            // for the length check below.
            byte[] buffer = new byte[1024];
            int totalBytesRead = 0;
            int bytesRead = 0;
            while ((bytesRead = bufferedInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
                fileOutputStream.flush();
                totalBytesRead += bytesRead;
            }
            if (AppConfig.debugLogging) {
                StringBuilder logMessage = new StringBuilder().insert(0, BigIntMath.unscramble(""));
                logMessage.append(httpURLConnection.getResponseCode());
                Log.d(BigIntMath.unscramble(""), logMessage.toString());
            }
            QuaveFenHelper.responseCode = Integer.toString(httpURLConnection.getResponseCode());
            fileOutputStream.close();
            bufferedInputStream.close();
            // incomplete download or missing resource
            if ((httpURLConnection.getContentLength() >= 0 && totalBytesRead != httpURLConnection.getContentLength()) || (httpURLConnection.getResponseCode() == 404)) {
                try {
                    fileOutputStream.close();
                    bufferedInputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
                return null;
            }
            try {
                fileOutputStream.close();
                bufferedInputStream.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
                return null;
            }
            return file;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // The streams may already be closed here; closing these streams a second time does
            // nothing. If close throws, the return in this finally replaces whatever the try block
            // returned with null.
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Resolves one host name on its own thread so that the caller can limit how long it waits.
     * address stays null when the lookup fails.
     */
    public static final class HostResolver implements  Runnable {
        public String host;
        public InetAddress address = null;

        public HostResolver(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                InetAddress resolvedAddress = InetAddress.getByName(host);
                // The write is synchronized on this object, matching the synchronized read in
                // isHostReachable, so that thread sees the resolved address.
                synchronized (this) {
                    address = resolvedAddress;
                }
            }
            catch (UnknownHostException unknownHostException) {
                unknownHostException.printStackTrace();
            }
        }
    }

    /**
     * Tries up to four base directories in order: one built from the package name, the files
     * directory with a fragment removed, the native library directory and a fixed path. It stops
     * at the first where a marker file exists and logs each check. If none match, the last
     * candidate path is still returned.
     */
    public static String findSdkDirectory(Context context) {
        StringBuilder logMessage = null;

        String path = new StringBuilder().insert(0, BigIntMath.unscramble("")).append(context.getPackageName()).append(BigIntMath.unscramble("")).toString();
        File file = new File(QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).toString());
        logMessage = QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).append(file.exists());
        AppConfig.log(BigIntMath.unscramble(""), logMessage.toString());

        if (!file.exists()) {
            // Second candidate: the files directory path with one fragment removed, plus a suffix.
            path = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath().replace(BigIntMath.unscramble(""), "")).append(BigIntMath.unscramble("")).toString();
            file = new File(QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).toString());
            logMessage = QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).append(file.exists());
            AppConfig.log(BigIntMath.unscramble(""), logMessage.toString());
        }
        if (!file.exists()) {
            // Third candidate: the application's native library directory.
            path = new StringBuilder().insert(0, context.getApplicationContext().getApplicationInfo().nativeLibraryDir).append("").toString();
            file = new File(QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).toString());
            logMessage = QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).append(file.exists());
            AppConfig.log(BigIntMath.unscramble(""), logMessage.toString());
        }
        if (!file.exists()) {
            // Last candidate: a fixed path, returned even when the marker file is absent there
            // too.
            path = BigIntMath.unscramble("");
            file = new File(QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).toString());
            logMessage = QuaviFenUtils.newInsertedBuilder(0, path).append(BigIntMath.unscramble("")).append(file.exists());
            AppConfig.log(BigIntMath.unscramble(""), logMessage.toString());
        }
        logMessage = new StringBuilder().insert(0, BigIntMath.unscramble("")).append(path);
        AppConfig.log(BigIntMath.unscramble(""), logMessage.toString());
        return path;
    }

    /**
     * Null-safe close; a close failure is printed and not thrown.
     */
    public static void closeStream(FileInputStream associatedStream) {
        if (associatedStream != null){
            try{
                associatedStream.close();
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Concatenates lines without separators, so "a\nb" becomes "ab", using the platform default
     * charset. An open or read failure is thrown to the caller.
     */
    public static String readFileText(File inputFile) throws IOException {

        FileInputStream in;
        in = new FileInputStream(inputFile);
        BufferedReader buffReader = new BufferedReader( new InputStreamReader(in) );
        StringBuilder strBuilder = new StringBuilder();
        String line;
        while( ( line = buffReader.readLine() ) != null) {
            strBuilder.append(line);
        }
        buffReader.close();
        return strBuilder.toString();
    }

    /**
     * Reads filesDir plus nativeFileName plus a suffix into a Properties map. When the file is
     * missing, the miss is logged and an empty map is returned; an IO failure is printed and
     * returns the map as far as it was loaded.
     */
    public static Map loadProperties(Context context, String nativeFileName) {
        FileInputStream propertyFile = null;
        Properties properties = null;
        try {
            String rootDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
            new File(rootDir).mkdirs();
            String fileName = new StringBuilder().insert(0, rootDir).append(nativeFileName).append(BigIntMath.unscramble("")).toString();
            File file = new File(fileName);
            properties = new Properties();
            if (!file.exists()) {
                AppConfig.log(BigIntMath.unscramble(""),
                        new StringBuilder()
                                .insert(0, fileName)
                                .append(BigIntMath.unscramble("")).toString());
            } else {
                propertyFile = new FileInputStream(fileName);
                properties.load(propertyFile);
            }
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        } finally {
            if (propertyFile != null) {
                try {
                    propertyFile.close();
                } catch (Exception ignored) {
                }
            }
        }
        return properties;
    }

    /**
     * Merges paramsToSet into the properties file at the same path that loadProperties reads,
     * keeping entries already in the file. It then deletes the cache file named by
     * AppConfig.cacheFileName, so cached data is rebuilt after a change.
     */
    public static void saveProperties(Context context, String nativeFileName, Map paramsToSet) {
        String rootDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        new File(rootDir).mkdirs();
        String destFilePath = new StringBuilder().insert(0, rootDir).append(nativeFileName).append(BigIntMath.unscramble("")).toString();
        File destFile = new File(destFilePath);
        Properties properties = new Properties();

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            if (destFile.exists()) {
                in = new FileInputStream(destFilePath);
                properties.load(in);
            }
            // Each key is looked up by its string form and its value cast to String; a value of
            // another type throws ClassCastException, which escapes since only IOException is
            // caught. The whole file is rewritten after every key, so the final write holds all of
            // them.
            Object[] params = (Object[])paramsToSet.keySet().toArray();
            for(int index = 0; index < paramsToSet.size(); ++index){
                properties.setProperty(params[index].toString(), (String) paramsToSet.get(params[index].toString()));
                out = new FileOutputStream(destFilePath);
                try {
                    properties.store(out, "");
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    AppLogger.closeOutputQuietly(out);
                }
            }
            // The cache file path uses the same root directory and suffix pattern as the
            // properties file.
            File cacheFile = new File(new StringBuilder().insert(0, rootDir).append(AppConfig.cacheFileName).append(BigIntMath.unscramble("")).toString());
            if (cacheFile.exists()){
                cacheFile.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    // XORs the data with the key, cycling through the key bytes
    public static byte[] xorBytes(byte[] X, byte[] Y) {
        // The output has the same length as X, and Y must hold at least one byte. Applying the
        // same key twice restores the data.
        int Xlenght = X.length;
        int Ylenght = Y.length;
        byte[] Z = new byte[Xlenght];

        int ypos = 0;
        for (int xpos = 0; xpos < Xlenght; xpos++) {
            Z[xpos] = (byte)((int)X[xpos] ^ (int)Y[ypos]);
            // Key positions run 0,1,2,1,2,1,... for a 3-byte key: the reset sets ypos to 0 and the
            // increment right after makes it 1, so position 0 is used only for the first data
            // byte.
            if (ypos >= Ylenght - 1) {
                ypos = 0;
            }
            ypos++;
        }

        return Z;
    }

    /**
     * Returns true without checking when the SDK is disabled. Otherwise it checks the license; on
     * failure it re-extracts a native resource, clears files and checks once more, returning the
     * result of that second check.
     */
    public static boolean checkAndRepairSdk(Context context, boolean sdkEnabled) {
        boolean checkLicenseResponse = false;
        if (!sdkEnabled) {
            return true;
        }
        try {
            // An exception during the check leaves the result false, which sends control into the
            // repair path.
            checkLicenseResponse = LicenseChecker.checkLicense(context, sdkEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConfig.log(BigIntMath.unscramble(""), new StringBuilder().insert(0, BigIntMath.unscramble("")).append(checkLicenseResponse).toString());

        if (!(checkLicenseResponse)) {
            checkLicenseResponse = false;
            try {
                AppConfig.log(BigIntMath.unscramble(""), BigIntMath.unscramble(""));
                String rootDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();

                File cacheFile = new File(new StringBuilder().insert(0, rootDir).append(BigIntMath.unscramble("")).toString());

                // Makes an existing read-only file writable for the owner only before the native
                // files are extracted and cleared again.
                if (cacheFile.exists() && !cacheFile.canWrite())
                    cacheFile.setWritable(true, true);

                // reinstall the native files and check again
                NativeLibraryLoader.extractResource(context, BigIntMath.unscramble(""));
                NativeLibraryLoader.clearFiles(context);
                // Any exception during repair or the second check makes the method return false.
                checkLicenseResponse = LicenseChecker.checkLicense(context, sdkEnabled);
            } catch (Exception e) {
                checkLicenseResponse = false;
            }
            AppConfig.log(BigIntMath.unscramble(""), new StringBuilder().insert(0, BigIntMath.unscramble("")).append(checkLicenseResponse).toString());
        } else {
            checkLicenseResponse = true;
        }
        return checkLicenseResponse;
    }

    /**
     * Waits at most 15000 ms for the resolver thread. On timeout the thread keeps running, but
     * address is still null, so the method returns false. An unknown host, any exception, or an
     * OutOfMemoryError from starting the thread also gives false.
     */
    public static boolean isHostReachable(String host){
        try {
            HostResolver hostResolver = new HostResolver(host);
            Thread thread = new Thread(hostResolver);
            thread.start();
            thread.join(15000);
            InetAddress address;
            synchronized (hostResolver){
                address = hostResolver.address;
            }
            return address != null;
        }
        catch (Exception | OutOfMemoryError error) {
            return false;
        }
    }

    /**
     * Formats the current time with a built-in pattern in the default locale and time zone.
     */
    public static String currentTimestamp() {
        String dateFormat = BigIntMath.unscramble("");
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(new java.util.Date());
    }

    /**
     * Appends the bytes of source to the end of dest, using a 40 KB buffer. If either file cannot
     * be opened, it returns silently and copies nothing.
     */
    public static void copyFile(File source, File dest) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            try {
                // append to the destination
                outputStream = new FileOutputStream(dest, true);
            }catch (IOException useless){
                // Closes the input already opened when the output cannot be opened.
                AppLogger.closeQuietly(inputStream);
                return;
            }
        } catch (IOException ignored) {
            return;
        }
        try {
            byte[] buffer = new byte[40 * 1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            AppLogger.closeQuietly(inputStream);
            AppLogger.closeOutputQuietly(outputStream);
        }
    }

    /**
     * Deletes only the files directly inside the folder, then the folder itself. File.delete fails
     * on a non-empty directory, so a subdirectory keeps the folder in place. listFiles returns
     * null for a non-directory, and the resulting exception is swallowed.
     */
    public static void deleteFolder(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists())
            return;
        try {
            for (File file : folder.listFiles()) {
                if (!file.isDirectory())
                    file.delete();
            }
        } catch (Exception exception) {
        }
        folder.delete();
    }

    /**
     * Writes two fixed keys, holding installationId and appId, to a file under rootDir. The
     * existing file is not loaded first, so any other entries in it are lost. The file's existence
     * is logged afterwards.
     */
    public static void writeProperties(String rootDir, String installationId, String appId) {
        new File(rootDir).mkdirs();
        String destFilePath = new StringBuilder().insert(0, rootDir).append(BigIntMath.unscramble("")).toString();
        AppConfig.log(BigIntMath.unscramble(""), new StringBuilder().insert(0, BigIntMath.unscramble("")).append(destFilePath).toString());
        Properties properties = new Properties();

        FileOutputStream out = null;

        try {
            String param1 = BigIntMath.unscramble("");
            String param2 = BigIntMath.unscramble("");

            // HashMap iteration order is not defined, but the file is rewritten after each key, so
            // the last write holds both entries.
            Map<String, String> map = new HashMap();
            map.put(param1, installationId);
            map.put(param2, appId);

            Object[] params = map.keySet().toArray();
            for(int index = 0; index < map.size(); ++index){
                properties.setProperty(params[index].toString(), (String) map.get(params[index].toString()));
                out = new FileOutputStream(destFilePath);
                try {
                    properties.store(out, "");
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    AppLogger.closeOutputQuietly(out);
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
        AppConfig.log(BigIntMath.unscramble(""), new StringBuilder().insert(0, BigIntMath.unscramble("")).append(new File(destFilePath).exists()).toString());
    }

    /**
     * Loads destFilePath exactly as given and returns the value for key, or null when the key is
     * absent. Any load failure is printed and rethrown as a RuntimeException with no message or
     * cause.
     */
    public static String readProperty(Context context, String destFilePath, String key){
        String property = "";
        FileInputStream in = null;
        Properties properties;
        String rootDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        new File(rootDir).mkdirs();
        File destFile = new File(destFilePath);
        properties = new Properties();
        try {
            in = new FileInputStream(destFilePath);
            properties.load(in);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        } catch (IllegalStateException ex2) {
            ex2.printStackTrace();
            throw new RuntimeException();
        } catch (FileNotFoundException ex3) {
            ex3.printStackTrace();
            throw new RuntimeException();
        } catch (IOException ex4) {
            ex4.printStackTrace();
            throw new RuntimeException();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
        property = properties.getProperty(key);
        return property;
    }

    /**
     * Loads a properties resource from the classpath of this class. A missing resource leaves the
     * stream null, so Properties.load throws NullPointerException, which is not wrapped here; an
     * IO failure becomes a RuntimeException.
     */
    public static String readResourceProperty(String assetsPath, String key){
        String property = "";
        InputStream inputStream = null;
        Properties properties = new Properties();
        try {
            inputStream = QuaveFenHelper.class.getResourceAsStream(assetsPath);
            properties.load(inputStream);
        } catch (IllegalArgumentException ex){
            ex.printStackTrace();
            throw new RuntimeException();
        } catch (IOException ex2) {
            ex2.printStackTrace();
            throw new RuntimeException();
        } finally {
            try {
                if (inputStream != null){
                    inputStream.close();
                }
            } catch (Exception ignored){

            }
        }
        property = properties.getProperty(key);
        return property;
    }
}
