/*
 * Part of the stand-in server: stands in for the payment gateway that the payment SDK
 * (com.belretia.sdk) calls at gateway.paymentsdk.example, a billing and sign-in service. It lists
 * each merchant's net-banking banks, charges bills, keeps wallets, saved payment options, cash-out
 * accounts and auto-load subscriptions, and signs in the accounts of its data. Every payment
 * (charge, transfer, cash-out) is answered as not paid unless a test's own call of
 * payCharges(true) lets payments through; no setting, request or app class can.
 * Seed data: data/gateway.properties, gateway-banks.csv, gateway-accounts.csv, gateway-bins.csv.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.StandInServer.map;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * The gateway's handlers and what they keep, in the server's tables: "gateway.accounts" (by
 * uuid, seeded from the data), "gateway.tokens" (access tokens: uuid and scope), "gateway.devices"
 * (magic-login device tokens by uuid/deviceId), "gateway.outbox" (the one-time codes last sent to
 * a mobile number or e-mail address), "gateway.options" (saved payment options by token),
 * "gateway.subscriptions", "gateway.loads" (wallet loads awaiting their bill's payment) and
 * "gateway.charges" (paid bills by merchant transaction id).
 */
public class GatewayApi {

    /** The gateway's host. */
    public static final String HOST = "gateway.paymentsdk.example";
    /** System property holding the pay switch, shared by every class loader of the JVM. */
    static final String PAY = "standin.gateway.payCharges";
    static final AtomicInteger ids = new AtomicInteger(1000);
    static final SecureRandom random = new SecureRandom();

    final Properties settings = new Properties();
    final Map<String, List<Map<String, Object>>> banks = new LinkedHashMap<String, List<Map<String, Object>>>();
    final List<String[]> bins;
    final Map<String, Map<String, String>> accounts, tokens, devices, outbox, options, subscriptions, loads, charges;

    GatewayApi(StandInServer server) throws IOException {
        try (InputStream in = new FileInputStream(new File(StandInServer.DATA, "gateway.properties"))) {
            settings.load(in);
        }
        for (String[] bank : rows("gateway-banks.csv")) {
            banks.computeIfAbsent(bank[0], vanity -> new ArrayList<Map<String, Object>>())
                    .add(map("bankName", bank[2], "issuerCode", bank[1]));
        }
        bins = rows("gateway-bins.csv");
        accounts = server.table("gateway.accounts");
        String[] names = {"uuid", "email", "mobile", "mobileVerified", "password", "firstName", "lastName", "balance", "mvcCampaign", "mvcBalance"};
        for (String[] row : rows("gateway-accounts.csv")) {
            Map<String, String> account = new HashMap<String, String>();
            for (int i = 0; i < names.length; i++) {
                account.put(names[i], row[i]);
            }
            accounts.put(row[0], account);
        }
        tokens = server.table("gateway.tokens");
        devices = server.table("gateway.devices");
        outbox = server.table("gateway.outbox");
        options = server.table("gateway.options");
        subscriptions = server.table("gateway.subscriptions");
        loads = server.table("gateway.loads");
        charges = server.table("gateway.charges");
    }

    /**
     * Lets payments go through (true) or answers them as not paid (false, the default). Only tests
     * call this. The switch is kept as a Boolean object among the System properties, so that the
     * server that runs (possibly started under another class loader) sees it, and a -D option,
     * which can only give a String, cannot set it.
     */
    public static void payCharges(boolean pay) {
        System.getProperties().put(PAY, Boolean.valueOf(pay));
    }

    static boolean paying() {
        return Boolean.TRUE.equals(System.getProperties().get(PAY));
    }

    /**
     * The one-time code the running gateway last sent (as a text message or e-mail) to the mobile
     * number or e-mail address and that is still unused, or null: what the user would read.
     */
    public static String sentCode(String to) {
        try {
            Map<String, String> sent = StandInServer.start().table("gateway.outbox").get(to);
            return sent == null ? null : sent.get("code");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the gateway's handlers to the server, reading its data files. A newly started gateway
     * answers payments as not paid.
     */
    public static void register(StandInServer server) throws Exception {
        payCharges(false);
        final GatewayApi gateway = new GatewayApi(server);
        Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
        routes.put("/pg/payment-options", gateway::paymentOptions);
        routes.put("/pg/charge", gateway::charge);
        routes.put("/pg/wallet-charge", gateway::walletCharge);
        routes.put("/pg/bin-info", gateway::binInfo);
        routes.put("/pg/cards", gateway::savedOptions);
        routes.put("/pg/payment-options/saved", gateway::savedOptions);
        routes.put("/pg/payment-options/default", gateway::savedOptions);
        routes.put("/prepaid/balance", gateway::balance);
        routes.put("/prepaid/bill", gateway::loadBill);
        routes.put("/prepaid/send-money", gateway::sendMoney);
        routes.put("/prepaid/cashout", gateway::cashout);
        routes.put("/prepaid/cashout-info", gateway::cashoutInfo);
        routes.put("/prepaid/subscriptions", gateway::subscriptions);
        routes.put("/login/find-user", gateway::findUser);
        routes.put("/login/sign-in", gateway::signIn);
        routes.put("/login/magic", gateway::magicLogin);
        routes.put("/login/send-otp", gateway::sendOtp);
        routes.put("/login/verify-mobile", gateway::verifyMobile);
        routes.put("/login/update-mobile", gateway::updateMobile);
        for (final Map.Entry<String, Handler> route : routes.entrySet()) {
            server.route(HOST + route.getKey(), request -> {
                synchronized (gateway) {
                    return route.getValue().handle(request);
                }
            });
        }
    }

    // ---- payments ----

    /** GET ?vanity=: {"netBanking":[{"bankName","issuerCode"}, ...]}. */
    Reply paymentOptions(Request request) {
        return banks.containsKey(request.field("vanity")) ? Reply.json(map("netBanking", banks.get(request.field("vanity"))))
                : error(404, "Unknown merchant: " + request.field("vanity"));
    }

    /** POST {"vanity","bill","paymentToken":{"paymentMode":{...}}}: {"TxStatus","TxMsg","TxId"[,"txnDateTime"]}. */
    Reply charge(Request request) {
        JsonObject charge = json(request);
        String vanity = text(charge, "vanity");
        JsonObject bill = object(charge, "bill");
        JsonObject amount = object(bill, "amount");
        String txnId = billId(bill);
        String refusal = billRefusal(vanity, txnId, text(amount, "value"));
        if (refusal == null) {
            refusal = refusal(object(object(charge, "paymentToken"), "paymentMode"), banks.get(vanity));
        }
        if (refusal != null || !paying()) {
            return Reply.json(map("TxStatus", "FAIL", "TxMsg", refusal != null ? refusal : unpaid(), "TxId", txnId));
        }
        String time = settle(txnId, vanity, text(amount, "value"), text(amount, "currency"));
        return Reply.json(map("TxStatus", "SUCCESS", "TxMsg", "Transaction Successful", "TxId", txnId, "txnDateTime", time));
    }

    /**
     * A bill split between a card or bank, wallet cash (PREPAID_CARD) and an MVC campaign, for
     * the signed-in account. POST {"vanity","bill","paymentOptions":[{"paymentMode","amount",
     * "currency","paymentToken"|"campaignCode"}]}: {"txnStatus","txnMsg":{...},"paymentDetailsLst"}.
     */
    Reply walletCharge(Request request) {
        Map<String, String> account = account(request, true);
        if (account == null) {
            return unauthorized();
        }
        JsonObject charge = json(request);
        String vanity = text(charge, "vanity");
        JsonObject bill = object(charge, "bill");
        String txnId = billId(bill);
        String amount = text(object(bill, "amount"), "value");
        String currency = text(object(bill, "amount"), "currency");
        String refusal = billRefusal(vanity, txnId, amount);
        BigDecimal total = BigDecimal.ZERO, cash = BigDecimal.ZERO, mvc = BigDecimal.ZERO;
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        for (JsonElement element : array(charge, "paymentOptions")) {
            JsonObject part = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String mode = text(part, "paymentMode");
            BigDecimal value = decimal(text(part, "amount"));
            total = total.add(value);
            if (mode.equals("PREPAID_CARD") || mode.equals("MVC")) {
                details.add(map("paymentMode", mode, "amount", money(value), "currency", text(part, "currency")));
            }
            if (mode.equals("PREPAID_CARD")) {
                cash = cash.add(value);
            } else if (mode.equals("MVC")) {
                mvc = mvc.add(value);
                if (refusal == null && !text(part, "campaignCode").equals(account.get("mvcCampaign"))) {
                    refusal = "No MVC campaign " + text(part, "campaignCode") + " for this account";
                }
            } else if (refusal == null) {
                refusal = refusal(object(object(part, "paymentToken"), "paymentMode"), banks.get(vanity));
            }
        }
        if (refusal == null && total.compareTo(decimal(amount)) != 0) {
            refusal = "The payment options add up to " + money(total) + ", not to the bill's " + amount;
        } else if (refusal == null && cash.compareTo(decimal(account.get("balance"))) > 0) {
            refusal = "The wallet's balance is too low";
        } else if (refusal == null && mvc.compareTo(decimal(account.get("mvcBalance"))) > 0) {
            refusal = "The MVC campaign's balance is too low";
        }
        boolean paid = refusal == null && paying();
        if (paid) {
            account.put("balance", money(decimal(account.get("balance")).subtract(cash)));
            account.put("mvcBalance", money(decimal(account.get("mvcBalance")).subtract(mvc)));
            settle(txnId, vanity, amount, currency);
        }
        return Reply.json(map("txnStatus", paid ? "SUCCESS" : "FAIL", "txnMsg", map("description", paid ? "Transaction Successful"
                        : refusal != null ? refusal : unpaid(), "merchantTransactionId", txnId, "amount", amount, "currency", currency,
                "pgTxnId", paid ? id("PG") : ""), "paymentDetailsLst", paid ? details : new ArrayList<Object>()));
    }

    /** Why the bill can't be charged, or null when it can. */
    String billRefusal(String vanity, String txnId, String amount) {
        return !banks.containsKey(vanity) ? "Unknown merchant: " + vanity
                : txnId.isEmpty() ? "The bill has no merchant transaction id"
                : decimal(amount).signum() <= 0 ? "The bill's amount is not above 0"
                : charges.containsKey(txnId) ? "The bill " + txnId + " is already paid" : null;
    }

    /** The merchant's transaction id of a bill (a wallet-load bill names it merchantTransactionId). */
    static String billId(JsonObject bill) {
        return !text(bill, "merchantTxnId").isEmpty() ? text(bill, "merchantTxnId") : text(bill, "merchantTransactionId");
    }

    /** Why the payment mode can't be charged, or null when it can: a listed bank, or a whole card. */
    static String refusal(JsonObject mode, List<Map<String, Object>> banks) {
        if ("netbanking".equals(text(mode, "type"))) {
            for (Map<String, Object> bank : banks) {
                if (bank.get("issuerCode").equals(text(mode, "code"))) {
                    return null;
                }
            }
            return "Net banking is not offered for the bank " + text(mode, "code");
        }
        if ("credit".equals(text(mode, "type")) || "debit".equals(text(mode, "type"))) {
            // A card is accepted when its number, expiry and CVV are merely present: no check
            // digit, expiry date or issuer is consulted, where a real card payment is authorised
            // by the card's issuer.
            return text(mode, "number").isEmpty() || text(mode, "expiry").isEmpty() || text(mode, "cvv").isEmpty()
                    ? "The card's number, expiry and CVV are needed" : null;
        }
        return "Unknown payment mode: " + text(mode, "type");
    }

    /** Keeps a paid bill and credits a wallet load it paid for; returns the time of payment. */
    String settle(String txnId, String vanity, String amount, String currency) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        charges.put(txnId, fields("vanity", vanity, "amount", amount, "currency", currency, "txnDateTime", time));
        Map<String, String> load = loads.remove(txnId);
        if (load != null) {
            Map<String, String> account = accounts.get(load.get("uuid"));
            account.put("balance", money(decimal(account.get("balance")).add(decimal(load.get("amount")))));
        }
        return time;
    }

    // ---- saved payment options ----

    /**
     * POST pg/cards, pg/payment-options/saved or pg/payment-options/default with
     * {"paymentOptions":[option]}: saves the options (a card by its number, a bank by its code)
     * for the signed-in account, the last path also as its default; DELETE
     * pg/payment-options/saved/{token} deletes one.
     */
    Reply savedOptions(Request request) {
        Map<String, String> account = account(request, true);
        if (account == null) {
            return unauthorized();
        }
        if (request.method.equals("DELETE")) {
            String token = lastSegment(request);
            Map<String, String> option = options.get(token);
            if (option == null || !option.get("uuid").equals(account.get("uuid"))) {
                return error(404, "No saved payment option " + token);
            }
            options.remove(token);
            return Reply.text("Deleted " + token);
        }
        String token = null;
        for (JsonElement element : array(json(request), "paymentOptions")) {
            JsonObject option = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String key = !text(option, "number").isEmpty() ? text(option, "number").replaceAll("\\D", "") : text(option, "code");
            if (key.isEmpty()) {
                return error(400, "A card needs its number, a bank its code");
            }
            String saved = null;
            for (Map.Entry<String, Map<String, String>> entry : options.entrySet()) {
                if (entry.getValue().get("uuid").equals(account.get("uuid")) && entry.getValue().get("key").equals(key)) {
                    saved = entry.getKey();
                }
            }
            saved = saved != null ? saved : id("TOK");
            options.put(saved, fields("uuid", account.get("uuid"), "key", key, "type", text(option, "type"),
                    "name", text(option, "name"), "expiryDate", text(option, "expiryDate")));
            token = token != null ? token : saved;
        }
        if (token == null) {
            return error(400, "No payment option to save");
        }
        if (request.path.endsWith("/default")) {
            account.put("defaultOption", token);
            return Reply.json(map("message", "Default payment option set", "token", token));
        }
        return request.path.endsWith("/cards") ? Reply.json(map("token", token, "message", "Card saved"))
                : Reply.json(map("message", "Payment option saved", "status", "SUCCESSFUL"));
    }

    /** GET pg/bin-info/{token}: the card range of a saved card, {"cardScheme","cardType","issuingBank","country"}. */
    Reply binInfo(Request request) {
        Map<String, String> card = options.get(lastSegment(request));
        String[] found = null;
        for (String[] bin : bins) {
            if (card != null && card.get("key").startsWith(bin[0]) && (found == null || bin[0].length() > found[0].length())) {
                found = bin;
            }
        }
        return card == null ? error(404, "No saved card " + lastSegment(request)) : found == null ? error(404, "Unknown card range")
                : Reply.json(map("cardScheme", found[1], "cardType", found[2], "issuingBank", found[3], "country", found[4]));
    }

    // ---- wallet ----

    /** GET: {"value","currency"} of the signed-in account's wallet. */
    Reply balance(Request request) {
        Map<String, String> account = account(request, true);
        return account == null ? unauthorized() : Reply.json(map("value", account.get("balance"), "currency", "INR"));
    }

    /** POST amount, currency, redirect: the bill of a wallet load, credited once the bill is paid. */
    Reply loadBill(Request request) {
        Map<String, String> account = account(request, true);
        if (account == null) {
            return unauthorized();
        }
        BigDecimal amount = decimal(request.field("amount"));
        if (amount.signum() <= 0) {
            return error(400, "The amount to load must be above 0");
        }
        String txnId = id("LOAD");
        loads.put(txnId, fields("uuid", account.get("uuid"), "amount", money(amount)));
        return Reply.json(map("merchantTransactionId", txnId, "amount", map("value", money(amount), "currency", "INR"),
                "returnUrl", request.field("redirect")));
    }

    /** POST amount, currency, message, to: moves money to the wallet of a verified mobile number. */
    Reply sendMoney(Request request) {
        Map<String, String> account = account(request, true);
        if (account == null) {
            return unauthorized();
        }
        BigDecimal amount = decimal(request.field("amount"));
        Map<String, String> receiver = byMobile(request.field("to"));
        String refusal = amount.signum() <= 0 ? "The amount must be above 0"
                : receiver == null ? "No wallet has the mobile number " + request.field("to")
                : receiver == account ? "A wallet can't send money to itself" : payment(account, amount);
        if (refusal != null) {
            return Reply.json(map("status", "FAILED", "message", refusal));
        }
        receiver.put("balance", money(decimal(receiver.get("balance")).add(amount)));
        return Reply.json(map("status", "SUCCESSFUL", "message", "Sent " + money(amount) + " to " + request.field("to"), "transactionId", id("SEND")));
    }

    /** POST amount, currency, owner, account, ifsc: moves money from the wallet to a bank account. */
    Reply cashout(Request request) {
        Map<String, String> account = account(request, true);
        if (account == null) {
            return unauthorized();
        }
        BigDecimal amount = decimal(request.field("amount"));
        String refusal = amount.signum() <= 0 ? "The amount must be above 0"
                : CivicApi.missing(request, "owner", "account", "ifsc") != null ? "The bank account's owner, number and IFSC are needed"
                : payment(account, amount);
        return Reply.json(refusal != null ? map("status", "FAILED", "message", refusal) : map("status", "SUCCESSFUL",
                "message", "Cashed out " + money(amount) + " to account " + request.field("account"), "transactionId", id("CASHOUT")));
    }

    /** Takes the amount from the wallet when payments go through; else why it was not taken. */
    String payment(Map<String, String> account, BigDecimal amount) {
        if (amount.compareTo(decimal(account.get("balance"))) > 0) {
            return "The wallet's balance is too low";
        }
        if (!paying()) {
            return unpaid();
        }
        account.put("balance", money(decimal(account.get("balance")).subtract(amount)));
        return null;
    }

    /** GET: the saved cash-out account; POST (JSON): saves it. */
    Reply cashoutInfo(Request request) {
        Map<String, String> account = account(request, true);
        if (account == null) {
            return unauthorized();
        }
        if (request.method.equals("POST")) {
            JsonObject info = json(request);
            if (text(info, "accountNo").isEmpty() || text(info, "ifscCode").isEmpty()) {
                return error(400, "The cash-out account needs its number and IFSC");
            }
            account.put("cashoutInfo", info.toString());
            return Reply.json(map("message", "Cash-out account saved"));
        }
        String info = account.get("cashoutInfo");
        return info == null ? error(404, "No cash-out account saved")
                : Reply.bytes("application/json; charset=utf-8", info.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Auto-load subscriptions of the signed-in account: POST subscriptions (create; one is active
     * at a time), subscriptions/update, subscriptions/deactivate; GET subscriptions/active (a list).
     */
    Reply subscriptions(Request request) {
        Map<String, String> account = account(request, true);
        if (account == null) {
            return unauthorized();
        }
        String uuid = account.get("uuid");
        List<Map<String, Object>> active = new ArrayList<Map<String, Object>>();
        for (Map<String, String> subscription : subscriptions.values()) {
            if (subscription.get("uuid").equals(uuid) && subscription.get("status").equals("Active")) {
                active.add(view(subscription));
            }
        }
        if (request.path.endsWith("/active")) {
            return Reply.json(active);
        }
        boolean create = request.path.endsWith("/subscriptions");
        Map<String, String> subscription = create ? null : subscriptions.get(request.field("subscriptionId"));
        if (!create && (subscription == null || !subscription.get("uuid").equals(uuid))) {
            return error(404, "No subscription " + request.field("subscriptionId"));
        }
        if (request.path.endsWith("/deactivate")) {
            subscription.put("status", "Inactive");
            return Reply.json(view(subscription));
        }
        if (!(decimal(request.field("thresholdAmount")).signum() > 0 && decimal(request.field("loadAmount")).signum() > 0)) {
            return error(400, "The threshold and load amounts must be above 0");
        }
        if (create) {
            Map<String, String> card = options.get(request.field("token"));
            if (request.field("type").equals("pgCardToken") ? card == null || !card.get("uuid").equals(uuid)
                    : CivicApi.missing(request, "pan", "expiry", "holder") != null) {
                return error(400, "The subscription needs a saved card of the account, or a card's number, expiry and holder");
            }
            for (Map<String, String> old : subscriptions.values()) {
                if (old.get("uuid").equals(uuid)) {
                    old.put("status", "Inactive");
                }
            }
            subscription = fields("subscriptionId", id("SUB"), "uuid", uuid, "status", "Active", "authRefId", "");
            subscriptions.put(subscription.get("subscriptionId"), subscription);
        } else if (!subscription.get("status").equals("Active")) {
            return error(400, "The subscription " + subscription.get("subscriptionId") + " is not active");
        }
        subscription.put("thresholdAmount", money(decimal(request.field("thresholdAmount"))));
        subscription.put("loadAmount", money(decimal(request.field("loadAmount"))));
        if (!request.field("authRefId").isEmpty()) {
            subscription.put("authRefId", request.field("authRefId"));
        }
        return Reply.json(view(subscription));
    }

    static Map<String, Object> view(Map<String, String> subscription) {
        return map("subscriptionId", subscription.get("subscriptionId"), "status", subscription.get("status"),
                "thresholdAmount", subscription.get("thresholdAmount"), "loadAmount", subscription.get("loadAmount"),
                "authRefId", subscription.get("authRefId"));
    }

    // ---- sign-in ----

    /**
     * POST mobile, email, accessType: finds the account by e-mail or verified mobile and gives a
     * limited token. A LIMITED look-up is signed in with it (R-225-03); a FULL one says how the user
     * signs in: mobile OTP (R-225-01, sent now), mobile OTP or password (R-225-02, sent now), or
     * e-mail OTP or password for an unverified mobile (R-225-14).
     */
    Reply findUser(Request request) {
        Map<String, String> account = byEmail(request.field("email"));
        account = account != null ? account : byMobile(request.field("mobile"));
        if (!client(request)) {
            return signInError("invalid_client", "Unknown client id or secret");
        }
        if (account == null) {
            return signInError("invalid_user", "No account has this mobile number or e-mail address");
        }
        boolean verified = account.get("mobileVerified").equals("true");
        String code = !request.field("accessType").equals("FULL") ? "R-225-03" : !verified ? "R-225-14"
                : account.get("password").isEmpty() ? "R-225-01" : "R-225-02";
        if (code.equals("R-225-01") || code.equals("R-225-02")) {
            send(account.get("mobile"));
        }
        return Reply.json(map("responseCode", code, "responseData", map("limitedAccessToken", token(account, "limited"),
                "profileData", map("uuid", account.get("uuid"), "email", account.get("email"), "mobile", account.get("mobile"),
                        "firstName", account.get("firstName"), "lastName", account.get("lastName"), "mobileVerified", verified,
                        "requestedMobile", request.field("mobile")))));
    }

    /** POST uuid, password, passwordType (PASSWORD, MOTP, EOTP), deviceId with the limited token: a full token. */
    Reply signIn(Request request) {
        Map<String, String> account = account(request, false);
        String secret = request.field("password");
        String type = request.field("passwordType");
        if (!client(request)) {
            return signInError("invalid_client", "Unknown client id or secret");
        }
        if (account == null || !account.get("uuid").equals(request.field("uuid"))) {
            return signInError("invalid_token", "Find the user again: the access token is not valid");
        }
        boolean right = type.equals("PASSWORD") ? !account.get("password").isEmpty() && account.get("password").equals(secret)
                : type.equals("MOTP") ? account.get("mobileVerified").equals("true") && used(account.get("mobile"), secret)
                : type.equals("EOTP") && used(account.get("email"), secret);
        if (!right) {
            return signInError("invalid_grant", type.equals("PASSWORD") ? "Wrong password" : "Wrong or expired one-time password");
        }
        Map<String, Object> reply = map("fullAccessToken", token(account, "full"));
        if (!request.field("deviceId").isEmpty()) {
            String deviceToken = secret();
            devices.put(account.get("uuid") + "/" + request.field("deviceId"), fields("token", deviceToken));
            reply.put("deviceToken", deviceToken);
        }
        return Reply.json(reply);
    }

    /** POST uuid, deviceId, deviceToken: a full token for a device that signed in before. */
    Reply magicLogin(Request request) {
        Map<String, String> device = devices.get(request.field("uuid") + "/" + request.field("deviceId"));
        if (!client(request)) {
            return signInError("invalid_client", "Unknown client id or secret");
        }
        if (device == null || !device.get("token").equals(request.field("deviceToken"))) {
            return signInError("invalid_grant", "This device has not signed in with this account");
        }
        return Reply.json(map("fullAccessToken", token(accounts.get(request.field("uuid")), "full")));
    }

    /** POST mobile, email or uuid: sends a one-time code to the account's mobile or e-mail. */
    Reply sendOtp(Request request) {
        Map<String, String> account = accounts.get(request.field("uuid"));
        String to = !request.field("mobile").isEmpty() ? request.field("mobile") : !request.field("email").isEmpty()
                ? request.field("email") : account == null ? "" : account.get("mobileVerified").equals("true")
                ? account.get("mobile") : account.get("email");
        if (!client(request)) {
            return signInError("invalid_client", "Unknown client id or secret");
        }
        if (byEmail(to) == null && byMobile(to) == null) {
            return signInError("invalid_user", "No account has this mobile number or e-mail address");
        }
        send(to);
        return Reply.json(map("statusCode", "R-212-99", "message", "A one-time password was sent to " + to));
    }

    /** POST mobile with the limited token: sends a verification code to the new mobile number (R-212-00). */
    Reply updateMobile(Request request) {
        Map<String, String> account = account(request, false);
        String mobile = request.field("mobile");
        if (account == null || !client(request)) {
            return signInError("invalid_token", "Sign in first: the access token is not valid");
        }
        if (!mobile.matches("[6-9]\\d{9}") || byMobile(mobile) != null && byMobile(mobile) != account) {
            return signInError("invalid_request", "The mobile number " + mobile + " can't be used");
        }
        account.put("newMobile", mobile);
        send(mobile);
        return Reply.json(map("statusCode", "R-212-00", "message", "A verification code was sent to " + mobile));
    }

    /** POST otp with the limited token: the code sent to the new mobile number verifies it. */
    Reply verifyMobile(Request request) {
        Map<String, String> account = account(request, false);
        if (account == null || !client(request)) {
            return signInError("invalid_token", "Sign in first: the access token is not valid");
        }
        String mobile = account.get("newMobile");
        if (mobile == null || !used(mobile, request.field("otp"))) {
            return signInError("invalid_grant", "Wrong or expired verification code");
        }
        account.put("mobile", mobile);
        account.put("mobileVerified", "true");
        account.remove("newMobile");
        return Reply.json(map("statusCode", "R-212-00", "message", "The mobile number " + mobile + " is verified"));
    }

    /** Whether the request carries a merchant's sign-in id and secret (data/gateway.properties). */
    boolean client(Request request) {
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("merchant.") && settings.getProperty(name).equals(request.field("client_id") + ":" + request.field("client_secret"))) {
                return true;
            }
        }
        return false;
    }

    /** The account of the request's "Authorization: Bearer <token>", or null; full asks for a full-scope token. */
    Map<String, String> account(Request request, boolean full) {
        String header = request.headers.getFirst("Authorization");
        Map<String, String> token = header == null ? null : tokens.get(header.replaceFirst("^\\S+\\s+", ""));
        return token == null || full && !token.get("scope").equals("full") ? null : accounts.get(token.get("uuid"));
    }

    /** A new access token of the account: {"access_token","token_type","expires_in"}. */
    Map<String, Object> token(Map<String, String> account, String scope) {
        String token = secret();
        tokens.put(token, fields("uuid", account.get("uuid"), "scope", scope));
        // expires_in says 3600 seconds, yet no code here ever removes an entry from
        // "gateway.tokens", so a token stays valid for as long as the server runs.
        return map("access_token", token, "token_type", "Bearer", "expires_in", 3600);
    }

    Map<String, String> byEmail(String email) {
        for (Map<String, String> account : accounts.values()) {
            if (!email.isEmpty() && account.get("email").equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose verified mobile number is the given one (+91 or 0 before it allowed). */
    Map<String, String> byMobile(String mobile) {
        String digits = mobile.replaceAll("\\D", "");
        for (Map<String, String> account : accounts.values()) {
            if (digits.length() >= 10 && account.get("mobileVerified").equals("true")
                    && account.get("mobile").equals(digits.substring(digits.length() - 10))) {
                return account;
            }
        }
        return null;
    }

    /** Sends a new six-digit one-time code to a mobile number or e-mail address (kept in the outbox). */
    void send(String to) {
        // No text message or e-mail leaves the server: the code only waits in the outbox, where a
        // test reads it through sentCode, and a second send to the same address replaces it.
        outbox.put(to, fields("code", String.format("%06d", random.nextInt(1000000))));
    }

    /** Whether the code is the one last sent to the address; a right code is used up. */
    boolean used(String to, String code) {
        Map<String, String> sent = outbox.get(to);
        return sent != null && sent.get("code").equals(code) && outbox.remove(to) != null;
    }

    static Reply signInError(String error, String description) {
        Reply reply = Reply.json(map("error", error, "error_description", description));
        reply.status = 400;
        return reply;
    }

    // ---- helpers ----

    String unpaid() {
        return settings.getProperty("unpaid.message");
    }

    static Reply unauthorized() {
        return error(401, "Sign in first: the access token is missing or has not the full scope");
    }

    static String id(String prefix) {
        return prefix + "-" + ids.incrementAndGet();
    }

    static String secret() {
        return new BigInteger(130, random).toString(32);
    }

    static String lastSegment(Request request) {
        return request.path.substring(request.path.lastIndexOf('/') + 1);
    }

    static Map<String, String> fields(String... namesAndValues) {
        Map<String, String> fields = new HashMap<String, String>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    /** The rows of a data file split at commas, without blank lines and # comments. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(StandInServer.DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    /** The request's JSON body; an empty object when it has none. */
    static JsonObject json(Request request) {
        JsonObject json = new Gson().fromJson(new String(request.body, StandardCharsets.UTF_8), JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    /** The named member object; an empty one when it is missing or not an object. */
    static JsonObject object(JsonObject json, String name) {
        JsonElement member = json.get(name);
        return member != null && member.isJsonObject() ? member.getAsJsonObject() : new JsonObject();
    }

    /** The named member array; an empty one when it is missing or not an array. */
    static JsonArray array(JsonObject json, String name) {
        JsonElement member = json.get(name);
        return member != null && member.isJsonArray() ? member.getAsJsonArray() : new JsonArray();
    }

    /** The named member as text; "" when it is missing or not a plain value. */
    static String text(JsonObject json, String name) {
        JsonElement member = json.get(name);
        return member != null && member.isJsonPrimitive() ? member.getAsString() : "";
    }

    /** The text as an amount; 0 when it is not a number. */
    static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The amount with two decimals, e.g. "450.00". */
    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** An answer with the HTTP status and {"message":message}, which the SDK reports as the error. */
    static Reply error(int status, String message) {
        Reply reply = Reply.json(map("message", message));
        reply.status = status;
        return reply;
    }
}
