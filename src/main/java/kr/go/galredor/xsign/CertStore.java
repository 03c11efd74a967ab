/*
 * Wraps a MagicXSign engine so the app can list the device's certificates, sign with one, sign XML
 * documents with one, or delete one, each chosen by its position in the last listed set.
 * loadCertificates loads the GPKI media and then the NPKI media from storagePath. It keeps the
 * certs that pass the expiry check and the subject filter and stores them in certList. signData,
 * signDocuments and deleteCertificate index into that list, reload the matching media and pass the
 * stored slot back to the engine. Each method that loads media unloads it in a finally block. The
 * constructor initialises the engine with the master key before any of this.
 */
package kr.go.galredor.xsign;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.soltato.magicxsign.MagicXSign;
import com.soltato.magicxsign.MagicXSign_Exception;
import com.soltato.xml.security.service.DSXmlService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import logging.AppLogger;
import kr.go.galredor.android.MainActivity;
import config.AppConfig;

public class CertStore {

	/**
	 * Kept from the constructor and passed to the engine's Init.
	 */
	public Context context;

	/**
	 * One listed certificate: attribute strings read from the engine, storageType set to "GPKI" or
	 * "NPKI" by loadCertificates, and slot holding the cert's position within that media's list.
	 */
	public class CertInfo {
		 
        public String issuerName    = null;
        public String commonName    = null;
        public String subjectName   = null;
        public String expiryDate    = null;
        public String storageType   = null;
		public int slot=0;
    }
	
	/**
	 * Semicolon-separated subject names. When non-empty, only certs whose subject equals one entry
	 * exactly are listed; for example "A;B" gives the entries A and B.
	 */
	public String filter = MainActivity.defaultFilter;
										    
	public MagicXSign magicXSign=null;
	/**
	 * The field initializer stores the same list object as MainActivity.defaultXmlDocs, so entries
	 * added there are the ones signXmlDocs signs.
	 */
	public ArrayList<String> xmlDocs = MainActivity.defaultXmlDocs;

	/**
	 * Null until loadCertificates returns, so signData, signDocuments and deleteCertificate must
	 * not run before it.
	 */
	public ArrayList<CertInfo> certList;
	 
    /**
     * Directory passed to every MEDIA_Load call.
     */
    public String storagePath="";
 
	
	public CertStore(Context con,int masterKey) {

		AppLogger.log("Environment.getExternalStorageDirectory().getPath() : " + Environment.getExternalStorageDirectory().getPath());

		// From Android 11 the app-specific external files directory is used; older versions use
		// the fixed /sdcard path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// Android 11 and above
			storagePath = con.getExternalFilesDir(null).getPath();
		} else {
			// Android 10 and below
			storagePath = "/sdcard";
		}
		
		
		context = con;
		
        magicXSign = new MagicXSign();
        // An Init failure is only logged, so construction still completes.
        try {
			magicXSign.Init(context,masterKey);
		} catch (MagicXSign_Exception e) {
			AppLogger.log("MagicXSign Init error : " + e.getMessage());
		}
		 
	}

	public final ArrayList<CertInfo> loadCertificates(int slot) throws MagicXSign_Exception {
		
		try {
			
			// This local list shadows the field. The field is replaced only after both media are
			// read, so a MagicXSign_Exception from MEDIA_Load leaves the previous list in place.
			ArrayList <CertInfo> certList = new ArrayList <CertInfo>();
	        byte[] encodedCert=null;
	        int mediaType=2,storageType=3;
	         
            CertInfo cert = null;
	        
	        mediaType = 2; // GPKI
	        storageType = 3;
	        
            // The GPKI load uses the caller's slot; a failure here leaves the outer try and is
            // rethrown after the finally block unloads.
            magicXSign.MEDIA_Load(mediaType, storageType, slot, 3, storagePath);
        	int certCount = magicXSign.MEDIA_GetCertCount();
        	String[] filterArray=null;
        	// filterArray stays null when the filter is empty; both loops read it only behind the
        	// same non-empty check.
        	if(filter!=null && !"".equals(filter))
				filterArray = filter.split(";");
            // Any exception inside the per-cert try, including the deliberate throws below, only
            // logs and drops that cert, so the loop goes on with the next one.
            for(int i=0;i<certCount;i++) {
            	try {
					encodedCert   = magicXSign.MEDIA_ReadCert(i, slot, null);
					cert          = new CertInfo();
					cert.subjectName = magicXSign.CERT_GetAttribute(encodedCert, 14, true);
					magicXSign.CERT_GetAttribute(null, 12, false);
					cert.issuerName = magicXSign.CERT_GetAttribute(null, 6, false);
					cert.expiryDate = magicXSign.CERT_GetAttribute(null, 5, false);
					magicXSign.CERT_GetAttribute(null, 4, false);

					// A positive compareExpiry result throws into the catch below, which drops
					// this cert.
					if(AppConfig.compareExpiry(cert.expiryDate) > 0) {

						throw new Exception();
					}

					cert.commonName = magicXSign.CERT_GetAttribute(null, 3, false);

					// These two results are not kept. If either call throws, the catch drops the
					// cert, so only certs whose cert and key read succeed at position i are
					// listed.
					magicXSign.MEDIA_ReadCert(i, 1, null);
					magicXSign.MEDIA_ReadPriKey(i, 1);
					// slot records the loop position i, not the slot argument; the other methods
					// pass it back as the position.
					cert.slot 		  = i;
					cert.storageType = "GPKI";

					// The cert is added once per matching filter entry, so a name repeated in the
					// filter lists the cert twice.
					if(filter!=null && !"".equals(filter)){
						for(int j=0;j<filterArray.length;j++){
							if(filterArray[j].equals(cert.subjectName)) {
								certList.add(cert);
							}
						}
					} else certList.add(cert);
				} catch(Exception e) {
					AppLogger.log("GPKI LOAD ERROR");
				}
            }
            
            // The GPKI media must be unloaded before the NPKI media is loaded into the same
            // engine; the NPKI media is unloaded by the finally block.
            magicXSign.MEDIA_UnLoad();

            mediaType = 1; // NPKI
            storageType = 3;
            	
    		magicXSign.MEDIA_Load(mediaType, storageType, slot, 3, storagePath);
        	certCount = magicXSign.MEDIA_GetCertCount();
        	
            for(int i=0;i<certCount;i++) {
            	try {
					encodedCert   = magicXSign.MEDIA_ReadCert(i, slot, null);
					cert		  = new CertInfo();
					cert.subjectName = magicXSign.CERT_GetAttribute(encodedCert, 14, true);
					magicXSign.CERT_GetAttribute(null, 12, false);
					cert.issuerName = magicXSign.CERT_GetAttribute(null, 6, false);
					cert.expiryDate = magicXSign.CERT_GetAttribute(null, 5, false);
					magicXSign.CERT_GetAttribute(null, 4, false);

					SimpleDateFormat myFormatterFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					Date inputDate = null;
					try {
						// A parse failure leaves inputDate null. setTime then throws, and the
						// outer catch drops the cert.
						inputDate = myFormatterFrom.parse(cert.expiryDate);
					} catch(ParseException e) {

					}

					// NPKI expiry is shifted by 12 hours
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(inputDate);
					// Adds 12 hours to the parsed expiry, so 23:59:59 becomes 11:59:59 on the next
					// day; this shifted value is what gets checked and stored.
					calendar.add(Calendar.HOUR, 12);
					Date result = calendar.getTime();

					SimpleDateFormat myFormatterTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					String resultDate = null;
					try {
						resultDate = myFormatterTo.format(result);
					}
					catch(Exception e) {

					}
					cert.expiryDate = resultDate;

					// Unlike the GPKI loop, the expiry check here uses the shifted string.
					if(AppConfig.compareExpiry(resultDate) > 0) {

						throw new Exception();
					}

					cert.commonName 		 = magicXSign.CERT_GetAttribute(null, 3, false);

					magicXSign.MEDIA_ReadCert(i, 1, null);
					magicXSign.MEDIA_ReadPriKey(i, 1);
					cert.slot 		  = i;
					cert.storageType = "NPKI";
					if(filter!=null && !"".equals(filter)){
						for(int j=0;j<filterArray.length;j++){
							if(filterArray[j].equals(cert.subjectName)) {
								certList.add(cert);
							}
						}
					} else certList.add(cert);
				} catch(Exception e) {
					AppLogger.log("NPKI LOAD ERROR");
				}
            }
            // Reached only when both media loaded; index arguments in the other methods refer to
            // this list.
            this.certList = certList;
            
            return this.certList;
            
		}  catch (MagicXSign_Exception e) {
			e.printStackTrace();
			throw e;
		}  finally {
			// Also runs after the return. Unload errors are ignored, so they never replace the
			// returned list or the rethrown exception.
			try {
				magicXSign.MEDIA_UnLoad();
			}
			catch(Exception e) {}
		}
	}

    /**
     * Signs data with the listed cert at index and checks the result by verifying the signature
     * and comparing the recovered content with data. Returns the signature bytes.
     */
    public byte[] signData(int index, String data, String password) throws  MagicXSign_Exception {

    	byte[] signature = null;
        try {
            // An empty certList fails with code 2504.
            if (certList.size() <= 0) throw new MagicXSign_Exception("인증서 존재하지 않음",2504);
            
            // An index outside certList throws IndexOutOfBoundsException, which this method does
            // not catch.
            CertInfo selectedCert = certList.get(index);
            String storageType = selectedCert.storageType.toUpperCase();
            
            if(selectedCert.commonName==null) throw new MagicXSign_Exception("인증서 정보가 없음",2504);
            if(storageType==null || storageType.equals("")) throw new MagicXSign_Exception("인증서 정보가 없음",2504);
            
            // slot is the cert's position from loadCertificates. It is passed to CMS_SignData
            // after the media of the same storage type is reloaded with slot 1.
            int slot = certList.get(index).slot;
            if(storageType.equals("NPKI"))
            	magicXSign.MEDIA_Load(1, 3, 1, 3, storagePath);
            else if(storageType.equals("GPKI"))
            	magicXSign.MEDIA_Load(2, 3, 1, 3, storagePath);
            else
                throw new MagicXSign_Exception("올바른 인증서가 아닙니다.");
            
            int certCount = magicXSign.MEDIA_GetCertCount();
            
            if (certCount <= 0)
                throw new MagicXSign_Exception("인증서 존재하지 않음",2504);

            // The password and data are encoded with the platform default charset, and the
            // verified bytes are decoded the same way for the comparison below.
            signature = magicXSign.CMS_SignData(0, slot, password.getBytes(), data.getBytes());
            byte[] verifyData = magicXSign.CMS_VerifyData(0, signature);
            
            // Content recovered from verification that differs from data is reported as code 5009.
            if (data.compareTo(new String(verifyData)) != 0)
                throw new MagicXSign_Exception("서명검증 실패",5009);
        } catch (MagicXSign_Exception e) {
            System.out.println("MagicXSign_Exception : " + e.getMessage());
            Log.v("CHECK", "MagicXSign_Exception : " + e.getMessage());
            throw e;
        } finally {
            // An unload failure thrown here replaces any exception already leaving the try block.
            try {
                magicXSign.MEDIA_UnLoad();
            } catch (MagicXSign_Exception e) {
                throw e;
            }
        }
        return signature;
    }
    
    /**
     * Reads the listed cert and private key at index and stores a VID_GetRandom result in
     * XSignCertListActivity.lastSignature. Only when MainActivity.signMode is 2 does it sign every
     * xmlDocs entry; otherwise it returns an empty list.
     */
    public ArrayList<String> signDocuments(int index, String password) throws MagicXSign_Exception {
    	
		ArrayList<String> results = new ArrayList<String>();
        try {
            byte[] certArr  = null;
            byte[] privateKeyArr = null;
            CertInfo selectedCert = certList.get(index);
            String storageType = selectedCert.storageType.toUpperCase();
            
            if(selectedCert.commonName==null) throw new MagicXSign_Exception("인증서 정보가 없음",2504);
            if(storageType==null || storageType.equals("")) throw new MagicXSign_Exception("인증서 정보가 없음",2504);
            
            int slot = certList.get(index).slot;
            
            if(storageType.equals("NPKI"))
            	magicXSign.MEDIA_Load(1, 3, 1, 3, storagePath);
            else if(storageType.equals("GPKI"))
            	magicXSign.MEDIA_Load(2, 3, 1, 3, storagePath);
            else
                throw new MagicXSign_Exception("올바른 인증서가 아닙니다.");
            
            int certCount = this.magicXSign.MEDIA_GetCertCount();
            
            if (certCount <= 0)
                throw new MagicXSign_Exception("인증서 존재하지 않음",2504);

        	// The cert and key are read at the stored position with slot 1, the same arguments
        	// loadCertificates used when it listed them.
        	certArr  = this.magicXSign.MEDIA_ReadCert(slot, 1, null);
            privateKeyArr = this.magicXSign.MEDIA_ReadPriKey(slot, 1);
            // Writes a static field of XSignCertListActivity, even when no XML is signed
            // afterwards.
            XSignCertListActivity.lastSignature = this.magicXSign.VID_GetRandom(privateKeyArr,password);
            // XML 문서 서명
            if(MainActivity.signMode == 2){
                results = signXmlDocs(certArr, privateKeyArr, password);
            }
            
        } catch (MagicXSign_Exception e) {
            throw e;
        } finally {
            try {
                this.magicXSign.MEDIA_UnLoad();
            } catch (MagicXSign_Exception e) {
                throw e;
            }
            
        }
        return results;
    }
    
    /**
     * Each document gets a fresh DSXmlService, and results keep xmlDocs order. The first exception
     * stops the loop and is thrown, so no partial list comes back.
     */
    public final ArrayList<String>  signXmlDocs(byte[] certArr, byte[] privateKeyArr, String password) throws MagicXSign_Exception {
		ArrayList<String> results = new ArrayList<String>();
    	try{
	    	// An empty xmlDocs returns an empty list without creating any service.
	    	for (int i=0; i < xmlDocs.size(); i++) {
	    		DSXmlService xmlService = new DSXmlService();
	    		// XML 문서 입력
	    		xmlService.setXmlDoc(this.xmlDocs.get(i));
	    		xmlService.setCertificate(certArr);
	        	xmlService.setPrivateKey(privateKeyArr);
	        	xmlService.setPassword(password);
	            // 서명 수행
	            String signedXml = xmlService.sign();
	            // The signed text is copied through a StringBuffer into a new String; a null
	            // result would be stored as the text "null".
	            StringBuffer sb = new StringBuffer();
	            sb.append(signedXml);
				results.add(new String(sb));
	    	}
    	} catch(Exception e){
    		// Any exception, checked or runtime, becomes a single MagicXSign_Exception with code
    		// 5009, and the original is not attached.
    		throw new MagicXSign_Exception("XML 문서 서명 실패", 5009);
    	}
    	return results;
    }

	// 인증서 삭제 기능 (MagicXSign)
	public boolean deleteCertificate(int index) throws MagicXSign_Exception {
		// Returns the engine's delete result. certList is not changed, so it still holds the
		// deleted entry until loadCertificates runs again.
		boolean result = false;
		try {					
            CertInfo selectedCert = certList.get(index);
            String storageType = selectedCert.storageType.toUpperCase();
            
            if(selectedCert.commonName==null) throw new MagicXSign_Exception("인증서 정보가 없음",2504);
            if(storageType==null || storageType.equals("")) throw new MagicXSign_Exception("인증서 정보가 없음",2504);
            
            int slot = certList.get(index).slot;
            
            if(storageType.equals("NPKI"))
            	magicXSign.MEDIA_Load(1, 3, 1, 3, storagePath);
            else if(storageType.equals("GPKI"))
            	magicXSign.MEDIA_Load(2, 3, 1, 3, storagePath);
            else
                throw new MagicXSign_Exception("올바른 인증서가 아닙니다.");
            
            int certCount = this.magicXSign.MEDIA_GetCertCount();
            
            if (certCount <= 0)
                throw new MagicXSign_Exception("인증서 존재하지 않음",2504);
            
            // The stored position picks the cert to delete in the reloaded media, and MEDIA_ReLoad
            // runs before the finally block unloads.
            result = magicXSign.MEDIA_DeleteCertificate(slot);
			magicXSign.MEDIA_ReLoad();
		} catch (MagicXSign_Exception e) {
			throw e;
		} finally {
			try {
				magicXSign.MEDIA_UnLoad();
				// The count is logged after unloading. Any error here is swallowed, so it cannot
				// replace the result or an exception already being thrown.
				Log.e("XSign", "[DeleteCertificate] Xsign.MEDIA_GetCertCount(): " + magicXSign.MEDIA_GetCertCount());
			} catch (Exception e2) {}
		}
		return result;
	}

	/**
	 * Delegates to the engine; the catch only rethrows.
	 */
	public String base64Encode(byte[] data) throws MagicXSign_Exception {
		try{
			return magicXSign.BASE64_Encode(data);
		} catch (MagicXSign_Exception e) {
			throw e;
		}
	}
	
}
