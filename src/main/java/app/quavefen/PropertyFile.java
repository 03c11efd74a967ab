/*
 * Keeps key/value settings in a properties file under the app's files directory, loading the file
 * in each constructor call and rewriting it on each store. The properties, file and stream fields
 * are static, so every instance shares one table, and constructing a new instance reloads that
 * table from disk. A single static ReentrantLock serialises loading and storing across instances.
 */
package app.quavefen;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 파일 읽고 쓰기
 * {@link Properties} 를 이용
 */
public final class PropertyFile {
    /**
     * 파일 입력 스트림
     */
    public static FileInputStream inputStream;

    /**
     * 파일 출력 스트림
     */
    public static FileOutputStream outputStream;

    /**
     * 파일에 저장되는 속성 정보
     */
    public static Properties properties;

    /**
     * Shared by all instances and replaced by each constructor call, so store writes to whichever
     * file the latest constructor set.
     */
    public static File file;

    /**
     * lock
     */
    public static ReentrantLock lock = new ReentrantLock();

    /**
     * instance
     */
    public static PropertyFile instance = null;

    /**
     * path
     */
    public String path;

    /**
     * context
     */
    public Context context;

    /**
     * Instantiates a new Property file.
     *
     * @param contextParam the context param
     */
    public PropertyFile(Context contextParam) {
        lock.lock();
        context = contextParam;

        // 경로설정
        path = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("property").toString();
        file = new File(path);

        // A fresh table replaces the shared one, so values held only in memory by earlier
        // instances are dropped.
        properties = new Properties();

        // 파일 생성
        if (!file.exists()){
            // If creation fails, the error is only printed; opening the stream below then fails
            // and the table stays empty.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            inputStream = new FileInputStream(file);
            properties.load(inputStream);/* 파일 읽기 */
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        lock.unlock();
    }/* constructor end */

    public void store(String key, String value) {
        lock.lock();
        // The change is made in memory first, and then the whole table, not just this key, is
        // written over the file's previous content.
        properties.setProperty(key, value);/* 속성 보관 */

        try {
            outputStream = new FileOutputStream(file);
            properties.store(outputStream, "");/* file에 속성 저장 */
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        lock.unlock();
    }

}
