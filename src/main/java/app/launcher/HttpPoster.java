/*
 * Sends form data over an HTTP POST and turns the reply into a SessionInfo. sendAndParse checks
 * its inputs, logs them, and times a call to postForm. It then stores the raw reply and the
 * elapsed seconds, re-encodes the reply, and hands it to ResponseParser only for the PARSE_SESSION
 * service. postForm opens the connection, writes the body, joins the reply lines, and returns null
 * on any failure. The response, elapsed and result fields hold the outcome of the most recent
 * successful post, and a failed call leaves the previous values in place.
 */
package app.launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class HttpPoster {

    private static final String TAG = TokenDecoder.decode("");

    /**
     * The read timeout applies to each blocking read rather than to the whole reply, so a slow but
     * steady reply can run longer than 3000 ms.
     */
    private static final int connectTimeoutMs = 3000;
    private static final int readTimeoutMs = 3000;

    /**
     * Stays null until a post returns a non-empty reply.
     */
    private String response;

    private String result = "";

    /**
     * Elapsed time in seconds as a float string, for example 1534 ms becomes "1.534".
     */
    private String elapsed;

    /**
     * Returns the reply body with line terminators removed, or null for a null or empty url or
     * data and on any connection, write or read error.
     */
    private String postForm(String url, String data) {

        if (url == null || url.length() == 0 || data == null || data.length() == 0) {

            return null;
        }

        StringBuilder sb = new StringBuilder();

        // The prefix test runs on the untrimmed url, so a url with leading spaces fails the test
        // and gets the prefix added before its trimmed text.
        String urlTrimmed = url.startsWith(ListenerRegistry.xorDecode("")) ? url.trim()
                : TokenDecoder.decode("") + url.trim();

        String urlCopy = new String(urlTrimmed);

        AppLogs.Logger2.write(ListenerRegistry.xorDecode(""), TokenDecoder.decode("") + urlCopy);

        URLConnection conn = null;
        try {
            URL urlConn = new URL(urlCopy);
            conn = urlConn.openConnection();
        } catch (Exception e) {
            AppLogs.Logger2.logException(e);
            return null;
        }

        if (conn == null) {
            return null;
        }

        conn.setDefaultUseCaches(false);
        // These settings must come before getOutputStream, which connects. On an HTTP URL,
        // setDoOutput(true) makes the request a POST.
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);

        String inputLine;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try
        {
            // sending request
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            // The body is written and the writer closed before getInputStream is called, so the
            // full request is sent before the code waits for a reply.
            BufferedWriter writer = new BufferedWriter(wr);
            writer.write(data);
            writer.flush();
            writer.close();

            // receiving response
            isr = new InputStreamReader(conn.getInputStream(), ListenerRegistry.xorDecode(""));

            reader = new BufferedReader(isr);
            // readLine drops line terminators, so a reply of "a\nb" comes back as "ab".
            while ((inputLine = reader.readLine()) != null) {
                sb.append(inputLine);
            }

            // The finally block still runs after this return and closes the reader.
            return sb.toString();
        }
        catch (Exception e) {
            AppLogs.Logger2.logException(e);
        }
        finally {

            try {
                // Closing the BufferedReader also closes the wrapped InputStreamReader, so the
                // second close has no further effect.
                if (reader != null) reader.close();
                if (isr != null) isr.close();
            } catch (IOException ie) {
                AppLogs.Logger2.print(TokenDecoder.decode(""), ListenerRegistry.xorDecode(""));
            }
        }

        return null;
    }

    /**
     * Null until the first successful post. Afterwards it holds the raw reply of the latest one.
     */
    public String getResponse() {
        if (response == null) {
            return null;
        }
        return response;
    }
    public String getResult()
    {
        return result;
    }

    /**
     * Null until the first successful post.
     */
    public String getElapsed()
    {
        return elapsed == null ? null : elapsed;
    }

    /**
     * Returns the parsed session only when servive is PARSE_SESSION and the post returned text.
     * Every other path returns null.
     */
    public SessionInfo sendAndParse(String url, String postField, Context2 servive, String userEmail) {
        if (url == null || postField == null) {
            return null;
        }

        if(url.startsWith(ListenerRegistry.xorDecode(""))){
            return null;
        }
        AppLogs.Logger2.write(TokenDecoder.decode(""), ListenerRegistry.xorDecode("") + url);
        AppLogs.Logger2.log(TokenDecoder.decode("") + url);
        AppLogs.Logger2.print(ListenerRegistry.xorDecode(""), TokenDecoder.decode("") + postField);
        AppLogs.Logger2.log(ListenerRegistry.xorDecode("") + postField);

        // Wall-clock timing covers only postForm, not the logging or parsing around it.
        long processStartTime = System.currentTimeMillis();
        String str_receive = postForm(url, TokenDecoder.decode("") + postField);
        long processEndTime = System.currentTimeMillis();

        // An empty reply counts as a failure, and response, elapsed and result keep their values
        // from the previous call.
        if (str_receive == null || str_receive.length() == 0) {
            return null;
        }

        response = str_receive;
        // The millisecond difference is divided as a double and then narrowed to float, for
        // example 250 ms becomes "0.25".
        elapsed = Float.toString((float) ((processEndTime - processStartTime) / 1000.0));

        byte[] receivedByte;
        try {
            // Converts the reply to bytes with the decoded charset name, and the later new String
            // calls decode those bytes with the platform default charset.
            receivedByte = str_receive.getBytes(ListenerRegistry.xorDecode(""));
            if (receivedByte == null) {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            AppLogs.Logger2.log(TokenDecoder.decode(""));
            return null;
        }

        AppLogs.Logger2.log(ListenerRegistry.xorDecode("") + new String(receivedByte));
        AppLogs.Logger2.print(TokenDecoder.decode(""), ListenerRegistry.xorDecode("") + new String(receivedByte));
        /*************************************** RESPONSE *****************************************/
        ResponseParser parser = new ResponseParser();
        SessionInfo sessionInfo = null;
        // For any other service value the parser receives no input, yet result is still
        // overwritten with its getMessage() below.
        if (servive == Context2.PARSE_SESSION) {
            sessionInfo = parser.request(new String(receivedByte), userEmail);
        }

        result = parser.getMessage();

        AppLogs.Logger2.log(TokenDecoder.decode("") + result);

        return sessionInfo;
    }
}
