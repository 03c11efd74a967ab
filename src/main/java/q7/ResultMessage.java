package q7;

/**
 * The server's answer to a certificate registration: its message and its status ("s" or "f").
 */
public class ResultMessage {
    public String message;
    public String result;
}
