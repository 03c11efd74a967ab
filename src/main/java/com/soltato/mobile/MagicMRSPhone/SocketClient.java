/*
 * Client for an encrypted socket link to one host and port. connect2 opens the socket and runs a
 * handshake through TlsClientSession and SslRecordIo. After that, send and receive pass each
 * record through the session's encrypt and decrypt. send and receive depend on the socket, streams
 * and session that a successful connect2 sets up. Failures come back as numeric codes or null
 * rather than exceptions; receive leaves its code in lastError for getLastError. Static helpers
 * convert between big-endian bytes and ints and produce random blocks.
 */
package com.soltato.mobile.MagicMRSPhone;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

public class SocketClient
{
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private TlsClientSession handshake;
    /**
     * Timeout in milliseconds applied before each send and receive; connecting uses a fixed 20000
     * ms instead.
     */
    private int    timeout;
    /**
     * Set only by receive: 0 on success, otherwise the code for the step that failed.
     */
    private int lastError;
    private String host;
    private int port;

    public SocketClient(String host, int port)
    {
        // 서버 소켓 환경변수 설정
        this.host          = null;
        this.port          = 0;
        this.host          = host;
        this.port          = port;

        this.socket        = null;
        this.input         = null;
        this.output        = null;
        this.handshake     = null;

        this.timeout       = 0x7530; // 30000ms
    }


   
    public static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(Exception ignored)
        {

        }
    }

    /**
     * Seeds a PseudoRandomGenerator with a SecureRandom int and asks it for blockSize bytes
     * derived from 8 fresh random bytes.
     */
    public static byte[] generateSeedBlock(int blockSize)
    {
            Random r = new SecureRandom();
            byte[] randKey = new byte[8];

            for(int i=0; i<8; i++)
                    randKey[i] = (byte)r.nextInt();

            PseudoRandomGenerator prng = new PseudoRandomGenerator(r.nextInt());
            return prng.generateBytes(randKey, blockSize);
    }

    /**
     * Reads size bytes at loc as a big-endian unsigned value, and any size other than 2, 3 or 4
     * reads one byte. For example, 0x01 0x02 with size 2 gives 258.
     */
    public static int bytesToIntAt(byte b[], int loc, int size)
    {
        int result = 0;

        if(size == 4){
                result = ( (0xFF & b[loc])   <<24) |
                                ( (0xFF & b[loc+1])<<16) |
                                ( (0xFF & b[loc+2])<< 8) |
                                ( (0xFF & b[loc+3])    );
        }else if(size == 3){
                result = ( (0xFF & b[loc])   <<16) |
                                ( (0xFF & b[loc+1])<<8 ) |
                                ( (0xFF & b[loc+2])    );
        }else if(size == 2){
                result = ( (0xFF & b[loc])   << 8) |
                                ( (0xFF & b[loc+1])    );
        }else{
                result = ( (0xFF & b[loc])     );
        }

        return result;
    }

    /**
     * An array longer than 4 bytes falls into bytesToIntAt's one-byte case, so only its first byte
     * is read.
     */
    public static int bytesToInt(byte b[])
    {
        return bytesToIntAt(b, 0, b.length);
    }
    
    /**
     * Big-endian: 258 becomes 00 00 01 02.
     */
    public static byte[] intToBytes(int i)
    {
         byte result[] = new byte[4];
         for(int k=0; k<4; k++)
      result[k] = (byte)( (i) >> ((3-k)*8) );

        return result;
    }

    /**
     * Each int becomes 4 big-endian bytes, kept in array order.
     */
    public static byte[] intsToBytes(int i[])
    {
            byte result[] = new byte[i.length*4];

            for(int k=0; k<result.length; k+=4)
            {
                    result[k]   = (byte)( (i[k/4]) >>> 24 );
                    result[k+1] = (byte)( (i[k/4]) >>> 16 );
                    result[k+2] = (byte)( (i[k/4]) >>> 8 );
                    result[k+3] = (byte)( (i[k/4]) );
            }

            return result;
    }

    /**
    *	서버 소켓에 접속하고 핸드셰이크를 수행한다.
    */
    public final int connect2()
    {
        try
        {
                // 이전에 서버와 소켓 연결을 한 적이 없을 때
                if(this.socket == null)
                {
                    // 소켓 생성 및 연결
                    InetAddress addr = InetAddress.getByName(this.host);
                    InetSocketAddress isa  = new InetSocketAddress(addr, this.port);
                    
                    
                    this.socket = new Socket();
                    this.socket.connect(isa, 20000);

                    this.input  = this.socket.getInputStream();
                    this.output = this.socket.getOutputStream();
            }
        }
        catch(UnknownHostException e)
        {
                // An unknown host returns its own code without closing anything.
                return 0x11620;
        }
        catch(Exception e)
        {	
           // Any other connect failure closes the socket and clears the streams so that the next
           // connect2 opens a new socket.
           e.printStackTrace();
           close();
           this.socket = null;
           this.input  = null;
           this.output = null;
                return 0x115BC;
        }
	
	// A new session is built on every call, even when an existing socket is reused.
	this.handshake = new TlsClientSession();

	try
	{
	    // 서버에 CLIENT_HELLO 전송
	    byte hello[] = this.handshake.buildClientHello();
	    this.output.write(hello, 0, hello.length);
	    this.output.flush();

	    // 서버 핸드셰이크 수신
	    byte[] srvHello = SslRecordIo.readRecord(this.input);
	    this.handshake.parseServerHello(srvHello);

	    // 핸드셰이크 키 교환
	    byte[] keyExch = this.handshake.buildClientKeyExchange();
	    this.output.write(keyExch, 0, keyExch.length);
	    this.output.flush();

	    // 서버 FINISHED 수신
	    byte[] finished = SslRecordIo.readRecord(this.input);
	    this.handshake.verifyFinished(finished);
            // After the Finished record is checked, the server's CA certificate is verified; any
            // exception in this block returns the handshake failure code below.
            handshake.getServerCertificate().caCertificate.verify();
            
            return 0;

	}
	catch(Exception e)
	{
        }
        return 0x119A4;
    }

    /**
    *	세션 키로 암호화한 데이터를 서버에 전송한다.
    *	@param data 전송할 데이터
    *	@return 성공 시 0, 실패 시 에러 코드
    */

    public final int send(byte[] data)
    {
        // Encryption failure, a write timeout and any other write failure each return a different
        // code.
        try
        {
            // 세션 키로 암호화
            data = this.handshake.encryptRecord(data);
        }
        catch(Exception e)
        {
            return 0x11A08;
        }	

        try
        {
            // The timeout is applied again on each send, so a setTimeout value takes effect on the
            // next call.
            this.socket.setSoTimeout(this.timeout);
            this.output.write(data, 0, data.length);
            this.output.flush();
        }
        catch(InterruptedIOException e)
        {
           
            return 0x1174C;
        }
        catch(Exception e)
        {
            return 0x116E8;
        }	

        return 0;
    }


    public final void setTimeout(int timeout)
    {
       this.timeout  = timeout;
    }
    /**
    *	서버와의 연결을 종료한다.
    */
    public final void close()
    {
        // Each stream and the socket are closed separately so that one failure does not skip the
        // rest; the fields are left set.
        try
        {
            if(this.output != null)
                    this.output.close();
        }
        catch(Exception ignored)
        {

        }

        try
        {
            if(this.input != null)
                    this.input.close();
        }
        catch(Exception ignored)
        {

        }

        try
        {
            if(this.socket != null)
                    this.socket.close();
        }
        catch(Exception ignored)
        {

        }
    }

    // 응답 바이트 스트링을 읽고 복호화한 데이터를 반환한다.
    public final byte[] receive()
    {
        byte[] raw   = null;
        // Preset to the read-failure code, which any read exception other than a timeout leaves in
        // place. A timeout replaces it, and only a successful decrypt clears it to 0.
        lastError = 0x11AD0;
        
        try
        {
            this.socket.setSoTimeout(timeout);
            raw = SslRecordIo.readRecord(this.input);
        }
        catch(InterruptedIOException e)
        {
           lastError = 0x1174C;
            return null;
        }    
        catch(Exception ignored)
        {
            return null;
        }

        try
        {
            byte[] ret = this.handshake.decryptRecord(raw);
            lastError = 0;
            return ret;
        }
        catch(Exception e)
        {
            this.lastError = 0x11A6C;
        }

        return null;
    }

    /**
     * Returns the session's read key, or null if there is no session or the call throws.
     */
    public final byte[] getHandshakeData()
    {
        try
        {
            byte[] key = this.handshake.getReadKey();
            return key;			
        }
        catch(Exception e)
        {

        }

        return null;
    }

    public final int getLastError()
    {
        return this.lastError;
    }
    
}
