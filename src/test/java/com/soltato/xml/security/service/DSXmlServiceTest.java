/*
 * Signs a minimal tax invoice XML with a fixture certificate and its password-encrypted key, then
 * verifies the result with a separate DSXmlService that holds only the signed text. Changing the
 * Amount value after signing must make verify throw.
 */
package com.soltato.xml.security.service;

import static org.junit.Assert.*;

import com.soltato.PkiFixture;

import org.junit.Test;

public class DSXmlServiceTest {
    private static final String DOC = "<TaxInvoice xmlns=\"urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0\">"
            + "<ExchangedDocument><ID>1</ID></ExchangedDocument><TaxInvoiceDocument><IssueID>2013</IssueID></TaxInvoiceDocument>"
            + "<TaxInvoiceTradeSettlement><Amount>1000</Amount></TaxInvoiceTradeSettlement></TaxInvoice>";

    @Test
    public void signsATaxInvoiceAndVerifiesIt() throws Exception {
        PkiFixture f = new PkiFixture("C=KR,O=yessign,OU=personal,CN=user(test)0001", 30);
        DSXmlService signer = new DSXmlService();
        signer.setXmlDoc(DOC);
        signer.setCertificate(f.cert);
        // The key is supplied encrypted, so the matching password has to be set before sign.
        signer.setPrivateKey(f.encryptedKey("pw1234!"));
        signer.setPassword("pw1234!");
        String signed = signer.sign();
        assertTrue(signed.contains("SignatureValue"));
        DSXmlService verifier = new DSXmlService();
        verifier.setXmlDoc(signed);
        // verify returns a non-null result for the unchanged signed document.
        assertNotNull(verifier.verify());
        verifier.setXmlDoc(signed.replace("<Amount>1000</Amount>", "<Amount>9000</Amount>"));
        try {
            verifier.verify();
            fail();
        } catch (Exception expected) {
        }
    }
}
