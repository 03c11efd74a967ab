package com.soltato.lib_passcode.ui;

import android.content.Context;

import app.quavifen.QuaviFenUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 입력한 패스코드 데이터의 패턴(동일 문자, 연속 문자, 반복, 영문/숫자 외 문자 등)을 검사한다.
 */
public class PasscodeValidator {

    private String keyEqualCharacter = "KEY_EQUAL_CHARACTER";
    private String keyAscendingDescending = "KEY_ASCENDING_DESCENDING";
    private String key2CharacterRepeat = "KEY_2CHARACTER_REPEAT";
    private String key2EqualCharacterRepeat = "KEY_2EQUAL_CHARACTER_REPEAT";
    private String keyNotNumberEnglish = "KEY_NOT_NUMBER_ENGLISH";

    /**
     * The caller's array is held by reference, not copied, and clearData zeroes it in place.
     */
    private byte[] data = null;
    private boolean hasSpecialCharacter = false;
    private boolean allSameCharacter = false;
    private boolean alternatingRepeat = false;
    private boolean pairPatternRepeat = false;
    private boolean sequentialPattern = false;

    /**
     * 생성자
     * 내부적으로 패턴을 분석한다.
     *
     * @param data 키패드 데이터
     */
    public PasscodeValidator(byte[] data) {
        this.data = data;
        // Flags are computed once here. findMatchingMessage reads them and then wipes data, so
        // each instance serves one lookup.
        analyzePattern();
    }

    /**
     * id 리소스 아이디 리턴하는 메소드
     *
     * @param context 리소스 검색에 사용할 컨텍스트
     * @param name    검색할 리소스의 식별자
     * @return 검색된 리소스의 아이디. 존재하지 않을 경우 0
     */
    public static int getIdResId(Context context, String name) {
        return lookupResourceId(context, QuaviFenUtils.concatenate("id/", name));
    }

    /**
     * 데이터를 클리어한다.
     */
    private void clearData() {
        hasSpecialCharacter = false;
        allSameCharacter = false;
        alternatingRepeat = false;
        pairPatternRepeat = false;
        sequentialPattern = false;

        // Bytes are zeroed before the reference is dropped so the entered passcode does not remain
        // in the caller's array.
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }

        data = null;
    }

    /**
     * string 리소스 아이디를 리턴하는 메소드
     *
     * @param context 리소스 검색에 사용할 컨텍스트
     * @param name    검색할 리소스의 식별자
     * @return 검색된 리소스의 아이디. 존재하지 않을 경우 0
     */
    public static int getStringResId(Context context, String name) {
        return lookupResourceId(context, QuaviFenUtils.concatenate("string/", name));
    }

    /**
     * 패드 데이터에 적용할 패턴을 분석하여 변수에 적용한다.
     */
    private void analyzePattern() {
        int size = data.length;
        int validType = 0;    // 연속동일숫자
        int validType2 = 0;    // 연속감소
        int validType3 = 0;    // 연속증가
        int validType4 = 0;    // 2자리 연속 같은숫자 반복 ex)121212
        int validType5 = 0;    // 2자리씩 같은 문자 ex)112233

        // Compares each adjacent pair. With a single byte the loop is skipped and the result
        // counts as all-same characters.
        for (int i = 0; i < size - 1; i++) {
            if (data[i] == data[i + 1]) {
                validType++;
            }
            // Descending by one, e.g. "321".
            if ((data[i]) == (data[i + 1] + 1)) {
                validType2++;
            }
            // Ascending by one, e.g. "123".
            if ((data[i]) == (data[i + 1] - 1)) {
                validType3++;
            }
            // Counts even positions whose two-byte pair equals the next pair. "121212" counts 2
            // (i=0, i=2), and 2 + 1 equals 6 / 2.
            if (0 == i % 2 && i < size - 3 && (data[i]) == (data[i + 2]) && (data[i + 1]) == (data[i + 3])) {
                validType4++;
            }
            // "112233" matches at i=0, 2 and 4, giving 3, which equals size / 2.
            if (0 == i % 2 && (data[i]) == (data[i + 1])) {
                validType5++;
            }

            // Only ASCII 0-9, A-Z and a-z pass. The first other byte sets hasSpecialCharacter and
            // ends the scan early.
            if ((data[i] < 48 || data[i] > 57) && (data[i] < 65 || data[i] > 90) && (data[i] < 97 || data[i] > 122)) {
                hasSpecialCharacter = true;
                break;
            }
        }
        if (size > 0 && (data[size - 1] < 48 || data[size - 1] > 57) && (data[size - 1] < 65 || data[size - 1] > 90) && (data[size - 1] < 97 || data[size - 1] > 122)) {
            hasSpecialCharacter = true;
        }

        // At most one pattern flag is set, tried in this order, so "1111" is reported as all-same
        // rather than as a pair repeat.
        if (validType == size - 1) {
            allSameCharacter = true;
        } else if ((validType3 == size - 1) || (validType2 == size - 1)) {
            sequentialPattern = true;
        } else if ((validType4 + 1) == (size / 2 + size % 2)) {
            pairPatternRepeat = true;
        } else if ((validType5) == ((size / 2) + size % 2)) {
            alternatingRepeat = true;
        }
    }

    /**
     * 드로어블 리소스 아이디 리턴하는 메소드
     *
     * @param context 리소스 검색에 사용할 컨텍스트
     * @param name    검색할 리소스의 식별자
     * @return 검색된 리소스의 아이디. 존재하지 않을 경우 0
     */
    public static int getDrawableResId(Context context, String name) {
        return lookupResourceId(context, QuaviFenUtils.concatenate("drawable/", name));
    }

    /**
     * dimen 리소스 아이디 리턴하는 메소드
     *
     * @param context 리소스 검색에 사용할 컨텍스트
     * @param name    검색할 리소스의 식별자
     * @return 검색된 리소스의 아이디. 존재하지 않을 경우 0
     */
    public static int getDimenResId(Context context, String name) {
        return lookupResourceId(context, QuaviFenUtils.concatenate("dimen/", name));
    }

    /**
     * layout 리소스 아이디 리턴하는 메소드
     *
     * @param context 리소스 검색에 사용할 컨텍스트
     * @param name    검색할 리소스의 식별자
     * @return 검색된 리소스의 아이디. 존재하지 않을 경우 0
     */
    public static int getLayoutResId(Context context, String name) {
        return lookupResourceId(context, QuaviFenUtils.concatenate("layout/", name));
    }

    /**
     * 리소스 아이디를 리턴하는 메소드
     *
     * @param context 리소스 검색에 사용할 컨텍스트
     * @param name    검색할 리소스의 식별자
     * @return 검색된 리소스의 아이디. 존재하지 않을 경우 0
     */
    private static int lookupResourceId(Context context, String name) {
        // The name is given as "type/entry", e.g. "string/pc_m_lock", so the type argument is
        // null. Lookup is in the app's own package.
        return context.getResources().getIdentifier(name, null, context.getPackageName());
    }

    /**
     * 전달된 메시지와 패스코드 데이터를 매치하여 적절한 메시지를 반환한다.
     *
     * @param message 키와 메시지로 이루어진 테이블
     * @return 메시지를 리턴. message가 null이거나 일치하는 메시지가 없는 경우 null을 반환
     */
    public String findMatchingMessage(Hashtable message) {

        if (null == message) {
            return null;
        }

        String msg = null;

        Set entrySet = message.entrySet();
        Iterator iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            final String msgKey = (String) entry.getKey();
            final String msgValue = (String) entry.getValue();

            if (null == msgKey || null == msgValue) {
                continue;
            }

            // A key matches if the passcode contains it literally, or if it names a KEY_ pattern
            // whose flag is set. The first match wins, and Hashtable iteration order is not
            // insertion order.
            if ((new String(data).contains(msgKey))
                    || (msgKey.contains("KEY_") && (
                    (msgKey.contains(keyEqualCharacter) && allSameCharacter)
                            || (msgKey.contains(key2CharacterRepeat) && pairPatternRepeat)
                            || (msgKey.contains(key2EqualCharacterRepeat) && alternatingRepeat)
                            || (msgKey.contains(keyAscendingDescending) && sequentialPattern)
                            || (msgKey.contains(keyNotNumberEnglish) && hasSpecialCharacter)
            ))
            ) {
                msg = msgValue;
                break;
            }
        }

        // Unless message was null, data is wiped before returning, whether or not a message
        // matched.
        clearData();
        return msg;
    }

}
