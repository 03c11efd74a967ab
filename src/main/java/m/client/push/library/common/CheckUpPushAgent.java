package m.client.push.library.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 단말에  Push Agent 가 설치되었는지 확인하는 클래스
 *
 *
 */
public class CheckUpPushAgent {

    /**
     * Context used for assets, private file output, the package manager and starting the
     * installer. The constructor stores it exactly as given.
     */
    private Context mContext = null;

    /**
     * Constructor
     * @param context Application Context
     */
    public CheckUpPushAgent(Context context) {
        mContext = context;
    }

    /**
     * PUSH AGENT를 설치하는 함수
     * @param AgentApk String. Agent Apk File Name
     */
    public void installPushAgent(String AgentApk) {

        // A failure anywhere in the copy is logged and returns before the installer intent is
        // built, so no install starts for a missing or unreadable asset.
        try {
            // Assets에서 PushAgent 설치를 위한 PushAgent APK를 가져온다.
            InputStream is = mContext.getAssets().open(AgentApk);
            BufferedInputStream bis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bis);

            // 설치 프로그램에는 FileProvider URI 로 읽기 권한만 넘기므로 MODE_PRIVATE 로 저장합니다.
            FileOutputStream fos = mContext.openFileOutput(AgentApk, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte[] b = new byte[dis.available()];

            int i = 0;
            // PushAgent APK를 내부 메모리에 저장한다.
            while ((i = dis.read(b)) != -1) {
                // Only the count returned by this read is written, so a short read never writes
                // stale bytes from the buffer.
                bos.write(b, 0, i);
            }

            bos.close();
            dis.close();
            bis.close();
            is.close();
        } catch (IOException e) {
            PushLog.d("", "Not Exist.");
            return;
        } catch (IllegalArgumentException e) {
            PushLog.d("", "Not Exist.");
            return;
        } catch (Exception e) {
            PushLog.d("", "Not Exist.");
            return;
        }

        // Built to name the file that openFileOutput wrote under this app's files directory, using
        // the same name as the asset.
        String APKFileName = mContext.getFilesDir() + "/" + AgentApk;

        // 생성된 APK 파일을 실행할 URI를 만듭니다.
        Uri PushAgentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new java.io.File(APKFileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(PushAgentUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Hands the copied APK to the system package installer and returns at once. Nothing here
        // waits for the install to finish.
        mContext.startActivity(intent);
    }

    /**
     * PUSH AGENT가 설치되어 있는지 확인하고,
     * 설치돼있지 않으면 지정된 Agent Apk를 설치시키는함수
     * @param PushAgentPKG String. PushAgent PackageName
     * @param PushAgentAPK String. PushAgent AgentFileName
     */
    public void installPushAgentIfNecessary(String PushAgentPKG, String PushAgentAPK) {

        // An agent that is already present means no copy is made and no installer is shown.
        if (isInstalledPushAgent(PushAgentPKG)) {
            return;
        }

        installPushAgent(PushAgentAPK);
    }

    /**
     * PUSH AGENT가 설치되었는지 체크 하는 함수
     * @param PushAgentPKG String. PushAgent PackageName
     * @return boolean. TRUE - installed / FALSE - not installed
     */
    public boolean isInstalledPushAgent(String PushAgentPKG) {

        PackageManager pk = mContext.getPackageManager();
        // Only packages that are currently installed are listed.
        List<ApplicationInfo> listInstalledApplications = pk.getInstalledApplications(0);

        boolean isAgentInstalled = false;
        for (ApplicationInfo app : listInstalledApplications) {
            // Only non-system packages count, so a system app with the same package name is
            // reported as not installed.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && app.packageName.equals(PushAgentPKG)) {
                isAgentInstalled = true;
                break;
            }
        }
        return isAgentInstalled;
    }
}
