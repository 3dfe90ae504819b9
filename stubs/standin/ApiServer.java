/*
 * Stand-in for the app's HTTP API server (a sign-in and payments service that can't be had here).
 * It listens on 127.0.0.1 only, reads the multipart forms that the app's controllers post, and
 * answers each endpoint from what it is sent and what it holds in memory, seeded from
 * accounts.json and info.json beside this file. It sends no SMS: it prints the text it would send.
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=standin.ApiServer -Dexec.args=PORT
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    private static final String PHONE = "^01\\d{8,9}$";

    private final HttpServer server;
    private final JsonArray accounts;
    private final JsonObject info;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> pendingRegistrations = new HashMap<>();
    private final File slipFolder;
    private final SecureRandom random = new SecureRandom();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        accounts = JsonParser.parseString(resource("accounts.json")).getAsJsonArray();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        info = JsonParser.parseString(resource("info.json").replace("{base}", base)).getAsJsonObject();
        slipFolder = Files.createTempDirectory("on9888-slips").toFile();
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        apiServer.start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + apiServer.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                InputStream image = ApiServer.class.getResourceAsStream("images/" + new File(path).getName());
                if (image == null) {
                    send(exchange, 404, "image/png", new byte[0]);
                } else {
                    try (InputStream in = image) {
                        send(exchange, 200, "image/png", in.readAllBytes());
                    }
                }
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if ("POST".equals(exchange.getRequestMethod())) {
                FileItemIterator iterator = parse(exchange);
                while (iterator.hasNext()) {
                    FileItemStream item = iterator.next();
                    try (InputStream in = item.openStream()) {
                        byte[] content = in.readAllBytes();
                        if (item.isFormField()) {
                            form.put(item.getFieldName(), new String(content, StandardCharsets.UTF_8));
                        } else {
                            form.put(item.getFieldName(), item.getName());
                            files.put(item.getFieldName(), content);
                        }
                    }
                }
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(path.substring(1), form, files.get("slip"));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static FileItemIterator parse(final HttpExchange exchange) throws FileUploadException, IOException {
        return new FileUpload().getItemIterator(new UploadContext() {
            @Override
            public long contentLength() {
                String length = exchange.getRequestHeaders().getFirst("Content-Length");
                return length == null ? -1 : Long.parseLong(length);
            }

            @Override
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            @Override
            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            @Override
            public int getContentLength() {
                return (int) contentLength();
            }

            @Override
            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> form, byte[] slip) throws Exception {
        switch (endpoint) {
            case "login":
                return login(form);
            case "token_validator":
                return status(tokens.containsKey(form.get("token")) ? "SUCCESS" : "ERROR");
            case "register":
                return register(form);
            case "forget_password":
                return forgetPassword(form);
            case "info":
                return info;
            case "my_game_accounts":
            case "transaction_log":
            case "withdraw":
            case "deposit":
            case "my_profile":
                JsonObject account = tokens.get(form.get("token"));
                if (account == null) {
                    return message("ERROR TOKEN INVALID", "Please log in again.");
                }
                if (endpoint.equals("my_game_accounts")) {
                    JsonObject result = status("SUCCESS");
                    result.add("message", account.getAsJsonObject("games"));
                    return result;
                }
                if (endpoint.equals("transaction_log")) {
                    return transactionLog(account, form);
                }
                if (endpoint.equals("withdraw")) {
                    return withdraw(account, form);
                }
                if (endpoint.equals("deposit")) {
                    return deposit(account, form, slip);
                }
                return myProfile(account, form);
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> form) {
        JsonObject account = find("account", form.get("login"));
        if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
            return status("ERROR ACCOUNT INVALID");
        }
        if (account.get("banned").getAsBoolean()) {
            return status("ERROR ACCOUNT BANNED");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject result = status("SUCCESS");
        result.addProperty("token", token);
        result.addProperty("account", account.get("account").getAsString());
        result.addProperty("password", account.get("password").getAsString());
        return result;
    }

    private JsonObject register(Map<String, String> form) {
        String phoneNumber = form.getOrDefault("phoneNumber", "");
        if (!phoneNumber.matches(PHONE)) {
            return status("ERROR");
        }
        if (find("phoneNumber", phoneNumber) != null) {
            return status("ERROR NUMBER REGISTERED");
        }
        if (pendingRegistrations.containsKey(phoneNumber)) {
            return status("ERROR NUMBER PENDING ACTIVATION");
        }
        pendingRegistrations.put(phoneNumber, form.get("server"));
        System.out.println("SMS to " + phoneNumber + ": your " + form.get("server")
                + " activation code is " + (100000 + random.nextInt(900000)));
        return status("SUCCESS");
    }

    private JsonObject forgetPassword(Map<String, String> form) {
        JsonObject account = find("phoneNumber", form.get("phoneNumber"));
        if (account == null) {
            return message("ERROR", "This phone number is not registered.");
        }
        String password = String.valueOf(100000 + random.nextInt(900000));
        account.addProperty("password", password);
        System.out.println("SMS to " + form.get("phoneNumber") + ": your new password is " + password);
        return status("SUCCESS");
    }

    private JsonObject transactionLog(JsonObject account, Map<String, String> form) {
        String type = form.get("type");
        if (!"withdraw".equals(type) && !"deposit".equals(type)) {
            return status("ERROR TRANSACTION TYPE");
        }
        JsonArray value = new JsonArray();
        for (JsonElement element : account.getAsJsonArray("transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            if (transaction.get("type").getAsString().equals(type)
                    && transaction.get("game").getAsString().equals(form.get("game"))) {
                value.add(transaction);
            }
        }
        if (value.size() == 0) {
            return status("ERROR NO TRANSACTION");
        }
        JsonObject result = status("SUCCESS");
        result.add("value", value);
        return result;
    }

    private JsonObject withdraw(JsonObject account, Map<String, String> form) {
        for (JsonElement element : account.getAsJsonArray("transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            if (transaction.get("type").getAsString().equals("withdraw")
                    && transaction.get("game").getAsString().equals(form.get("game"))
                    && transaction.get("Status").getAsString().equals("P")) {
                return status("ERROR PENDING WITHDRAW");
            }
        }
        JsonObject transaction = transaction("withdraw", form);
        transaction.addProperty("GameBank", form.get("userBank"));
        transaction.addProperty("GameAccountName", form.get("userBankName"));
        transaction.addProperty("GameAccountNo", form.get("userBankNo"));
        account.getAsJsonArray("transactions").add(transaction);
        return status("SUCCESS");
    }

    private JsonObject deposit(JsonObject account, Map<String, String> form, byte[] slip) throws Exception {
        if (slip == null) {
            return status("ERROR");
        }
        String slipName = new File(form.get("slip")).getName();
        File file = new File(slipFolder, System.currentTimeMillis() + "-" + slipName);
        Files.write(file.toPath(), slip);
        JsonObject transaction = transaction("deposit", form);
        transaction.addProperty("bankAcc", form.get("bankAcc"));
        transaction.addProperty("bankTime", form.get("bankTime"));
        transaction.addProperty("depositType", form.get("type"));
        transaction.addProperty("slipName", slipName);
        transaction.addProperty("slipFile", file.getPath());
        account.getAsJsonArray("transactions").add(transaction);
        return status("SUCCESS");
    }

    private JsonObject myProfile(JsonObject account, Map<String, String> form) {
        String mode = form.getOrDefault("mode", "");
        if (mode.equals("1")) {
            JsonObject profile = new JsonObject();
            profile.add("account", account.get("account"));
            profile.add("phoneNumber", account.get("phoneNumber"));
            JsonObject result = status("SUCCESS");
            result.add("message", profile);
            return result;
        }
        if (mode.equals("2")) {
            if (!account.get("password").getAsString().equals(form.get("oldPassword"))) {
                return message("ERROR", "The old password is wrong.");
            }
            account.addProperty("password", form.get("newPassword"));
            return status("SUCCESS");
        }
        if (mode.equals("3")) {
            String phoneNumber = form.getOrDefault("phoneNumber", "");
            if (!phoneNumber.matches(PHONE)) {
                return message("ERROR", "Invalid phone number format.");
            }
            JsonObject holder = find("phoneNumber", phoneNumber);
            if (holder != null && holder != account) {
                return message("ERROR", "This phone number belongs to another account.");
            }
            account.addProperty("phoneNumber", phoneNumber);
            return status("SUCCESS");
        }
        return message("ERROR", "Unknown mode.");
    }

    private static JsonObject transaction(String type, Map<String, String> form) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("type", type);
        transaction.addProperty("game", form.get("game"));
        transaction.addProperty("InsertDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        transaction.addProperty("Credit", form.get("credit"));
        transaction.addProperty("Remark", "");
        transaction.addProperty("Status", "P");
        return transaction;
    }

    private JsonObject find(String field, String value) {
        for (JsonElement element : accounts) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject status(String status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        return result;
    }

    private static JsonObject message(String status, String message) {
        JsonObject result = status(status);
        result.addProperty("message", message);
        return result;
    }
}
