/*
 * Part of the stand-in server: stands in for the city's tax offices and its records office, as the
 * app's tax, certificate and bill-payment screens call them: the property-tax and water-tax
 * lookups by index number (homedues.revenue.example and meterdues.revenue.example
 * /vpc/index/index_no/{index}/version_no/{version}), the birth and death certificate lookups
 * (records.civicportal.example/public/index/{birth|death}certificate/certificateno/{number}
 * /certificatedate/{epoch seconds}), the tax offices' SOAP receipt service
 * (/paidreceipt/soap on propertytax.example, watertax.example and their .citytax.example
 * twins: SaveTempReceipt registers a payment about to be made, SavePaidReceipt issues the receipt
 * of one the gateway has taken) and the merchant bills that the payment SDK fetches from the URLs
 * the app hands it (notify.example/citrus_pay_notifyurl/bill_property.php and bill_water.php).
 * Seed data: data/property-tax.json and data/water-tax.json (the records by index number, with the
 * fields the app reads), data/certificates.json (by registration number and registration date).
 */
package standin;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static standin.GatewayApi.decimal;
import static standin.GatewayApi.fields;
import static standin.GatewayApi.money;
import static standin.StandInServer.map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * The tax offices' handlers. Payments are kept in the server's table "tax.payments" by transaction
 * id (IndexNo, Amount, PaidBy, TaxType, and once receipted ReceiptNo and TransactionDate); a
 * receipt is issued only for a registered payment that the gateway stand-in has settled (its table
 * "gateway.charges"), and it lowers what the index still owes.
 */
public class TaxApi {

    static final String PROPERTY = "PROPERTYTAX", WATER = "WATERTAX";
    /** The fields of a record that say what is owed, lowered by each receipted payment. */
    static final Map<String, String[]> OWED = new LinkedHashMap<String, String[]>();

    static {
        OWED.put(PROPERTY, new String[] {"total_bal", "net_oust", "befordue", "afterduedate"});
        OWED.put(WATER, new String[] {"total_bal"});
    }

    final Map<String, Map<String, Map<String, String>>> dues = new LinkedHashMap<String, Map<String, Map<String, String>>>();
    final Map<String, List<Map<String, String>>> certificates;
    final Map<String, Map<String, String>> payments, charges;
    final AtomicInteger receipts = new AtomicInteger(5000);

    TaxApi(StandInServer server) throws Exception {
        dues.put(PROPERTY, byIndex(CivicApi.<List<Map<String, String>>>readJson("property-tax.json")));
        dues.put(WATER, byIndex(CivicApi.<List<Map<String, String>>>readJson("water-tax.json")));
        certificates = CivicApi.readJson("certificates.json");
        payments = server.table("tax.payments");
        charges = server.table("gateway.charges");
    }

    static Map<String, Map<String, String>> byIndex(List<Map<String, String>> records) {
        Map<String, Map<String, String>> byIndex = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> record : records) {
            byIndex.put(record.get("index_no"), record);
        }
        return byIndex;
    }

    /** Adds the tax offices' and records office's handlers to the server, reading their data files. */
    public static void register(StandInServer server) throws Exception {
        final TaxApi taxes = new TaxApi(server);
        server.route("homedues.revenue.example/vpc/index/index_no", request -> taxes.lookUp(PROPERTY, request));
        server.route("meterdues.revenue.example/vpc/index/index_no", request -> taxes.lookUp(WATER, request));
        for (String kind : new String[] {"birth", "death"}) {
            server.route("records.civicportal.example/public/index/" + kind + "certificate/certificateno",
                    request -> taxes.certificate(kind, request));
        }
        for (String host : new String[] {"propertytax.example", "propertytax.citytax.example", "watertax.example", "watertax.citytax.example"}) {
            server.route(host + "/paidreceipt/soap", taxes::receipt);
        }
        server.route("notify.example/citrus_pay_notifyurl/bill_property.php", request -> taxes.bill(PROPERTY, request));
        server.route("notify.example/citrus_pay_notifyurl/bill_water.php", request -> taxes.bill(WATER, request));
    }

    /** GET .../index_no/{index}/version_no/{version}: the record of that index as one line of JSON. */
    synchronized Reply lookUp(String taxType, Request request) {
        Map<String, String> record = dues.get(taxType).get(segment(request.path, "index_no"));
        return record == null ? Reply.notFound(taxType + " index " + segment(request.path, "index_no")) : Reply.json(record);
    }

    /**
     * GET .../certificateno/{number}/certificatedate/{seconds}: the certificate with that
     * registration number whose registration date starts at that instant in some time zone (the
     * app sends the local midnight of the day the user picked).
     */
    Reply certificate(String kind, Request request) {
        String number = segment(request.path, "certificateno");
        for (Map<String, String> certificate : certificates.get(kind)) {
            if (certificate.get("REGISTRATION_NO_ENGLISH").equalsIgnoreCase(number)
                    && startsDay(segment(request.path, "certificatedate"), certificate.get("REGISTRATION_DATE_ENGLISH"))) {
                return Reply.json(certificate);
            }
        }
        return Reply.notFound(kind + " certificate " + number);
    }

    /** Whether the epoch seconds are the start of the day (dd/MM/yyyy) in a time zone from UTC-12 to UTC+14. */
    static boolean startsDay(String seconds, String day) {
        try {
            long offset = LocalDate.parse(day, DateTimeFormatter.ofPattern("dd/MM/yyyy")).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
                    - Long.parseLong(seconds);
            return offset >= -12 * 3600 && offset <= 14 * 3600 && offset % 900 == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The path segment after the named one, or "". */
    static String segment(String path, String name) {
        String[] parts = path.split("/");
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equals(name)) {
                return parts[i + 1];
            }
        }
        return "";
    }

    /**
     * POST a SOAP SaveTempReceipt or SavePaidReceipt call (IndexNo, Amount, PaidBy, TransactionId,
     * TransactionDate, TaxType); answers a receipt document (Status, ReceiptNo, OwnerName, IndexNo,
     * Message) as the escaped text of the response's return element. The host names the office.
     */
    synchronized Reply receipt(Request request) throws Exception {
        String taxType = request.host.startsWith("propertytax") ? PROPERTY : WATER;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList elements = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.body)).getElementsByTagName("*");
        Element call = null;
        for (int i = 0; i < elements.getLength() && call == null; i++) {
            String name = local(elements.item(i));
            call = name.equals("SaveTempReceipt") || name.equals("SavePaidReceipt") ? (Element) elements.item(i) : null;
        }
        if (call == null) {
            Reply fault = Reply.bytes("text/xml; charset=utf-8", "<Fault>No SaveTempReceipt or SavePaidReceipt call</Fault>".getBytes("UTF-8"));
            fault.status = 500;
            return fault;
        }
        Map<String, String> sent = new LinkedHashMap<String, String>();
        for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                sent.put(local(child), child.getTextContent().trim());
            }
        }
        String id = value(sent, "TransactionId"), index = value(sent, "IndexNo");
        Map<String, String> due = dues.get(taxType).get(index);
        Map<String, String> payment = payments.get(id);
        String refusal, status;
        if (local(call).equals("SaveTempReceipt")) {
            refusal = !taxType.equals(value(sent, "TaxType")) ? "This office takes " + taxType + " payments only"
                    : due == null ? "No " + taxType + " record for index " + index
                    : id.isEmpty() || payment != null ? "The transaction id '" + id + "' is missing or already used"
                    : decimal(value(sent, "Amount")).signum() <= 0 ? "The amount is not above 0" : null;
            if (refusal == null) {
                payment = fields("IndexNo", index, "Amount", money(decimal(value(sent, "Amount"))), "PaidBy", value(sent, "PaidBy"), "TaxType", taxType);
                payments.put(id, payment);
            }
            status = "accept";
        } else {
            Map<String, String> charge = charges.get(id);
            refusal = payment == null || !payment.get("TaxType").equals(taxType) || !payment.get("IndexNo").equals(index)
                    ? "No " + taxType + " payment " + id + " was registered for index " + index
                    : charge == null ? "The gateway has not taken the payment " + id
                    : decimal(charge.get("amount")).compareTo(decimal(payment.get("Amount"))) != 0
                    ? "The gateway took " + charge.get("amount") + ", not " + payment.get("Amount") : null;
            if (refusal == null && payment.get("ReceiptNo") == null) {
                payment.put("ReceiptNo", (taxType.equals(PROPERTY) ? "PT-" : "WT-") + receipts.incrementAndGet());
                payment.put("TransactionDate", value(sent, "TransactionDate"));
                for (String owed : OWED.get(taxType)) {
                    due.put(owed, money(decimal(due.get(owed)).subtract(decimal(payment.get("Amount")))));
                }
            }
            status = "successful";
        }
        String receipt = "<Receipt><Status>" + (refusal == null ? status : "reject") + "</Status><ReceiptNo>"
                + escape(refusal == null && payment.get("ReceiptNo") != null ? payment.get("ReceiptNo") : "") + "</ReceiptNo><OwnerName>"
                + escape(due == null ? "" : due.get("ownername")) + "</OwnerName><IndexNo>" + escape(index) + "</IndexNo><Message>"
                + escape(refusal == null ? "" : refusal) + "</Message></Receipt>";
        String response = local(call) + "Response";
        return Reply.bytes("text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + response + "><return>" + escape(receipt) + "</return></"
                + response + "></soap:Body></soap:Envelope>").getBytes("UTF-8"));
    }

    /**
     * GET bill_property.php or bill_water.php ?IndexNo=&TransactionId= (and the SDK's amount and
     * currency): the bill of the payment registered under that id, for the amount registered.
     */
    synchronized Reply bill(String taxType, Request request) {
        String id = request.field("TransactionId");
        Map<String, String> payment = payments.get(id);
        if (payment == null || !payment.get("TaxType").equals(taxType) || !payment.get("IndexNo").equals(request.field("IndexNo"))) {
            return GatewayApi.error(404, "No " + taxType + " payment " + id + " was registered for index " + request.field("IndexNo"));
        }
        return Reply.json(map("merchantTxnId", id, "amount", map("value", payment.get("Amount"), "currency", "INR")));
    }

    static String local(Node node) {
        return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
    }

    static String value(Map<String, String> fields, String name) {
        return fields.containsKey(name) ? fields.get(name) : "";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
