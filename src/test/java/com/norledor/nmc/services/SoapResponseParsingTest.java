/*
 * Checks that TransactionUploadService.parseSoapResponse returns null for answers it cannot turn
 * into a response: an empty return element, a receipt without a status, and text that is not XML
 * at all. envelope wraps the given text in the return element of a SOAP envelope's
 * SavePaidReceiptResponse, so callers pass the receipt already escaped with &lt; and &gt;.
 */
package com.norledor.nmc.services;

import static org.junit.Assert.*;

import com.norledor.nmc.entities.SoapResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The paid-receipt answer as TransactionUploadService reads it: the envelope first, then the
 * receipt document that its return element carries as escaped text.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapResponseParsingTest {

    static String envelope(String returnText) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns1:SavePaidReceiptResponse xmlns:ns1=\"urn:receipts\"><return>" + returnText
                + "</return></ns1:SavePaidReceiptResponse></soap:Body></soap:Envelope>";
    }

    @Test
    public void anEmptyReturnOrAReceiptWithoutStatusGivesNoResponse() {
        assertNull(new TransactionUploadService().parseSoapResponse(envelope("")));
        assertNull(new TransactionUploadService().parseSoapResponse(envelope("&lt;Receipt&gt;&lt;ReceiptNo&gt;R-1&lt;/ReceiptNo&gt;&lt;/Receipt&gt;")));
        assertNull(new TransactionUploadService().parseSoapResponse("not xml"));
    }
}
