/*
 * Shows a list of application entries loaded from the shared AppListManager store. It lets the
 * user start an activity for each entry whose field matches a value. When a started activity
 * returns, it asks PackageManager whether each package still exists, and drops any missing ones
 * from the store and the list. Launch-intent extras decide whether leaving finishes at once or
 * asks through a dialog, and whether to post one of two notifications (ids 123456 and 12345) that
 * reopen this activity or BackgroundScanActivity. Result codes go either to setResult or to
 * SettingsHelper.applyResult, depending on the action extra. The list is reloaded in onCreate and
 * again in onResume, is capped at 100 entries when large, and each entry is filled in by
 * loadAppInfo before a CertDeleteListener adapter is set.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import config.AppConfig;
import util.AppListManager;
import app.util.CommonUtil2;
import strings.CertFormatter;
import util.SettingsHelper;
import util.StringUtils;
import app.util.ToastHelper;
import app.util.XorStringDecoder;
import com.text.resolver.TextResolver;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Map;

public final class ResultLogActivity extends Activity {
    /**
     * Created only when null in onCreate, so every instance in the process shares one store;
     * onDestroy releases it.
     */
    public static AppListManager sharedStore;
    public ListView listView;
    /**
     * Raw list of Map entries, reassigned on each reload; a list index doubles as the request code
     * passed to startActivityForResult.
     */
    public ArrayList appList;
    public boolean allowDismiss;
    public boolean showSummary;
    public boolean showBackgroundScan;
    public boolean notifyOnComplete;
    public boolean useWhitelist;
    public boolean forceRescan;
    public boolean verboseLog;
    public boolean autoStart;
    public boolean checkSignature;
    public boolean silentMode;
    public boolean showIcon;
    public boolean finishOnBack;
    public AlertDialog dialog;
    /**
     * Holds -1 when no entry matched; otherwise it holds an index, and onActivityResult acts only
     * on a request code equal to it.
     */
    public int pendingRequestCode = -1;
    public String source;
    /**
     * May become null from a missing extra in onCreate, which then resets it to "" so
     * equalsIgnoreCase calls can't throw.
     */
    public String action = "";
    public boolean showNotification = false;
    public boolean cancelOnExit = false;
    public boolean reopenOnFinish;
    public boolean successFlag;
    /**
     * Indices are stored as Strings and parsed back with Integer.parseInt in onActivityResult.
     */
    public ArrayList pendingIndices;
    public NotificationManager notificationManager;


    public void openPendingAppEntries() {
        if (ToastHelper.debugLog) {
            Log.d("",
                    CertFormatter.format(""));
        }

        pendingRequestCode = -1;
        // Walks from last to first and overwrites on each match, so the lowest matching index
        // wins; with matches at 2 and 5, j=5 sets 5 and then j=2 sets 2.
        for (int j = this.appList.size() - 1; j >= 0; j--) {
            Map entry = (Map) this.appList.get(j);
            if (((String) entry.get(XorStringDecoder.decode(""))).equals("")) {
                pendingRequestCode = j;
            }
        }
        try {
            if (pendingRequestCode == -1) {
                // getIdentifier returns 0 for an unknown name and getString(0) throws, so the
                // catch keeps a missing string resource from crashing the click.
                Toast.makeText(getApplicationContext(), getString(
                                getResources().getIdentifier(XorStringDecoder.decode(""),
                                        CertFormatter.format(""),
                                        getPackageName())),
                                Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Reset on each call so onActivityResult only checks entries launched by the latest
        // request.
        this.pendingIndices = new ArrayList();

        // This pass tests a different key than the first loop and launches one activity per match,
        // with the entry's list index as request code. Because it runs in descending order,
        // pendingIndices ends up highest-first.
        for (int j = this.appList.size() - 1; j >= 0; j--) {
            Map entry = (Map) this.appList.get(j);
            if (((String) entry.get(CertFormatter.format(""))).
                    equals("")) {
                String path = (String) entry.get(XorStringDecoder.decode(""));
                if (ToastHelper.debugLog) {
                    Log.d("", CertFormatter.format("") + path);
                }
                this.pendingIndices.add(String.valueOf(j));
                Intent intent = new Intent(XorStringDecoder.decode(""));
                intent.setData(Uri.parse(CertFormatter.format("") + path));
                startActivityForResult(intent, j);
            }
        }
    }

    /**
     * Builds a notification that reopens this activity, posts it as 123456 and cancels 12345, so
     * it replaces the one from scheduleBackgroundScan.
     */
    public void showCompletionNotification() {
        String title = getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));
        String altTitle = getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));
        String summary = getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));

        Intent intent = new Intent(this, ResultLogActivity.class);
        if (this.appList != null) {
            for (int i = 0; i < this.appList.size(); i++) {
                Map entry = (Map) this.appList.get(i);
                // removeEntryPath changes the map in place and returns that same map, so the
                // assignment changes nothing beyond the strip itself.
                entry = removeEntryPath(entry);
            }
        }

        intent.putExtra(XorStringDecoder.decode(""), source);
        intent.putExtra(CertFormatter.format(""), false);
        intent.putExtra(XorStringDecoder.decode(""), useWhitelist);
        // NEW_TASK is needed to start an activity from a notification; SINGLE_TOP with CLEAR_TOP
        // brings back a running instance instead of stacking a new one.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CertFormatter.format("");

        int iconId = getResources().getIdentifier(XorStringDecoder.decode(""), CertFormatter.format(""), getPackageName());
        int sdkInt = Build.VERSION.SDK_INT;
        // Android 12 and later require a PendingIntent to state its mutability; UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent with request code 0.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        android.app.Notification notification = StringUtils.buildNotification(getApplicationContext(), pendingIntent, altTitle, title, summary, iconId, showNotification, showIcon);

        notificationManager = ((NotificationManager) getSystemService(XorStringDecoder.decode("")));
        notificationManager.cancel(12345);
        notificationManager.notify(123456, notification);
        // From API 33 the notification permission can be off, in which case notify shows nothing;
        // that case is logged and reported as result 1300.
        if (sdkInt >= 33 && !CommonUtil2.notificationsEnabled(this.getApplicationContext())) {
            AppConfig.logEvent("", CertFormatter.format(""));
            setResultCode(1300);
        }
    }

    /**
     * Forwards every option flag to BackgroundScanActivity through a notification posted as 12345,
     * and cancels 123456, the reverse of showCompletionNotification.
     */
    public void scheduleBackgroundScan() {
        String title = getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));
        String altTitle = getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));
        String summary = getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));

        Intent intent = new Intent(this, BackgroundScanActivity.class);
        intent.putExtra(XorStringDecoder.decode(""), source);
        intent.putExtra(CertFormatter.format(""), false);
        intent.putExtra(XorStringDecoder.decode(""), allowDismiss);
        intent.putExtra(CertFormatter.format(""), showSummary);
        intent.putExtra(XorStringDecoder.decode(""), showBackgroundScan);
        intent.putExtra(CertFormatter.format(""), notifyOnComplete);
        intent.putExtra(XorStringDecoder.decode(""), useWhitelist);
        intent.putExtra(CertFormatter.format(""), forceRescan);
        intent.putExtra(XorStringDecoder.decode(""), verboseLog);
        intent.putExtra(CertFormatter.format(""), autoStart);
        intent.putExtra(XorStringDecoder.decode(""), checkSignature);
        intent.putExtra(CertFormatter.format(""), showIcon);
        intent.putExtra(XorStringDecoder.decode(""), silentMode);
        intent.putExtra(CertFormatter.format(""), flagO);
        intent.putExtra(XorStringDecoder.decode(""), flagN);
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CertFormatter.format("");
        int iconId = getResources().getIdentifier(XorStringDecoder.decode(""), CertFormatter.format(""), getPackageName());
        int sdkInt = Build.VERSION.SDK_INT;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        android.app.Notification notification = StringUtils.buildNotification(getApplicationContext(), pendingIntent, altTitle, title, summary, iconId, showNotification, showIcon);

        notificationManager = ((NotificationManager) getSystemService(XorStringDecoder.decode("")));
        notificationManager.notify(12345, notification);
        notificationManager.cancel(123456);

        if (sdkInt >= 33 && !CommonUtil2.notificationsEnabled(this.getApplicationContext())) {
            AppConfig.logEvent("", CertFormatter.format(""));
            setResultCode(1300);
        }
        // With cancelOnExit set, both ids are cancelled right after posting, so no notification
        // remains.
        if (cancelOnExit) {
            notificationManager = ((NotificationManager) getSystemService(XorStringDecoder.decode("")));
            if (notificationManager != null) {
                notificationManager.cancel(12345);
                notificationManager.cancel(123456);
            }
        }
    }

    /**
     * When the action matches a value, the code is handed to SettingsHelper.applyResult and
     * setResult is not called; otherwise it becomes this activity's result.
     */
    private void setResultCode(int code) {
        if (action != null && action.equalsIgnoreCase(CertFormatter.format(""))) {
            SettingsHelper.applyResult(getApplicationContext(), code);
        } else {
            setResult(code);
        }
    }

    /**
     * Static bridge that lets the anonymous listeners reach the private setResultCode.
     */
    public static void finishWithResult(ResultLogActivity act, int code) {
        act.setResultCode(code);
    }

    /**
     * Static bridge to the private broadcastEvent for the anonymous click listeners.
     */
    public static void broadcastFromActivity(ResultLogActivity act, String s) {
        act.broadcastEvent(s);
    }

    /**
     * Sends only when the source matches a value and ToastHelper.active is true; s travels as an
     * extra on the broadcast.
     */
    private void broadcastEvent(String s) {
        if (CertFormatter.format("").equals(source) && ToastHelper.active == true) {
            Intent intent = new Intent();
            intent.setAction(""); 
            intent.putExtra(XorStringDecoder.decode(""), s);
            sendBroadcast(intent);
        }
    }

    /**
     * Stores the dialog in a field so onBackPressed and onDestroy can dismiss it.
     * setCancelable(false) forces a choice between the two buttons.
     */
    public void showExitConfirmDialog() {
        String msg = getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));

        dialog = new AlertDialog.Builder(this)
                .setTitle("").setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName())),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reports 1230 when successFlag came in through the intent, and
                                // 1100 otherwise, the same codes the back key uses.
                                int code = successFlag ? 1230 : 1100;
                                ResultLogActivity.finishWithResult(ResultLogActivity.this, code);
                                ResultLogActivity.this.finish();

                                // Both alternatives require reopenOnFinish. An empty list leads to
                                // the BackgroundScanActivity notification, and any other list to
                                // the one that reopens this activity.
                                if ((action.equalsIgnoreCase(TextResolver.anyValidIdentifierName("")) && reopenOnFinish) ||
                                        (!XorStringDecoder.decode("").equals(source) && reopenOnFinish)) {
                                    if (appList.size() < 1) {
                                        scheduleBackgroundScan();
                                    } else {
                                        showCompletionNotification();
                                    }
                                }
                            }
                        })
                .setNegativeButton(getString(getResources().getIdentifier(CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName())),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ResultLogActivity.this.dialog.dismiss();

                                // Unlike the positive button, the second alternative here does not
                                // need reopenOnFinish, so a non-matching source alone reposts the
                                // notification.
                                if ((action.equalsIgnoreCase(CertFormatter.format("")) && reopenOnFinish) ||
                                        (!TextResolver.anyValidIdentifierName("").equals(source))) {
                                    showCompletionNotification();
                                }
                            }
                        }).create();

        // Showing a dialog on a finishing activity can fail for lack of a window, so it is shown
        // only while the activity is still live.
        if (!isFinishing() && dialog != null) {
            dialog.show();
        }
    }

    /**
     * resultCode is ignored. Success is judged by whether each launched package can still be
     * found, and only for the request code saved as pendingRequestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ToastHelper.debugLog) {
            Log.d("", XorStringDecoder.decode(""));
        }
        if (pendingRequestCode > -1 && pendingRequestCode == requestCode) {
            if (ToastHelper.debugLog) {
                Log.d("", CertFormatter.format("").concat(String.valueOf(pendingRequestCode)));
            }
            if (ToastHelper.debugLog) {
                Log.d("", XorStringDecoder.decode("")
                        .concat(String.valueOf(requestCode)));
            }
            
            PackageManager pm = getPackageManager();
            // pendingIndices is highest-first, so removing an entry never shifts an index still to
            // be handled. With pending [5, 2], removing 5 leaves index 2 untouched.
            for (int j = 0; j < this.pendingIndices.size(); j++) {
                int index = Integer.parseInt((String) this.pendingIndices.get(j));

                if (ToastHelper.debugLog) {
                    Log.d("", CertFormatter.format("")
                            .concat(String.valueOf(index)));
                }
                Map entry = (Map) this.appList.get(index);
                String path = (String) entry.get(XorStringDecoder.decode(""));
                if (ToastHelper.debugLog) {
                    Log.d("", CertFormatter.format("")
                            + path);
                }
                try {
                    // getPackageInfo throws NameNotFoundException for an absent package, which
                    // lands in the catch. The null check sends a null result the same way.
                    PackageInfo packageInfo = pm.getPackageInfo(path, 0);

                    if (packageInfo == null) {
                        throw new Exception();
                    }
                    // Package still present: only a broadcast is sent and the entry stays.
                    if (ToastHelper.active) {
                        broadcastEvent(XorStringDecoder.decode(""));
                    }
                } catch (Exception e) {
                    // Package gone: it is removed from the shared store by the entry's name field
                    // and from the local list.
                    String name = (String) entry.get(CertFormatter.format(""));
                    ResultLogActivity.sharedStore.removeApp(name);

                    this.appList.remove(index);

                    // When leaving needs the dialog, the remaining entries are stripped and
                    // reloaded. Icons are loaded only while the list has at most 100 entries.
                    if (!finishOnBack) {
                        for (int k = 0; k < this.appList.size(); k++) {
                            Map item = (Map) this.appList.get(k);
                            item = removeEntryPath(item);
                        }

                        for (int k = 0; k < this.appList.size(); k++) {
                            Map item = (Map) this.appList.get(k);
                            if (this.appList.size() > 100) {
                                loadAppInfo(item, false);
                            } else {
                                loadAppInfo(item, true);
                            }
                        }
                    }
                    if (ToastHelper.active) {
                        broadcastEvent(XorStringDecoder.decode(""));
                    }

                    // An empty list ends the activity with result 1010 and then settles the
                    // notifications through cancelResultNotification.
                    if (appList.size() < 1) {
                        this.setResultCode(1010);
                        this.finish();

                        this.cancelResultNotification();
                    } else if (!finishOnBack && reopenOnFinish) {
                        showCompletionNotification();
                    }

                    // A fresh adapter is built after each removal so the ListView shows the
                    // shorter list; it receives this activity twice, a layout id and the list.
                    CertDeleteListener adapter = new CertDeleteListener(
                            this, this,
                            getResources().getIdentifier(
                                    XorStringDecoder.decode(""),
                                    CertFormatter.format(""),
                                    getPackageName()),
                            appList);

                    this.listView.setAdapter(adapter);
                }
            }
        }
    }

    /** Called when the activity is first created. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onCreate(Bundle savedInstanceState) {
        // The layout is looked up by name at runtime, and the entry transition animation is
        // switched off.
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier(
                CertFormatter.format(""),
                XorStringDecoder.decode(""), getPackageName()));
        overridePendingTransition(0, 0);

        // Only the first instance builds the store; later ones reuse it.
        if (sharedStore == null) {
            sharedStore = AppListManager.getInstance(getApplicationContext(), XorStringDecoder.decode(""), null, 2);
        }

        // Every option comes from extras. Note which default to true and which to false when
        // adding a caller.
        Intent intent = getIntent();
        source = intent.getStringExtra(CertFormatter.format(""));
        allowDismiss = intent.getBooleanExtra(XorStringDecoder.decode(""), true);
        showSummary = intent.getBooleanExtra(CertFormatter.format(""), true);
        showBackgroundScan = intent.getBooleanExtra(XorStringDecoder.decode(""), true);
        notifyOnComplete = intent.getBooleanExtra(CertFormatter.format(""), true);
        useWhitelist = intent.getBooleanExtra(XorStringDecoder.decode(""), true);
        verboseLog = intent.getBooleanExtra(CertFormatter.format(""), false);
        autoStart = intent.getBooleanExtra(XorStringDecoder.decode(""), false);
        forceRescan = intent.getBooleanExtra(CertFormatter.format(""), false);
        checkSignature = intent.getBooleanExtra(XorStringDecoder.decode(""), true);
        silentMode = intent.getBooleanExtra(CertFormatter.format(""), false);
        showIcon = intent.getBooleanExtra(XorStringDecoder.decode(""), false);
        intent.getBooleanExtra(CertFormatter.format(""), false);
        flagO = intent.getBooleanExtra(XorStringDecoder.decode(""), false);
        flagN = intent.getBooleanExtra(CertFormatter.format(""), false);
        successFlag = intent.getBooleanExtra(XorStringDecoder.decode(""), false);
        finishOnBack = intent.getBooleanExtra(CertFormatter.format(""), true);
        showNotification = intent.getBooleanExtra(XorStringDecoder.decode(""), false);
        cancelOnExit = intent.getBooleanExtra(CertFormatter.format(""), false);
        reopenOnFinish = intent.getBooleanExtra(XorStringDecoder.decode(""), false);
        action = intent.getStringExtra(CertFormatter.format(""));

        PackageManager pm = getApplicationContext().getPackageManager();
        // The option read as useWhitelist picks which store list is loaded; populate then fills it
        // using the PackageManager.
        appList = useWhitelist ? sharedStore.loadWhitelist() : sharedStore.loadAll();
        sharedStore.populate(pm, appList);
        if (action == null) {
            action = "";
        }
        if (ToastHelper.debugLog) {
            Log.d("", XorStringDecoder.decode("").concat(String.valueOf(appList.size())));
        }
        // An empty list settles the notifications and reports 1000 at once, but the activity keeps
        // running.
        if (appList.size() < 1) {
            this.cancelResultNotification();
            this.setResultCode(1000);
        } else if (action.equalsIgnoreCase(CertFormatter.format(""))) {
            if (reopenOnFinish) {
                this.showCompletionNotification();
            }
        }

        listView = (ListView) findViewById((android.R.id.list));
        int size = appList.size();
        // The header appears only for 10 or more entries. A missing view gives a null from
        // findViewById, and the exception that follows is swallowed.
        if (size >= 10) {
            try {
                TextView headerText = (TextView) findViewById(getResources().getIdentifier(
                        CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));
                headerText.setText(String.valueOf(size) + XorStringDecoder.decode(""));
                headerText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
        // At 100 or more entries the list is reloaded with a limit of 100, but size keeps the full
        // count. With 250 entries the header and summary say 250 while the list shows the limited
        // load.
        if (size >= 100) {
            appList = new ArrayList();
            appList = useWhitelist ? sharedStore.loadWhitelistLimited(100) : sharedStore.loadLimited(100);
            sharedStore.populate(pm, appList);
        }

        ((Button) findViewById(getResources().getIdentifier(XorStringDecoder.decode(""),
                CertFormatter.format(""), getPackageName())))
                .setOnClickListener(new View.OnClickListener() {
                    // The first button launches activities for the matching entries, like menu
                    // item 10.
                    public void onClick(View v) {
                        openPendingAppEntries();
                    }
                });

        ((Button) findViewById(getResources().getIdentifier(XorStringDecoder.decode(""),
                CertFormatter.format(""), getPackageName())))
                .setOnClickListener(new View.OnClickListener() {
                    // The second button broadcasts a setting value, then finishes or asks for
                    // confirmation, the same as the back key.
                    public void onClick(View v) {

                        if (ToastHelper.active) {
                            ResultLogActivity.broadcastFromActivity(ResultLogActivity.this, AppConfig.getSetting(""));
                        }

                        if (finishOnBack) {
                            ResultLogActivity.finishWithResult(ResultLogActivity.this, successFlag ? 1230 : 1100);
                            ResultLogActivity.this.finish();
                        } else {
                            showExitConfirmDialog();
                        }
                    }
                });

        // Entries whose package info can't be loaded are dropped, and j-- rechecks the slot the
        // next entry shifts into. With [A, B, C] and B failing at j=1, the list becomes [A, C] and
        // C is checked at j=1.
        if (appList != null) {
            for (int j = 0; j < appList.size(); j++) {
                Map entry = (Map) this.appList.get(j);
                boolean found = true;
                if (appList.size() > 100) {
                    found = loadAppInfo(entry, false);
                } else {
                    found = loadAppInfo(entry, true);
                }
                if (!found) {
                    this.appList.remove(j);
                    j--;
                }
            }
            if (ToastHelper.debugLog) {
                Log.d("", CertFormatter.format("").concat(String.valueOf(appList.size())));
            }

            CertDeleteListener adapter = new CertDeleteListener(
                    this, this,
                    getResources().getIdentifier(CertFormatter.format(""),
                            XorStringDecoder.decode(""),
                            getPackageName()),
                    appList);

            // A failure to set the adapter is printed rather than aborting onCreate.
            try {
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses size, the count taken before the 100 cap and before failed entries were removed, so
        // it can differ from what the list shows.
        TextView summaryText = (TextView) findViewById(getResources().getIdentifier(
                CertFormatter.format(""), XorStringDecoder.decode(""), getPackageName()));
        if (summaryText != null) {
            summaryText.setText(XorStringDecoder.decode("").concat(
                    String.valueOf(size)).concat(
                    getString(getResources().getIdentifier(XorStringDecoder.decode(""),
                            CertFormatter.format(""), getPackageName()))));
        }
    }
    /**
     * Runs after onCreate as well, so on first start the list is loaded twice. It switches to the
     * limited load whenever the current list already holds 100 or more entries.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onResume() {
        if (ToastHelper.debugLog) {
            Log.d("", XorStringDecoder.decode("").concat(
                    String.valueOf(appList)));
        }
        PackageManager pm = getApplicationContext().getPackageManager();

        if (appList != null && appList.size() >= 100) {
            appList = useWhitelist ? sharedStore.loadWhitelistLimited(100) : sharedStore.loadLimited(100);
        } else {
            appList = useWhitelist ? sharedStore.loadWhitelist() : sharedStore.loadAll();
        }
        sharedStore.populate(pm, appList);

        if (ToastHelper.debugLog) {
            Log.d("", CertFormatter.format("").concat(String.valueOf(appList.size())));
        }

        // An empty list again settles the notifications and reports 1000.
        if (appList.size() < 1) {
            this.cancelResultNotification();
            this.setResultCode(1000);
        }

        // Unlike onCreate, entries whose loadAppInfo fails are kept here with whatever fields they
        // already had.
        if (appList != null) {
            for (int j = 0; j < appList.size(); j++) {
                Map entry = (Map) this.appList.get(j);
                if (appList.size() > 100) {
                    loadAppInfo(entry, false);
                } else {
                    loadAppInfo(entry, true);
                }
            }

            CertDeleteListener adapter = new CertDeleteListener(
                    this, this,
                    getResources().getIdentifier(CertFormatter.format(""),
                            XorStringDecoder.decode(""),
                            getPackageName()), appList);

            listView.setAdapter(adapter);
        }
        super.onResume();
    }

    /**
     * Opens a resource relative to the given class, decodes it into a BitmapDrawable and closes
     * the stream afterwards; a failed close is only printed.
     */
    public static Drawable loadDrawableResource(Class classResource, String dir) {
        java.io.InputStream stream = classResource
                .getResourceAsStream(CertFormatter.format("") + dir);
        Drawable d = new BitmapDrawable(stream);
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Read from extras in onCreate and only forwarded to BackgroundScanActivity.
     */
    public boolean flagN = false;
    public boolean flagO = false;

    /**
     * Does nothing when the source matches and the action doesn't, or when finishOnBack is set.
     * Otherwise it posts the BackgroundScanActivity notification when reopenOnFinish is set, or
     * cancels 123456.
     */
    private void cancelResultNotification() {
        if (CertFormatter.format("").equals(this.source)) {
            if (!action.equalsIgnoreCase(XorStringDecoder.decode(""))) {
                return;
            }
        }
        if (finishOnBack) {
            return;
        }
        if (reopenOnFinish) {
            scheduleBackgroundScan();
        } else {
            app.util.StringUtils.cancelNotification(getApplicationContext(), 123456);
        }
    }


    /**
     * Takes the type first and the name second, the reverse of getIdentifier's order; it returns 0
     * when no such resource exists.
     */
    public int getResourceId(String identifierType, String resourceName) {
        return getResources().getIdentifier(resourceName, identifierType, getPackageName());
    }

    /**
     * Fills an entry with its package's source path, file size as a decimal string, label and,
     * when loadIcon is set, its icon. It returns false on any exception, such as a missing package
     * or an unreadable file.
     */
    public boolean loadAppInfo(Map item, boolean loadIcon) {
        String pkgName = (String) item.get(CertFormatter.format(""));
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            FileInputStream stream = new FileInputStream(appInfo.sourceDir);
            // The channel size is the file length in bytes, so a 12345678-byte file is stored as
            // "12345678".
            long size = stream.getChannel().size();

            item.put(XorStringDecoder.decode(""), appInfo.sourceDir);
            item.put(CertFormatter.format(""), String.valueOf(size));
            item.put(XorStringDecoder.decode(""), appInfo.loadLabel(getPackageManager()).toString());

            if (loadIcon) {
                item.put(CertFormatter.format(""), appInfo.loadIcon(getPackageManager()));
            }

            stream.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    
    /**
     * Removes one key in place and returns the same map. An exception from remove, such as on an
     * unmodifiable map, is printed and the map is returned unchanged.
     */
    public Map removeEntryPath(Map map) {
        String path = (String) map.get(XorStringDecoder.decode(""));
        try {
            map.remove(CertFormatter.format(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Rebuilt each time the menu is about to show; ids 10 and 11 are the ones
     * onOptionsItemSelected handles.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        menu.add(1, 10, 1, getString(getResources().getIdentifier(
                XorStringDecoder.decode(""),
                CertFormatter.format(""), getPackageName())));
        menu.add(1, 11, 1, getString(getResources().getIdentifier(
                XorStringDecoder.decode(""),
                CertFormatter.format(""), getPackageName())));
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same as the first button: launches activities for the matching entries.
            case 10: {
                openPendingAppEntries();
                return true;
            }
            // Reports a plain 1100 regardless of successFlag, then leaves the switch and returns
            // false.
            case 11: {
                if (finishOnBack) {
                    this.setResultCode(1100);
                    this.finish();
                } else {
                    showExitConfirmDialog();
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (ToastHelper.active) {
            broadcastEvent(XorStringDecoder.decode(""));
        }

        // Dismisses a dialog left from an earlier press before a new one may be shown.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        if (finishOnBack) {
            this.setResultCode(successFlag ? 1230 : 1100);
            this.finish();
        } else {
            showExitConfirmDialog();
        }
    }

    /**
     * Switches off the exit transition animation to match the one skipped in onCreate.
     */
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    public void onStop() {
        super.onStop();
    }

    public void onStart() {
        super.onStart();
    }
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        if (sharedStore != null) {
            sharedStore.release();
        }
        super.onDestroy();
    }
}
