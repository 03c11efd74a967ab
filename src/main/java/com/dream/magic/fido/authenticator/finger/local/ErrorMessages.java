package com.dream.magic.fido.authenticator.finger.local;

/**
 * Fields are public static and not final, so any code can replace the text at run time. Keypad
 * decryption has no English text. noPrivateKeyInFolderMessageEn has no
 * Korean counterpart.
 */
public final class ErrorMessages {
    // 설정한 가상키패드가 없습니다.
    public static String noVirtualKeypadMessage = "설정한 가상키패드가 없습니다.";

    // 잘못된 정보입니다. 확인 부탁드립니다.
    public static String incorrectInfoMessage = "잘못된 정보입니다. 확인 부탁드립니다.";

    // 가상 키패드 복호화 오류
    public static String keypadEncryptionErrorMessage = "가상 키패드 복호화 오류";

    /**
     * Its English counterpart is unknownErrorMessageEn.
     */
    public static String unknownErrorMessage = "알 수 없는 오류 입니다.";

    // 인증서의 값이 이상합니다. 확인 후 진행 해 주세요.
    public static String invalidCertificateMessage = "인증서의 값이 이상합니다. 확인 후 진행 해 주세요.";

    // 선택한 인증서가 폴더에 없습니다. 확인해 주시기 바랍니다.
    public static String certificateNotFoundMessage = "선택한 인증서가 폴더에 없습니다. 확인해 주시기 바랍니다.";

    // 선택한 인증서의 개인키가 폴더에 없습니다. 확인 부탁드립니다.
    public static String privateKeyNotFoundMessage = "선택한 인증서의 개인키가 폴더에 없습니다. 확인 부탁드립니다.";

    // 비밀번호를 입력하지 않았습니다. 다시 입력해 주세요.
    public static String passwordNotEnteredMessage = "비밀번호를 입력하지 않았습니다. 다시 입력해 주세요.";

    // No virtual keypad is set.
    public static String noVirtualKeypadSetMessageEn = "No virtual keypad is set.";

    // This is incorrect information. Please confirm.
    public static String incorrectInfoMessageEn = "This is incorrect information. Please confirm.";

    // Unknown error message
    public static String unknownErrorMessageEn = "Unknown Error.";

    // Invalid certificate, Please confirm and try again.
    public static String invalidCertificateMessageEn = "Invalid certificate, Please confirm and try again.";

    // The selected certificate is not in the folder. Please confirm.
    public static String certificateNotInFolderMessageEn = "The selected certificate is not in the folder. Please confirm.";

    // No private key in the folder. Please check your folder.
    public static String noPrivateKeyInFolderMessageEn = "No private key in the folder. Please check your folder.";

    // The private key of the selected certificate is not in the folder. Please confirm.
    public static String certificatePrivateKeyMissingMessageEn = "The private key of the selected certificate is not in the folder. Please confirm.";

    // The password was not entered. Please enter it again.
    public static String passwordNotEnteredMessageEn = "The password was not entered. Please enter it again.";
}
