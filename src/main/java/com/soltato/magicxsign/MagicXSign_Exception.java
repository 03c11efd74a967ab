package com.soltato.magicxsign;

import android.util.Log;

import com.soltato.dstoolkit.exception.DSToolkitException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MagicXSign_Exception extends Exception {
    private static int logLevel = 1;
    private static String errorCodePattern = "[0-9]++";
    private int errorCode = 0;
    private String errorMessage = null;
    private boolean logged = false;
    
    public MagicXSign_Exception(String message) {
        super(message);
    }
    
    public MagicXSign_Exception(String message, int code) {
        super(message);
        this.errorMessage = message;
        this.errorCode = code;
    }
    
    private static MagicXSign_Exception createException(String message, int code) {
        MagicXSign_Exception exception = new MagicXSign_Exception(message);
        exception.errorCode = parseErrorCode(message);
        
        if( exception.errorCode == 0 ) {
            if( code == 0 ) {
                code = 1004;
            }
            
            exception.errorCode = code;
        } else if( message.indexOf(" ") >= 0 ) {
            message = message.substring(message.indexOf(" "));
        }
        
        exception.errorMessage = message;
        return exception;
    }
    
    private static int parseErrorCode(String message) {
        try {
            Pattern regex = Pattern.compile(errorCodePattern);
            Matcher matcher = regex.matcher(message);
            
            if( matcher.find() ) {
                return Integer.parseInt(matcher.group());
            }
            
            return 0;
        } catch (Exception e) {}
        
        return 0;
    }
    
    public static void setLogLevel(int level, int bufferSize) {
        nestingDepth = 0;
        logLevel = level;
    }
    
    public static final int DEBUG_TRACE = 101;
    public static final int DEBUG_WARNING = 201;
    public static final int DEBUG_ERROR = 301;
    
    private static int nestingDepth = 0;
    
    public static final int START_ENTRY = 1;
    public static final int CONTENT_ENTRY = 2;
    public static final int END_ENTRY = 3;
    
    public static void writeLog(String tag, int code, String message, int entryType, int messageLevel) {
        String indent = "";
        int i = 0;
        
        while( i < nestingDepth - 1 ) {
            indent = indent + " ";
            ++i;
        }
        
        if( entryType != START_ENTRY ) {
            if( entryType == CONTENT_ENTRY ) {
                if( nestingDepth > 0 ) {
                    indent = indent + " ";
                }
                indent = indent + message;
            } else if( entryType == END_ENTRY ) {
                indent = indent + message + "[ End ]\u0004";
                if( nestingDepth > 0 ) {
                    nestingDepth--;
                }
            }
        } else {
            if( nestingDepth > 0 ) {
                indent = indent + " ";
            }
            
            indent = indent + message + "[Start]\u0002";
            nestingDepth++;
        }
        
        // Each configured level also emits the messages of the levels above it
        switch( logLevel ) {
            case 0: {
                if( messageLevel == DEBUG_ERROR ) {
                    throw sneakyThrow(createException(message, code));
                }
                break;
            }
            case 100: {
                if( messageLevel == DEBUG_TRACE ) {
                    Log.d(tag, indent);
                }
            }
            case 200: {
                if( messageLevel == DEBUG_WARNING ) {
                    Log.w(tag, indent);
                }
            }
            case 300: {
                if( messageLevel == DEBUG_ERROR ) {
                    MagicXSign_Exception exception = createException(message, code);
                    Log.e(tag, indent, exception);
                    exception.logged = true;
                    throw sneakyThrow(exception);
                }
                break;
            }
        }
    }
    
    public static void logException(String tag, Exception exception) {
        if( exception instanceof DSToolkitException ) {
            writeLog(tag, 0, exception.getMessage(), CONTENT_ENTRY, DEBUG_ERROR);
        } else {
            int code;
            String message;
            
            if( exception instanceof MagicXSign_Exception ) {
                MagicXSign_Exception mException = (MagicXSign_Exception) exception;
                if( mException.IsLog() ) {
                    throw sneakyThrow(mException);
                }
                code = mException.getErrorCode();
                message = mException.getErrorMessage();
            } else {
                String exMessage = exception.getMessage();
                code = 13001;
                message = exception.getClass().getName() + "::" + exMessage;
            }
            
            writeLog(tag, code, message, CONTENT_ENTRY, DEBUG_ERROR);
        }
    }
    
    public static void logExceptionWithCode(String tag, Exception exception, int code) {
        if( exception instanceof DSToolkitException ) {
            writeLog(tag, 0, exception.getMessage(), CONTENT_ENTRY, DEBUG_ERROR);
        } else {
            String message;
            
            if( exception instanceof MagicXSign_Exception ) {
                MagicXSign_Exception mException = (MagicXSign_Exception) exception;
                if( mException.IsLog() ) {
                    throw sneakyThrow(mException);
                }
                code = mException.getErrorCode();
                message = mException.getErrorMessage();
            } else {
                String exMessage = exception.getMessage();
                message = exception.getClass().getName() + " :: " + exMessage;
            }
            
            writeLog(tag, code, message, CONTENT_ENTRY, DEBUG_ERROR);
        }
    }
    
    public static void logMessage(String tag, String message, int entryType, int logLevel) {
        writeLog(tag, 0, message, entryType, logLevel);
    }
    
    public boolean IsLog() {
        return this.logged;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
    
    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
