package app.crypto;

public final class DecodeException extends Exception {
    public DecodeException(String msg) {
        super(msg);
    }

    // Decodes a string by XOR-ing its characters, from the last one backwards, alternately with 0x5f and 0x15
    public static String unscramble(Object encoded) {
        String text=(String)encoded;
        int length=text.length();
        char[] chars=new char[length];
        for(int i=length-1;i>=0;i-=2) {
            chars[i]=(char)(text.charAt(i)^95);
            if(i-1>=0) chars[i-1]=(char)(text.charAt(i-1)^21);
        }
        return new String(chars);
    }
}
