/*
 * The replacement backend's state and rules (see Server.java): users, loans, investments, debts for sale,
 * custody logs, trading records, bank cards, experience gold, auto-bid settings and messages, kept in
 * memory and seeded from seed.json. Every answer is computed from that state.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle is the only way requests reach this state: it flattens the request JSON into string
 * parameters, checks any token against the user named by userId, answers the endpoints that work
 * without login, and requires a user for all the others. Every public method is synchronized, so
 * the shared maps and lists change under one request at a time. Money moves in two steps: a
 * record…ThirdLog call or buyDebt creates a Log and returns its id as thirdId, and only
 * overwriteRemark, given a remark carrying code 88, changes balances, loans and debts and appends
 * a Record. No repayment plan is stored; figures, repayList and repayMentUser rebuild it from
 * schedule against the current clock on each call.
 */
public class Backend {
    /**
     * Milliseconds in one day, used for day-unit loan terms, the experience-gold expiry and the
     * one-day isDeal window.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * Eleven digits, the first 1 and the second one of 3, 4, 5, 7 or 8; register and sendPhoneCode
     * reject anything else.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[34578]\\d{9}$");
    /**
     * Pairs of name and type code sent as typeList by recordUser; codes 1 to 4 are the types
     * record() writes, and 99 selects all of them.
     */
    private static final String[] TYPE_LIST = {"全部:99", "充值:1", "投资:2", "提现:3", "债权转让:4"};

    /**
     * thirdStatus goes from "0" to "1" when an open log is paid and to "2" when an auth log is
     * paid; only "2" may invest. token is the session value that handle compares; auto is filled
     * lazily by autoSettings and autoSince orders the auto-bid queue.
     */
    static class User {
        String userId, mobile, password, token, thirdAccount = "", thirdStatus = "0", memberType = "1", recommendName = "";
        int score, creditScore;
        double useableMoney, freezeMoney, expGold;
        long expGoldDate;
        Map<String, String> auto;
        long autoSince;
    }

    /**
     * seed keeps the loan's raw seed entry for the fields served verbatim. loanStatus "9" is open
     * to investment and "2" is counting down, and overwriteRemark or rookieInvest set "3" once
     * lastMoney reaches zero. loanTimeLimitUnit "1" means months and any other value days;
     * expectedDate and castTimeLimit hold absolute epoch milliseconds.
     */
    static class Loan {
        JSONObject seed;
        String loanId, title, loanType, loanStatus, castPassword, repayment, loanTimeLimitUnit, owner;
        double loanMoney, lastMoney, yearRate, extendRate, interest, addMaxRate, minMoney, maxMoney;
        int loanTimeLimit;
        long expectedDate, castTimeLimit;
        boolean rookie, reward;
    }

    /**
     * Created only when an invest log is paid, with source left at "2"; its date starts the
     * repayment schedule.
     */
    static class Invest {
        String id, userId, loanId, source = "2";
        double money;
        long date;
    }

    /**
     * status "1" is for sale, "2" sold (buyer and buyDate set) and "3" withdrawn. buyer starts
     * empty rather than null, so the equals checks in myLoanRights need no null test.
     */
    static class Debt {
        String id, loanId, owner, status, buyer = "";
        double money, rightsMoney, remainMoney, expectIncome, extendRate;
        int remainTimeLimit, overDays;
        String loanTimeLimitUnit;
        long closeDate, repayDate, buyDate;
    }

    /**
     * kind is one of open, auth, recharge, draw, invest or debt; refId names the loan, debt or
     * card involved. done blocks a second paid remark from applying the same money twice.
     */
    static class Log {
        String id, kind, userId, refId, remark = "";
        double money, fee;
        boolean done;
    }

    /**
     * One trading-history row; useableMoney is the user's balance just after the change, rounded
     * to cents.
     */
    static class Record {
        String userId, type, typeName;
        double money, useableMoney;
        long createDate;
    }

    static class Card {
        String id, userId, bankName, bankNo, bank, address;
    }

    /**
     * status stays "0" until applyExpGold sets "3"; expStatus reports both "3" and "4" as "3", and
     * figures counts earnings only under "4".
     */
    static class ExpUse {
        String userId, loanId, title, status = "0";
        double expMoney, earnings;
        long investDate, dueDate;
    }

    /**
     * A null userId makes the message a broadcast seen by every user; readBy holds the ids of
     * users who read it, so one broadcast keeps a separate read state per reader.
     */
    static class Message {
        String msgId, userId, title, content;
        long date;
        Set<String> readBy = new HashSet<String>();
    }

    private final File seedFile;
    private final Random random = new Random();
    /**
     * Time of the last reset; seeded dates are offsets added to it, so seeded loans and debts
     * count down from startup.
     */
    private long start;
    /**
     * One counter shared by users, messages, logs, investments, cards and answer ids, so every id
     * is unique across all kinds; reset sets 1000, making the first id "1001".
     */
    private int nextId;
    private double newUserExpGold;
    private int newUserExpGoldDays;
    /**
     * Insertion-ordered maps and lists: index picks its loans by this order, and the list
     * endpoints walk the lists backwards to give newest first.
     */
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Loan> loans = new LinkedHashMap<String, Loan>();
    final List<Invest> invests = new ArrayList<Invest>();
    final Map<String, Debt> debts = new LinkedHashMap<String, Debt>();
    final Map<String, Log> logs = new LinkedHashMap<String, Log>();
    final List<Record> records = new ArrayList<Record>();
    final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    final List<ExpUse> expUses = new ArrayList<ExpUse>();
    final List<Message> messages = new ArrayList<Message>();
    private JSONArray banners;

    /**
     * The seed is loaded at once, so a missing or malformed file fails construction with
     * IOException.
     */
    public Backend(File seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** Drops all state and loads the seed again, times relative to now. */
    public synchronized void reset() throws IOException {
        // Everything is cleared before the seed is read; if reading then fails, the backend is
        // left with whatever part was loaded.
        users.clear(); loans.clear(); invests.clear(); debts.clear(); logs.clear();
        records.clear(); cards.clear(); expUses.clear(); messages.clear();
        // Taken before the seed is parsed, so every seeded offset is measured from the same
        // instant.
        start = System.currentTimeMillis();
        nextId = 1000;
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
            newUserExpGold = seed.getDouble("newUserExpGold");
            newUserExpGoldDays = seed.getInt("newUserExpGoldDays");
            JSONArray array = seed.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Seeded users take ids in seed order and get no experience gold; only register
                // grants it.
                User user = newUser(o.getString("mobile"), o.getString("password"), "");
                user.thirdAccount = o.getString("thirdAccount");
                user.thirdStatus = o.getString("thirdStatus");
                user.useableMoney = o.getDouble("useableMoney");
                user.memberType = o.getString("memberType");
                user.score = o.getInt("score");
                user.creditScore = o.getInt("creditScore");
            }
            array = seed.getJSONArray("loans");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Loan loan = new Loan();
                loan.seed = o;
                loan.loanId = o.getString("loanId");
                loan.title = o.getString("title");
                loan.loanType = o.getString("loanType");
                loan.loanStatus = o.getString("loanStatus");
                loan.castPassword = o.getString("castPassword");
                loan.repayment = o.getString("repayment");
                loan.loanTimeLimitUnit = o.getString("loanTimeLimitUnit");
                // owner must be the mobile of a user seeded above; otherwise userByMobile gives
                // null and reading userId throws NullPointerException, which the JSONException
                // catch below does not handle.
                loan.owner = userByMobile(o.getString("owner")).userId;
                loan.loanMoney = o.getDouble("loanMoney");
                loan.lastMoney = o.getDouble("lastMoney");
                loan.yearRate = o.getDouble("yearRate");
                loan.extendRate = o.getDouble("extendRate");
                loan.interest = o.getDouble("interest");
                loan.addMaxRate = o.getDouble("addMaxRate");
                loan.minMoney = o.getDouble("minMoney");
                loan.maxMoney = o.getDouble("maxMoney");
                loan.loanTimeLimit = o.getInt("loanTimeLimit");
                // Offsets are milliseconds from start, so 3600000 in the seed means one hour after
                // the reset.
                loan.expectedDate = start + o.getLong("expectedDate");
                loan.castTimeLimit = start + o.getLong("castTimeLimit");
                // optBoolean makes a missing flag false.
                loan.rookie = o.optBoolean("rookie");
                loan.reward = o.optBoolean("reward");
                loans.put(loan.loanId, loan);
            }
            // Loaded after the loans, yet loanId is not checked here; debtJson later needs that
            // loan to exist.
            array = seed.getJSONArray("debts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Debt debt = new Debt();
                debt.id = o.getString("id");
                debt.loanId = o.getString("loanId");
                debt.owner = userByMobile(o.getString("owner")).userId;
                debt.money = o.getDouble("money");
                debt.rightsMoney = o.getDouble("rightsMoney");
                debt.remainMoney = o.getDouble("remainMoney");
                debt.expectIncome = o.getDouble("expectIncome");
                debt.extendRate = o.getDouble("extendRate");
                debt.remainTimeLimit = o.getInt("remainTimeLimit");
                debt.loanTimeLimitUnit = o.getString("loanTimeLimitUnit");
                debt.status = o.getString("status");
                debt.closeDate = start + o.getLong("closeDate");
                debt.overDays = o.getInt("overDays");
                debt.repayDate = start + o.getLong("repayDate");
                debts.put(debt.id, debt);
            }
            banners = seed.getJSONArray("banners");
            array = seed.getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Seeded messages are all broadcasts, with a null userId.
                addMessage(null, o.getString("title"), o.getString("content"), start + o.getLong("date"));
            }
        } catch (JSONException e) {
            // Malformed or missing seed keys surface as IOException naming the file.
            throw new IOException("bad seed " + seedFile + ": " + e.getMessage(), e);
        }
    }

    private String id() {
        // Pre-increment: the id handed out is one above the stored counter.
        return String.valueOf(++nextId);
    }

    private User newUser(String mobile, String password, String recommendName) {
        User user = new User();
        user.userId = id();
        user.mobile = mobile;
        user.password = password;
        // A random token made once per user; login returns the same token, and nothing shown
        // changes it.
        user.token = UUID.randomUUID().toString();
        user.recommendName = recommendName;
        users.put(user.userId, user);
        return user;
    }

    private void addMessage(String userId, String title, String content, long date) {
        Message message = new Message();
        message.msgId = id();
        message.userId = userId;
        message.title = title;
        message.content = content;
        message.date = date;
        messages.add(message);
    }

    User userByMobile(String mobile) {
        // Linear scan returning the first user with that mobile, or null; register keeps mobiles
        // unique.
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject ok(Object data) {
        // Every answer is an envelope of code, msg and data; code 0 means success.
        return answer(0, "成功", data);
    }

    static JSONObject ok(String msg, Object data) {
        return answer(0, msg, data);
    }

    static JSONObject fail(int code, String msg) {
        // Failures carry an empty string as data; handle uses code 1 for business errors and 404
        // for an unknown endpoint.
        return answer(code, msg, "");
    }

    private static JSONObject answer(int code, String msg, Object data) {
        try {
            // A null data also becomes "", so the data key is always present.
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? "" : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String money(double value) {
        // Going through Double.toString rounds the decimal the double prints as: 2.675 gives
        // "2.68", where new BigDecimal(2.675) would expand the binary value and give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static double round(double value) {
        // Same rounding kept as a double, so stored balances stay at cents; 0.1 + 0.2 rounds to
        // 0.3.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String num(double value) {
        // Drops trailing zeros without exponent form: 12.50 gives "12.5" and 100.0 gives "100".
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    private static double parse(String text) {
        // Null, blank or non-numeric text gives NaN, so callers test with !(x > 0) or !(x >= min),
        // which NaN fails.
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static String mask(String text) {
        // Keeps the first three and last four characters, so an eleven-digit mobile shows as three
        // digits, four stars and four digits; text shorter than seven characters is returned
        // unchanged.
        return text.length() < 7 ? text : text.substring(0, 3) + "****" + text.substring(text.length() - 4);
    }

    /** Answers one request: name is NAME of /app/NAME, key the request's JSON, base this server's URL. */
    public synchronized JSONObject handle(String name, JSONObject key, String base) throws JSONException {
        // optString turns numbers into strings, so userId sent as 1001 or as "1001" finds the same
        // user.
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (java.util.Iterator<String> it = key.keys(); it.hasNext(); ) {
            String k = it.next();
            p.put(k, key.optString(k));
        }
        String token = p.get("token");
        User user = p.containsKey("userId") ? users.get(p.get("userId")) : null;
        // A request that sends a token must also name its user by userId with that same token, or
        // it fails with code 1 before any endpoint runs, public ones included.
        if (token != null && (user == null || !user.token.equals(token))) {
            return fail(1, "登录信息已失效，请重新登录");
        }
        // These endpoints work without login; user may be null here and is passed on to those that
        // read it.
        switch (name) {
            case "index": return index(base);
            case "sendPhoneCode": return sendPhoneCode(p);
            case "register": return register(p, base);
            case "login": return login(p, base);
            case "findPassword": return findPassword(p);
            case "updatePassword": return updatePassword(p);
            case "borrowList": return borrowList(p);
            case "borrowDetail": return borrowDetail(p);
            case "borrowDetail1": return borrowDetail1(p, base);
            case "investList": return investList(p);
            case "repayList": return repayList(p);
            case "rookieDetail": return rookieDetail(p, user);
            case "loanRightList": return loanRightList(p);
            case "loanRightInfo": return loanRightInfo(p);
            case "messageList": return messageList(p, user, false);
            case "personalMessageList": return messageList(p, user, true);
            case "readMessage": return readMessage(p, user);
            default:
                break;
        }
        // Every endpoint below needs a user resolved from userId.
        if (user == null) {
            return fail(1, "请先登录");
        }
        switch (name) {
            case "userCenter": return ok(userData(user, base));
            case "recordOpenThirdLog": return newLog("open", user, 0, null, 0);
            // Authorisation is accepted only while thirdStatus is "1", that is, after opening and
            // before authorising.
            case "recordAuthThirdLog": return "1".equals(user.thirdStatus) ? newLog("auth", user, 0, null, 0)
                    : fail(1, "请先开通托管账户");
            case "overwriteRemark": return overwriteRemark(p, user, false);
            case "overwriteDragRemark": return overwriteRemark(p, user, true);
            case "investData": return investData(p, user);
            case "recordInvestThirdLog": return recordInvestThirdLog(p, user);
            case "rookieInvest": return rookieInvest(p, user);
            case "buyDebt": return buyDebt(p, user);
            case "assetsCount": return assetsCount(user);
            case "recordRechargeThirdLog": return recordRechargeThirdLog(p, user);
            case "userBankList": return userBankList(user);
            case "bindCard": return bindCard(p, user);
            case "deleteCard": return deleteCard(p, user);
            case "recordDragThirdLog": return recordDragThirdLog(p, user);
            case "recordUser": return recordUser(p, user);
            case "repayMentUser": return repayMentUser(p, user);
            case "investLoanRecord": return investLoanRecord(p, user);
            case "myLoanRights": return myLoanRights(p, user);
            case "userAuto": return ok(autoData(user));
            case "updateAuto": return updateAuto(p, user);
            case "closeAuto": return closeAuto(user);
            case "userExpGold": return userExpGold(user);
            case "applyExpGoldList": return applyExpGoldList(user);
            case "applyExpGold": return applyExpGold(p, user);
            case "allRead": return allRead(user);
            default:
                return fail(404, "没有这个接口：" + name);
        }
    }

    // ---------------------------------------------------------------- start, account

    private JSONObject index(String base) throws JSONException {
        // Banner images resolve under base; a banner with a page links to this server's page
        // endpoint, otherwise its url is used verbatim.
        JSONArray loop = new JSONArray();
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            loop.put(new JSONObject().put("imgUrl", base + "img/" + banner.getString("img"))
                    .put("url", banner.has("page") ? base + "page/" + banner.getString("page") : banner.getString("url"))
                    .put("title", banner.getString("title")));
        }
        // rookie and reward end up as the last flagged loan, open and countdown as the first
        // matching one; a flagged loan never counts for borrow3.
        Loan open = null, countdown = null, rookie = null, reward = null;
        for (Loan loan : loans.values()) {
            if (loan.rookie) {
                rookie = loan;
            } else if (loan.reward) {
                reward = loan;
            } else if ("9".equals(loan.loanStatus) && open == null) {
                open = loan;
            } else if ("2".equals(loan.loanStatus) && countdown == null) {
                countdown = loan;
            }
        }
        JSONObject borrow3 = new JSONObject();
        // borrow3 shows an open loan with its closing time, else a counting-down loan with its
        // opening time, else status "0" with time "0".
        if (open != null) {
            borrow3.put("status", "2").put("loanStatus", "9").put("time", String.valueOf(open.castTimeLimit));
        } else if (countdown != null) {
            borrow3.put("status", "1").put("loanStatus", "2").put("time", String.valueOf(countdown.expectedDate));
        } else {
            borrow3.put("status", "0").put("loanStatus", "3").put("time", "0");
        }
        // borrow4's status field carries the number of debts for sale.
        int forSale = 0;
        for (Debt debt : debts.values()) {
            if ("1".equals(debt.status)) {
                forSale++;
            }
        }
        return ok(new JSONObject().put("loop", loop).put("borrow3", borrow3)
                .put("borrow4", new JSONObject().put("status", forSale))
                .put("borrow1", tile(rookie)).put("borrow2", tile(reward)));
    }

    private JSONObject tile(Loan loan) throws JSONException {
        // A missing loan yields a fixed placeholder tile with an empty loanId; otherwise time is
        // the opening time while status is "2" and the closing time for any other status.
        if (loan == null) {
            return new JSONObject().put("loanStatus", "10").put("time", "0").put("loanId", "");
        }
        return new JSONObject().put("loanStatus", loan.loanStatus).put("loanId", loan.loanId)
                .put("time", String.valueOf("2".equals(loan.loanStatus) ? loan.expectedDate : loan.castTimeLimit));
    }

    /**
     * The last code sent per mobile; each send replaces the previous one, and lastCode reads it
     * back.
     */
    private final Map<String, String> phoneCodes = new LinkedHashMap<String, String>();

    private String newCode(String mobile) {
        // Always six digits, 100000 to 999999.
        String code = String.valueOf(100000 + random.nextInt(900000));
        phoneCodes.put(mobile, code);
        return code;
    }

    private JSONObject sendPhoneCode(Map<String, String> p) throws JSONException {
        // Refuses mobiles already registered, so codes from here only go to new numbers.
        String mobile = p.get("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail(1, "请输入正确的手机号");
        }
        if (userByMobile(mobile) != null) {
            return fail(1, "该手机号已注册");
        }
        // The code goes back in data as well as into phoneCodes.
        return ok("验证码已发送", new JSONObject().put("code", newCode(mobile)));
    }

    private JSONObject register(Map<String, String> p, String base) throws JSONException {
        String mobile = p.get("mobile");
        String password = p.get("password");
        // Passwords need at least six characters; the same rule holds in updatePassword.
        if (mobile == null || !MOBILE.matcher(mobile).matches() || password == null || password.length() < 6) {
            return fail(1, "手机号或密码不正确");
        }
        if (userByMobile(mobile) != null) {
            return fail(1, "该手机号已注册");
        }
        // recommendName is stored as given; userData counts users whose recommendName equals a
        // mobile as that user's investor figure.
        User user = newUser(mobile, password, p.containsKey("recommendName") ? p.get("recommendName") : "");
        user.expGold = newUserExpGold;
        // Expiry is whole days from now; with 7 days that is now plus 604800000 ms.
        user.expGoldDate = System.currentTimeMillis() + newUserExpGoldDays * DAY;
        addMessage(user.userId, "注册成功", "<p>欢迎加入中恒宝，您获得体验金" + money(newUserExpGold) + "元。</p>",
                System.currentTimeMillis());
        return ok("注册成功", userData(user, base));
    }

    private JSONObject login(Map<String, String> p, String base) throws JSONException {
        // An unknown mobile and a wrong password give the same message.
        User user = userByMobile(p.get("mobile"));
        if (user == null || !user.password.equals(p.get("password"))) {
            return fail(1, "用户名或密码错误");
        }
        return ok("登录成功", userData(user, base));
    }

    private JSONObject findPassword(Map<String, String> p) {
        if (userByMobile(p.get("mobile")) == null) {
            return fail(1, "该手机号未注册");
        }
        // Unlike sendPhoneCode, data here is the code string itself.
        return ok("验证码已发送", newCode(p.get("mobile")));
    }

    private JSONObject updatePassword(Map<String, String> p) {
        // Sets a new password for a registered mobile; the user's token stays the same.
        User user = userByMobile(p.get("mobile"));
        String password = p.get("password");
        if (user == null) {
            return fail(1, "该手机号未注册");
        }
        if (password == null || password.length() < 6) {
            return fail(1, "密码不能少于6位");
        }
        user.password = password;
        return ok("密码修改成功", "");
    }

    double expGold(User user) {
        // Expired gold counts as zero, while the stored balance stays and userExpGold still
        // reports it.
        return System.currentTimeMillis() < user.expGoldDate ? user.expGold : 0;
    }

    private boolean unread(User user, boolean personal) {
        // True when any message of the requested kind (personal for this user, or broadcast) lacks
        // this user in readBy.
        for (Message message : messages) {
            boolean mine = personal ? user.userId.equals(message.userId) : message.userId == null;
            if (mine && !message.readBy.contains(user.userId)) {
                return true;
            }
        }
        return false;
    }

    /** Figures of one user, from the investments' schedules. */
    double[] figures(User user) {
        // The answer is {invested, finished capital, finished interest, waiting capital, waiting
        // interest}; a period is finished once its date is at or before now.
        double invested = 0, finishCapital = 0, finishInterest = 0, waitCapital = 0, waitInterest = 0;
        long now = System.currentTimeMillis();
        for (Invest invest : invests) {
            if (!invest.userId.equals(user.userId)) {
                continue;
            }
            invested += invest.money;
            for (double[] period : schedule(loans.get(invest.loanId), invest.money, invest.date)) {
                if (period[3] <= now) {
                    finishCapital += period[1];
                    finishInterest += period[2];
                } else {
                    waitCapital += period[1];
                    waitInterest += period[2];
                }
            }
        }
        // Claimed experience earnings count as finished interest only in status "4".
        for (ExpUse use : expUses) {
            if (use.userId.equals(user.userId) && "4".equals(use.status)) {
                finishInterest += use.earnings;
            }
        }
        return new double[]{invested, finishCapital, finishInterest, waitCapital, waitInterest};
    }

    /** Periods {period, capital, interest, date}: interest monthly, capital with the last period. */
    static List<double[]> schedule(Loan loan, double money, long from) {
        // rate sums yearRate and extendRate as percents. Monthly: 10000 at 12% for 3 months gives
        // three periods of 100.00 interest with the 10000 capital in period 3. Days: 10000 at 10%
        // for 30 days gives one period of 82.19. Months are added to one calendar in turn, so an
        // investment made on 31 January falls due on 28 February and then 28 March.
        List<double[]> periods = new ArrayList<double[]>();
        double rate = (loan.yearRate + loan.extendRate) / 100;
        if ("1".equals(loan.loanTimeLimitUnit)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(from);
            for (int i = 1; i <= loan.loanTimeLimit; i++) {
                calendar.add(Calendar.MONTH, 1);
                periods.add(new double[]{i, i == loan.loanTimeLimit ? money : 0, round(money * rate / 12),
                        calendar.getTimeInMillis()});
            }
        } else {
            periods.add(new double[]{1, money, round(money * rate * loan.loanTimeLimit / 365),
                    from + loan.loanTimeLimit * DAY});
        }
        return periods;
    }

    JSONObject userData(User user, String base) throws JSONException {
        // allMoney is balance plus frozen plus waiting capital and interest; haveIncome is
        // finished interest only.
        double[] f = figures(user);
        int investor = 0;
        for (User other : users.values()) {
            if (!other.recommendName.isEmpty() && other.recommendName.equals(user.mobile)) {
                investor++;
            }
        }
        int investTimes = 0;
        for (Invest invest : invests) {
            if (invest.userId.equals(user.userId)) {
                investTimes++;
            }
        }
        boolean isDeal = false;
        for (Record record : records) {
            // isDeal is true when any of the user's records is under 24 hours old.
            isDeal |= record.userId.equals(user.userId) && record.createDate > System.currentTimeMillis() - DAY;
        }
        return new JSONObject().put("userId", user.userId).put("token", user.token).put("mobile", user.mobile)
                .put("username", user.mobile).put("name", "").put("avatar", base + "img/ic_portrait.png")
                .put("thirdAccount", user.thirdAccount).put("thirdStatus", user.thirdStatus)
                .put("score", user.score).put("creditScore", user.creditScore).put("memberType", user.memberType)
                .put("isNewUser", unread(user, true)).put("isNewSys", unread(user, false))
                .put("useableMoney", round(user.useableMoney)).put("haveIncome", round(f[2]))
                .put("waitInMoney", round(f[3] + f[4])).put("investTimes", investTimes).put("isDeal", isDeal)
                .put("allMoney", round(user.useableMoney + user.freezeMoney + f[3] + f[4]))
                .put("isAuto", "2".equals(autoSettings(user).get("status"))).put("rank", rank(user))
                .put("expGold", round(expGold(user))).put("investor", investor);
    }

    private JSONObject assetsCount(User user) throws JSONException {
        // Same figures as userData, as two-decimal strings; finishMoney is finished capital plus
        // finished interest.
        double[] f = figures(user);
        return ok(new JSONObject().put("accountAll", money(user.useableMoney + user.freezeMoney + f[3] + f[4]))
                .put("investAmount", money(f[0])).put("addMoney", money(f[2]))
                .put("freezeMoney", money(user.freezeMoney)).put("useableMoney", money(user.useableMoney))
                .put("finishMoney", money(f[1] + f[2])).put("finishInCapital", money(f[1]))
                .put("finishInInterest", money(f[2])).put("waiteMoney", money(f[3] + f[4]))
                .put("waitInCapita", money(f[3])).put("waitInInterest", money(f[4])));
    }

    // ---------------------------------------------------------------- custody logs and payments

    private JSONObject newLog(String kind, User user, double amount, String refId, double fee) throws JSONException {
        // The log is stored before the answer is built; the client must send its id back as id to
        // overwriteRemark.
        Log log = new Log();
        log.id = id();
        log.kind = kind;
        log.userId = user.userId;
        log.money = amount;
        log.refId = refId;
        log.fee = fee;
        logs.put(log.id, log);
        switch (kind) {
            case "recharge":
                // rechargeId, drawId and investId each take a fresh id from the counter, separate
                // from the log id sent as thirdId.
                return ok(new JSONObject().put("rechargeId", id()).put("thirdId", log.id));
            case "draw":
                return ok(new JSONObject().put("drawId", id()).put("thirdId", log.id));
            case "invest":
                return ok(new JSONObject().put("investId", id()).put("thirdId", log.id).put("fee", money(fee)));
            case "debt":
                // A debt log answers with the seller's custody account and the debt price; refId
                // must name an existing debt.
                Debt debt = debts.get(refId);
                return ok(new JSONObject().put("senderAccount", users.get(debt.owner).thirdAccount)
                        .put("money", money(debt.money)).put("thirdId", log.id).put("poundage", money(fee)));
            default:
                // open and auth logs answer with just the log id as data.
                return ok(log.id);
        }
    }

    private static String field(String remark, String name) {
        // Returns the value after "name:" up to the next ASCII or full-width comma, or "" if
        // absent: "AccountNumber:m1001,ResultCode:88" gives "m1001" for AccountNumber.
        Matcher matcher = Pattern.compile(name + ":([^,，]*)").matcher(remark);
        return matcher.find() ? matcher.group(1) : "";
    }

    private void record(User user, String type, String typeName, double amount) {
        Record record = new Record();
        record.userId = user.userId;
        record.type = type;
        record.typeName = typeName;
        record.money = amount;
        // The balance is read after the caller's change, so callers update useableMoney first.
        record.useableMoney = round(user.useableMoney);
        record.createDate = System.currentTimeMillis();
        records.add(record);
    }

    /** Records the payment service's answer on a log; a paid answer (code 88) completes the order. */
    private JSONObject overwriteRemark(Map<String, String> p, User user, boolean draw) {
        // The log must be this user's, and draw must match its kind: overwriteDragRemark handles
        // only draw logs and overwriteRemark every other kind.
        Log log = logs.get(p.get("id"));
        if (log == null || !log.userId.equals(user.userId) || draw != "draw".equals(log.kind)) {
            return fail(1, "记录不存在");
        }
        String remark = p.containsKey("remark") ? p.get("remark") : "";
        // The remark is stored on every call, paid or not.
        log.remark = remark;
        // Paid means 88 as a whole field after the start, a colon or a comma: "ResultCode:88,x"
        // matches, "ResultCode:188" does not.
        if (!Pattern.compile("(^|[:,])88(,|$)").matcher(remark).find()) {
            return ok("已记录", "");
        }
        // Checked only after the remark is stored; a failure further down leaves done false, so a
        // later paid remark can try again.
        if (log.done) {
            return fail(1, "该订单已处理");
        }
        switch (log.kind) {
            case "open":
                user.thirdAccount = field(remark, "AccountNumber");
                user.thirdStatus = "1";
                break;
            case "auth":
                user.thirdStatus = "2";
                break;
            case "recharge":
                user.useableMoney = round(user.useableMoney + log.money);
                record(user, "1", "充值", log.money);
                break;
            case "draw":
                // The balance is checked again at payment, since it can have changed since the log
                // was made.
                if (log.money > user.useableMoney) {
                    return fail(1, "可用余额不足");
                }
                user.useableMoney = round(user.useableMoney - log.money);
                record(user, "3", "提现", log.money);
                break;
            case "invest":
                Loan loan = loans.get(log.refId);
                // Rechecked at payment: the loan must still be open, the amount must fit what
                // remains, and the balance must cover amount plus fee (always 0 from
                // recordInvestThirdLog).
                if (!"9".equals(loan.loanStatus) || log.money > loan.lastMoney || log.money + log.fee > user.useableMoney) {
                    return fail(1, "投资失败，标的状态或金额已变化");
                }
                user.useableMoney = round(user.useableMoney - log.money - log.fee);
                loan.lastMoney = round(loan.lastMoney - log.money);
                // Selling out the loan closes it with status "3".
                if (loan.lastMoney <= 0) {
                    loan.loanStatus = "3";
                }
                Invest invest = new Invest();
                invest.id = id();
                invest.userId = user.userId;
                invest.loanId = loan.loanId;
                invest.money = log.money;
                // The investment is dated at payment, and its schedule starts from this moment.
                invest.date = System.currentTimeMillis();
                invests.add(invest);
                record(user, "2", "投资", log.money);
                break;
            case "debt":
                Debt debt = debts.get(log.refId);
                // A withdrawn debt completes the log without moving money and answers data "3"
                // instead of "1".
                if ("3".equals(debt.status)) {
                    log.done = true;
                    return ok("该债权已撤销", "3");
                }
                if (!"1".equals(debt.status)) {
                    return fail(1, "该债权已被他人购买");
                }
                if (debt.money + log.fee > user.useableMoney) {
                    return fail(1, "可用余额不足");
                }
                User seller = users.get(debt.owner);
                // The buyer pays price plus fee, the seller receives the price, and each gets a
                // type "4" record.
                user.useableMoney = round(user.useableMoney - debt.money - log.fee);
                seller.useableMoney = round(seller.useableMoney + debt.money);
                debt.status = "2";
                debt.buyer = user.userId;
                debt.buyDate = System.currentTimeMillis();
                record(user, "4", "购买债权", debt.money);
                record(seller, "4", "转让债权", debt.money);
                break;
            default:
                break;
        }
        log.done = true;
        return ok("成功", "1");
    }

    private JSONObject recordRechargeThirdLog(Map<String, String> p, User user) throws JSONException {
        // Amounts are rounded to cents before logging, so "12.345" becomes 12.35; NaN, zero and
        // negatives are rejected.
        double amount = parse(p.get("money"));
        if (!(amount > 0)) {
            return fail(1, "请输入正确的充值金额");
        }
        return newLog("recharge", user, round(amount), null, 0);
    }

    private JSONObject recordDragThirdLog(Map<String, String> p, User user) throws JSONException {
        double amount = parse(p.get("money"));
        // The card must be the user's own; the balance is checked here and again when the draw is
        // paid.
        Card card = cards.get(p.get("id"));
        if (card == null || !card.userId.equals(user.userId)) {
            return fail(1, "请选择银行卡");
        }
        if (!(amount > 0)) {
            return fail(1, "请输入正确的提现金额");
        }
        if (amount > user.useableMoney) {
            return fail(1, "可用余额不足");
        }
        return newLog("draw", user, round(amount), card.id, 0);
    }

    // ---------------------------------------------------------------- loans

    private JSONObject page(Map<String, String> p, List<JSONObject> rows) throws JSONException {
        // limit defaults to 10 and pageNumber to 1, both at least 1, with fractions cut off. 23
        // rows at limit 10 give pageTotal 3, and page 3 holds rows 20 to 22; a page past the end
        // gives an empty list, and no rows still report one page.
        int limit = Math.max(1, (int) parseOr(p.get("limit"), 10));
        int pageNumber = Math.max(1, (int) parseOr(p.get("pageNumber"), 1));
        int pageTotal = Math.max(1, (rows.size() + limit - 1) / limit);
        JSONArray list = new JSONArray();
        for (int i = (pageNumber - 1) * limit; i < Math.min(rows.size(), pageNumber * limit); i++) {
            list.put(rows.get(i));
        }
        return new JSONObject().put("pageNumber", pageNumber).put("pageTotal", pageTotal).put("dataList", list);
    }

    private static double parseOr(String text, double fallback) {
        // Null or non-numeric text falls back to the given default.
        double value = parse(text == null ? "" : text);
        return Double.isNaN(value) ? fallback : value;
    }

    private JSONObject loanJson(Loan loan) throws JSONException {
        // Percent already invested: loanMoney 100000 with lastMoney 25000 gives 75.00; a zero
        // loanMoney gives 0 instead of dividing by zero.
        double schedules = loan.loanMoney == 0 ? 0 : (loan.loanMoney - loan.lastMoney) * 100 / loan.loanMoney;
        return new JSONObject().put("loanId", loan.loanId).put("loanType", loan.loanType).put("title", loan.title)
                .put("loanMoney", money(loan.loanMoney)).put("lastMoney", money(loan.lastMoney))
                .put("yearRate", num(loan.yearRate)).put("extendRate", num(loan.extendRate))
                .put("loanTimeLimit", String.valueOf(loan.loanTimeLimit)).put("loanTimeLimitUnit", loan.loanTimeLimitUnit)
                .put("interest", num(loan.interest)).put("addMaxRate", num(loan.addMaxRate))
                .put("loanStatus", loan.loanStatus).put("schedules", money(schedules))
                .put("expectedDate", String.valueOf(loan.expectedDate)).put("castTimeLimit", String.valueOf(loan.castTimeLimit))
                .put("castPassword", loan.castPassword).put("repayment", loan.repayment);
    }

    private JSONObject borrowList(Map<String, String> p) throws JSONException {
        // Rookie loans are left out of the public list and reached only through rookieDetail.
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Loan loan : loans.values()) {
            if (!loan.rookie) {
                rows.add(loanJson(loan));
            }
        }
        return ok(page(p, rows));
    }

    private JSONObject borrowDetail(Map<String, String> p) throws JSONException {
        Loan loan = loans.get(p.get("loanId"));
        // An unknown loan still answers success, with empty objects and lists.
        if (loan == null) {
            return ok(new JSONObject().put("borrow", new JSONObject())
                    .put("investMoneyList", new JSONArray()).put("investRateList", new JSONArray()));
        }
        // The two lists come verbatim from the seed, or as empty arrays when absent or not arrays.
        return ok(new JSONObject().put("borrow", loanJson(loan))
                .put("investMoneyList", loan.seed.optJSONArray("investMoneyList") == null ? new JSONArray() : loan.seed.getJSONArray("investMoneyList"))
                .put("investRateList", loan.seed.optJSONArray("investRateList") == null ? new JSONArray() : loan.seed.getJSONArray("investRateList")));
    }

    private JSONObject borrowDetail1(Map<String, String> p, String base) throws JSONException {
        Loan loan = loans.get(p.get("loanId"));
        if (loan == null) {
            return fail(1, "无效标");
        }
        // masterInfo and windInfo must be in the loan's seed; without them getString throws
        // JSONException out of handle.
        return ok(new JSONObject().put("img_comm_url", base + "img/")
                .put("borrow", new JSONObject().put("masterInfo", loan.seed.getString("masterInfo"))
                        .put("windInfo", loan.seed.getString("windInfo")))
                .put("dataImageList", loan.seed.optJSONArray("images") == null ? new JSONArray() : loan.seed.getJSONArray("images")));
    }

    private JSONObject investList(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Walks backwards for newest first; a missing loanId matches no investment.
        for (int i = invests.size() - 1; i >= 0; i--) {
            Invest invest = invests.get(i);
            if (invest.loanId.equals(p.get("loanId"))) {
                rows.add(new JSONObject().put("username", mask(users.get(invest.userId).mobile))
                        .put("investDate", String.valueOf(invest.date)).put("investMoney", money(invest.money))
                        .put("source", invest.source));
            }
        }
        return ok(page(p, rows));
    }

    private JSONObject repayList(Map<String, String> p) throws JSONException {
        Loan loan = loans.get(p.get("loanId"));
        if (loan == null) {
            return fail(1, "无效标");
        }
        // Adds up every investment's schedule by period number; the TreeMap keeps periods
        // ascending. With two investments made on different days, period 1 sums both interests and
        // shows the later due date.
        TreeMap<Integer, double[]> sums = new TreeMap<Integer, double[]>();
        for (Invest invest : invests) {
            if (invest.loanId.equals(loan.loanId)) {
                for (double[] period : schedule(loan, invest.money, invest.date)) {
                    double[] sum = sums.get((int) period[0]);
                    if (sum == null) {
                        sums.put((int) period[0], period.clone());
                    } else {
                        sum[1] += period[1];
                        sum[2] += period[2];
                        sum[3] = Math.max(sum[3], period[3]);
                    }
                }
            }
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (double[] sum : sums.values()) {
            // A period shows status "2" once its latest due date has passed, otherwise "1".
            rows.add(new JSONObject().put("period", String.valueOf((int) sum[0])).put("capital", money(sum[1]))
                    .put("interest", money(sum[2])).put("repayDate", String.valueOf((long) sum[3]))
                    .put("status", sum[3] <= System.currentTimeMillis() ? "2" : "1"));
        }
        return ok(page(p, rows));
    }

    private JSONObject investData(Map<String, String> p, User user) throws JSONException {
        Loan loan = loans.get(p.get("loanId"));
        if (loan == null) {
            return fail(1, "无效标");
        }
        // maxMoney of 0 or less means no per-investment cap; otherwise the lower of cap and
        // remainder, so a 5000 cap with 3000 left gives 3000.
        double max = loan.maxMoney > 0 ? Math.min(loan.maxMoney, loan.lastMoney) : loan.lastMoney;
        return ok(new JSONObject().put("lastMoney", money(loan.lastMoney)).put("useableMoney", money(user.useableMoney))
                .put("minMoney", money(loan.minMoney)).put("maxMoney", money(max))
                .put("borrowAccount", users.get(loan.owner).thirdAccount).put("loanMoney", money(loan.loanMoney)));
    }

    private JSONObject recordInvestThirdLog(Map<String, String> p, User user) throws JSONException {
        Loan loan = loans.get(p.get("loanId"));
        double amount = parse(p.get("investMoney"));
        // Checked in order: loan open, not a rookie loan and not past castTimeLimit, then custody
        // status, limits and balance; the first failing check decides the message.
        if (loan == null || loan.rookie || !"9".equals(loan.loanStatus) || loan.castTimeLimit < System.currentTimeMillis()) {
            return fail(1, "该标的当前不可投资");
        }
        if (!"2".equals(user.thirdStatus)) {
            return fail(1, "请先开通并授权托管账户");
        }
        // Written as !(amount >= min) so a NaN amount is rejected too.
        if (!(amount >= loan.minMoney)) {
            return fail(1, "投资金额不能小于" + money(loan.minMoney) + "元");
        }
        if (loan.maxMoney > 0 && amount > loan.maxMoney) {
            return fail(1, "投资金额不能大于" + money(loan.maxMoney) + "元");
        }
        if (amount > loan.lastMoney) {
            return fail(1, "投资金额不能大于剩余可投金额");
        }
        if (amount > user.useableMoney) {
            return fail(1, "可用余额不足");
        }
        return newLog("invest", user, round(amount), loan.loanId, 0);
    }

    private Loan rookieLoan(String loanId) {
        // Gives null unless the loan is flagged rookie, so ordinary loans can't be reached through
        // the rookie endpoints.
        Loan loan = loans.get(loanId);
        return loan != null && loan.rookie ? loan : null;
    }

    private JSONObject rookieDetail(Map<String, String> p, User user) throws JSONException {
        Loan loan = rookieLoan(p.get("loanId"));
        if (loan == null) {
            return ok(new JSONObject());
        }
        // Works without login; then expGold shows "0.00". An unknown or non-rookie loan gives an
        // empty object.
        return ok(loanJson(loan).put("expGold", money(user == null ? 0 : expGold(user))));
    }

    /**
     * Spends experience gold instead of balance and takes effect at once, with no custody log or
     * payment step.
     */
    private JSONObject rookieInvest(Map<String, String> p, User user) {
        Loan loan = rookieLoan(p.get("loanId"));
        double amount = parse(p.get("money"));
        if (loan == null || !"9".equals(loan.loanStatus) || loan.castTimeLimit < System.currentTimeMillis()) {
            return fail(1, "该标的当前不可投资");
        }
        if (!(amount > 0)) {
            return fail(1, "请输入正确的体验金金额");
        }
        // Compared with expGold(user), which is zero after expiry, so expired gold can't be spent.
        if (amount > expGold(user)) {
            return fail(1, "体验金不足");
        }
        if (amount > loan.lastMoney) {
            return fail(1, "投资金额不能大于剩余可投金额");
        }
        ExpUse use = new ExpUse();
        use.userId = user.userId;
        use.loanId = loan.loanId;
        use.title = loan.title;
        use.expMoney = amount;
        use.investDate = System.currentTimeMillis();
        // Takes the last period, the one holding the capital: index loanTimeLimit - 1 for months,
        // 0 for days; its date is the due date.
        double[] period = schedule(loan, amount, use.investDate).get(loan.loanTimeLimitUnit.equals("1") ? loan.loanTimeLimit - 1 : 0);
        use.dueDate = (long) period[3];
        // Simple interest over the whole term: 1000 at 12% for 3 months gives 1000 × 0.12 × 0.25 =
        // 30.00.
        use.earnings = round(amount * (loan.yearRate + loan.extendRate) / 100
                * ("1".equals(loan.loanTimeLimitUnit) ? loan.loanTimeLimit / 12.0 : loan.loanTimeLimit / 365.0));
        expUses.add(use);
        user.expGold = round(user.expGold - amount);
        loan.lastMoney = round(loan.lastMoney - amount);
        if (loan.lastMoney <= 0) {
            loan.loanStatus = "3";
        }
        // data is the expected earnings as a two-decimal string.
        return ok("投资成功", money(use.earnings));
    }

    // ---------------------------------------------------------------- debts

    private JSONObject debtJson(Debt debt) throws JSONException {
        // The debt's loan must exist. remainTimeLimit goes out under two keys, repayDate is
        // formatted as yyyy-MM-dd in the server's default time zone, and createDate is buyDate, 0
        // until sold.
        Loan loan = loans.get(debt.loanId);
        return new JSONObject().put("id", debt.id).put("loanId", debt.loanId).put("loanType", loan.loanType)
                .put("title", loan.title).put("money", money(debt.money)).put("rightsMoney", money(debt.rightsMoney))
                .put("remainMoney", money(debt.remainMoney)).put("expectIncome", num(debt.expectIncome))
                .put("extendRate", num(debt.extendRate)).put("remainTimeLimit", String.valueOf(debt.remainTimeLimit))
                .put("reminTime", String.valueOf(debt.remainTimeLimit)).put("loanTimeLimitUnit", debt.loanTimeLimitUnit)
                .put("status", debt.status).put("repayment", loan.repayment).put("overDays", String.valueOf(debt.overDays))
                .put("repayDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(debt.repayDate))
                .put("closeDate", String.valueOf(debt.closeDate)).put("createDate", String.valueOf(debt.buyDate));
    }

    private JSONObject loanRightList(Map<String, String> p) throws JSONException {
        // Lists every debt whatever its status; clients read status to tell them apart.
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Debt debt : debts.values()) {
            rows.add(debtJson(debt));
        }
        return ok(page(p, rows));
    }

    private JSONObject loanRightInfo(Map<String, String> p) throws JSONException {
        Debt debt = debts.get(p.get("id"));
        if (debt == null) {
            return ok(new JSONObject().put("info", new JSONObject()).put("record", new JSONObject()));
        }
        JSONObject record = new JSONObject();
        // Buyer and purchase time appear only for sold debts.
        if ("2".equals(debt.status)) {
            record.put("createDate", String.valueOf(debt.buyDate)).put("username", mask(users.get(debt.buyer).mobile));
        }
        return ok(new JSONObject().put("info", debtJson(debt)).put("record", record));
    }

    private JSONObject buyDebt(Map<String, String> p, User user) throws JSONException {
        Debt debt = debts.get(p.get("id"));
        // A debt can be bought only while for sale and before its closeDate.
        if (debt == null || !"1".equals(debt.status) || debt.closeDate < System.currentTimeMillis()) {
            return fail(1, "该债权当前不可购买");
        }
        if (debt.owner.equals(user.userId)) {
            return fail(1, "不能购买自己转让的债权");
        }
        // The fee is fixed at 0 here, but it still travels in the log and is added to the cost in
        // overwriteRemark.
        double poundage = 0;
        if (debt.money + poundage > user.useableMoney) {
            return fail(1, "可用余额不足");
        }
        return newLog("debt", user, debt.money, debt.id, poundage);
    }

    // ---------------------------------------------------------------- bank cards, records, plans

    private JSONObject userBankList(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Card card : cards.values()) {
            if (card.userId.equals(user.userId)) {
                list.put(new JSONObject().put("id", card.id).put("bankName", card.bankName).put("bankNo", card.bankNo)
                        .put("bank", card.bank).put("address", card.address));
            }
        }
        return ok(list);
    }

    private JSONObject bindCard(Map<String, String> p, User user) {
        String bankNo = p.get("bankNo");
        // Card numbers need 15 to 19 digits, and bankCode is required.
        if (bankNo == null || !bankNo.matches("\\d{15,19}") || p.get("bankCode") == null) {
            return fail(1, "银行卡信息不完整");
        }
        // The same number can't be bound twice by one user, though different users may bind it.
        for (Card card : cards.values()) {
            if (card.userId.equals(user.userId) && card.bankNo.equals(bankNo)) {
                return fail(1, "该银行卡已绑定");
            }
        }
        Card card = new Card();
        card.id = id();
        card.userId = user.userId;
        card.bankName = p.get("bankName");
        card.bankNo = bankNo;
        card.bank = p.get("bankCode");
        // A missing province or city is joined in as the text "null".
        card.address = p.get("province") + "|" + p.get("city");
        cards.put(card.id, card);
        return ok("绑定成功", "");
    }

    private JSONObject deleteCard(Map<String, String> p, User user) {
        // Only the owner may delete; draw logs made earlier keep the card's id.
        Card card = cards.get(p.get("id"));
        if (card == null || !card.userId.equals(user.userId)) {
            return fail(1, "银行卡不存在");
        }
        cards.remove(card.id);
        return ok("删除成功", "");
    }

    private JSONObject recordUser(Map<String, String> p, User user) throws JSONException {
        // Type defaults to 99 (all); rows go newest first and typeList is added to the page
        // object.
        String type = p.containsKey("type") ? p.get("type") : "99";
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record record = records.get(i);
            if (record.userId.equals(user.userId) && ("99".equals(type) || record.type.equals(type))) {
                rows.add(new JSONObject().put("type", record.type).put("typeName", record.typeName)
                        .put("money", money(record.money)).put("useableMoney", money(record.useableMoney))
                        .put("createDate", String.valueOf(record.createDate)));
            }
        }
        return ok(page(p, rows).put("typeList", new JSONArray(java.util.Arrays.asList(TYPE_LIST))));
    }

    private JSONObject repayMentUser(Map<String, String> p, User user) throws JSONException {
        long now = System.currentTimeMillis();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Only periods still to come are listed. dayMap sums capital plus interest per yyyy-MM
        // month in month order, rounded on each addition; wait is rounded once at the end. Rows
        // follow investment order, not due date.
        Map<String, Double> dayMap = new TreeMap<String, Double>();
        double wait = 0;
        for (Invest invest : invests) {
            if (!invest.userId.equals(user.userId)) {
                continue;
            }
            Loan loan = loans.get(invest.loanId);
            for (double[] period : schedule(loan, invest.money, invest.date)) {
                if (period[3] <= now) {
                    continue;
                }
                String month = new java.text.SimpleDateFormat("yyyy-MM").format((long) period[3]);
                dayMap.put(month, round((dayMap.containsKey(month) ? dayMap.get(month) : 0) + period[1] + period[2]));
                wait += period[1] + period[2];
                rows.add(new JSONObject().put("loanId", loan.loanId).put("title", loan.title)
                        .put("period", String.valueOf((int) period[0])).put("capital", money(period[1]))
                        .put("interest", money(period[2])).put("repayDate", String.valueOf((long) period[3])));
            }
        }
        JSONObject days = new JSONObject();
        for (Map.Entry<String, Double> entry : dayMap.entrySet()) {
            days.put(entry.getKey(), money(entry.getValue()));
        }
        return ok(page(p, rows).put("waitInMoney", money(wait)).put("dayMap", days));
    }

    private JSONObject investLoanRecord(Map<String, String> p, User user) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Newest first; yearRate shows the loan's base and extra rate added together.
        for (int i = invests.size() - 1; i >= 0; i--) {
            Invest invest = invests.get(i);
            if (invest.userId.equals(user.userId)) {
                Loan loan = loans.get(invest.loanId);
                rows.add(new JSONObject().put("loanId", loan.loanId).put("title", loan.title)
                        .put("investMoney", money(invest.money)).put("yearRate", num(loan.yearRate + loan.extendRate))
                        .put("investDate", String.valueOf(invest.date)).put("loanStatus", loan.loanStatus));
            }
        }
        return ok(page(p, rows));
    }

    private JSONObject myLoanRights(Map<String, String> p, User user) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Bought debts show status "4"; sold or offered ones show closeDate as createDate. buyDebt
        // rejects a user's own debts, so no row is both.
        for (Debt debt : debts.values()) {
            if (debt.owner.equals(user.userId) || debt.buyer.equals(user.userId)) {
                JSONObject row = debtJson(debt);
                if (debt.buyer.equals(user.userId)) {
                    row.put("status", "4");
                } else {
                    row.put("createDate", String.valueOf(debt.closeDate));
                }
                rows.add(row);
            }
        }
        return ok(page(p, rows));
    }

    // ---------------------------------------------------------------- auto-bid

    Map<String, String> autoSettings(User user) {
        // Defaults are created on first use with status "1" (off); rankAndCount calls this for
        // every user, so one rank lookup gives all users defaults.
        if (user.auto == null) {
            user.auto = new LinkedHashMap<String, String>();
            user.auto.put("status", "1");
            user.auto.put("leaveMoney", "0");
            user.auto.put("minMoney", "100");
            user.auto.put("maxMoney", "10000");
            user.auto.put("rids", "1");
            user.auto.put("minTimeLimit", "1");
            user.auto.put("maxTimeLimit", "12");
            user.auto.put("minRate", "8");
            user.auto.put("maxRate", "24");
        }
        return user.auto;
    }

    private int[] rankAndCount(User user) {
        // count is the users with auto-bid on; rank is one plus the number who turned it on
        // earlier, so equal autoSince values share a rank. Users switched on at times 1, 2 and 3
        // give the second user rank 2 of count 3; a user switched off gets rank 0.
        int rank = 0, count = 0;
        for (User other : users.values()) {
            if ("2".equals(autoSettings(other).get("status"))) {
                count++;
                if (other.autoSince < user.autoSince || other == user) {
                    rank++;
                }
            }
        }
        return new int[]{"2".equals(autoSettings(user).get("status")) ? rank : 0, count};
    }

    private int rank(User user) {
        return rankAndCount(user)[0];
    }

    private JSONObject autoData(User user) throws JSONException {
        // The settings plus balance, rank and count, all as strings.
        JSONObject data = new JSONObject(autoSettings(user));
        int[] rank = rankAndCount(user);
        return data.put("useableMoney", money(user.useableMoney)).put("rank", String.valueOf(rank[0]))
                .put("count", String.valueOf(rank[1]));
    }

    private JSONObject updateAuto(Map<String, String> p, User user) throws JSONException {
        String[] keys = {"leaveMoney", "minMoney", "maxMoney", "rids", "minTimeLimit", "maxTimeLimit", "minRate", "maxRate"};
        // All eight settings are required and non-empty; minMoney must be at least 100 and
        // maxMoney at least minMoney.
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                return fail(1, "自动投标设置不完整");
            }
        }
        double min = parse(p.get("minMoney")), max = parse(p.get("maxMoney"));
        if (!(min >= 100) || !(max >= min) || parse(p.get("minTimeLimit")) > parse(p.get("maxTimeLimit"))
                || parse(p.get("minRate")) > parse(p.get("maxRate"))) {
            return fail(1, "自动投标设置有误");
        }
        Map<String, String> settings = autoSettings(user);
        for (String key : keys) {
            // Numbers are stored normalised by num, so "100.00" becomes "100"; rids is stored as
            // sent.
            settings.put(key, "rids".equals(key) ? p.get(key) : num(parse(p.get(key))));
        }
        // autoSince is renewed only when switching on from off, so saving again while on keeps the
        // user's place in the queue.
        if (!"2".equals(settings.get("status"))) {
            user.autoSince = System.currentTimeMillis();
        }
        settings.put("status", "2");
        return ok("设置成功", autoData(user));
    }

    private JSONObject closeAuto(User user) throws JSONException {
        // Settings and autoSince stay; switching on again through updateAuto starts a new
        // autoSince.
        autoSettings(user).put("status", "1");
        return ok("自动投标已关闭", autoData(user));
    }

    // ---------------------------------------------------------------- experience gold

    private String expStatus(ExpUse use) {
        // "3" means claimed, "1" due and claimable, and "0" still running.
        if ("3".equals(use.status) || "4".equals(use.status)) {
            return "3";
        }
        return use.dueDate <= System.currentTimeMillis() ? "1" : "0";
    }

    private JSONObject userExpGold(User user) throws JSONException {
        // money sums earnings over every use whatever its status, and expGold is the stored
        // balance even after expiry.
        double earnings = 0;
        for (ExpUse use : expUses) {
            if (use.userId.equals(user.userId)) {
                earnings += use.earnings;
            }
        }
        return ok(new JSONObject().put("expGold", money(user.expGold)).put("expGlodDate", String.valueOf(user.expGoldDate))
                .put("money", money(earnings)));
    }

    private JSONObject applyExpGoldList(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (ExpUse use : expUses) {
            if (use.userId.equals(user.userId)) {
                list.put(new JSONObject().put("loanId", use.loanId).put("title", use.title)
                        .put("expMoney", money(use.expMoney)).put("money", money(use.earnings))
                        .put("investDate", String.valueOf(use.investDate)).put("status", expStatus(use)));
            }
        }
        return ok(list);
    }

    private JSONObject applyExpGold(Map<String, String> p, User user) {
        // Marks only the first due use for that loan and moves no money.
        for (ExpUse use : expUses) {
            if (use.userId.equals(user.userId) && use.loanId.equals(p.get("loanId")) && "1".equals(expStatus(use))) {
                use.status = "3";
                return ok("申请成功，收益将在审核后发放", "");
            }
        }
        return fail(1, "没有可领取的收益");
    }

    /** The html of the banner page NAME, or null. */
    public synchronized String page(String name) throws JSONException {
        // The banner's title and html are placed into the page as they are; a name matching no
        // banner gives null.
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if (name.equals(banner.optString("page"))) {
                return "<html><head><meta charset=\"utf-8\"><title>" + banner.getString("title") + "</title></head><body>"
                        + banner.getString("html") + "</body></html>";
            }
        }
        return null;
    }

    /** For tests and tries: makes the user's experience-gold returns due now. */
    public synchronized void makeExpGoldDue(String mobile) {
        // The mobile must belong to a user, or userByMobile gives null and this throws; one
        // millisecond in the past makes expStatus report "1".
        for (ExpUse use : expUses) {
            if (use.userId.equals(userByMobile(mobile).userId)) {
                use.dueDate = System.currentTimeMillis() - 1;
            }
        }
    }

    /** For tests and tries: the last SMS code sent to a mobile. */
    public synchronized String lastCode(String mobile) {
        // Null when no code has been sent to that mobile since startup.
        return phoneCodes.get(mobile);
    }

    /** For tests and tries: gives a user an opened, authorised custody account holding the balance. */
    public synchronized void setAccount(String mobile, double useableMoney) {
        // Replaces the balance rather than adding to it, and sets status "2", so the user can
        // invest at once.
        User user = userByMobile(mobile);
        user.thirdAccount = "m" + user.userId;
        user.thirdStatus = "2";
        user.useableMoney = useableMoney;
    }

    /** For tests and tries: the seller withdraws a debt from sale. */
    public synchronized void revokeDebt(String id) {
        // A pending debt log for it then finishes with answer "3" and moves no money; an unknown
        // id throws.
        debts.get(id).status = "3";
    }

    /** For tests and tries: a user's figures as app/userCenter answers them. */
    public synchronized JSONObject userData(String mobile) throws JSONException {
        // An empty base leaves the avatar as a relative path.
        return userData(userByMobile(mobile), "");
    }

    // ---------------------------------------------------------------- messages

    private JSONObject messageJson(Message message, User user) throws JSONException {
        // hasRead is "2" once this user has read the message, and "1" otherwise or without a user.
        return new JSONObject().put("msgId", message.msgId).put("title", message.title).put("content", message.content)
                .put("dateCreaeted", String.valueOf(message.date))
                .put("hasRead", user != null && message.readBy.contains(user.userId) ? "2" : "1");
    }

    private JSONObject messageList(Map<String, String> p, User user, boolean personal) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Newest first; a personal list without a user is empty, while broadcasts list without
        // login.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (personal ? user != null && user.userId.equals(message.userId) : message.userId == null) {
                rows.add(messageJson(message, user));
            }
        }
        return ok(page(p, rows));
    }

    private JSONObject readMessage(Map<String, String> p, User user) throws JSONException {
        for (Message message : messages) {
            // Broadcasts can be opened without login but are marked read only for a user; personal
            // messages only by their owner.
            if (message.msgId.equals(p.get("msgId"))
                    && (message.userId == null || (user != null && user.userId.equals(message.userId)))) {
                if (user != null) {
                    message.readBy.add(user.userId);
                }
                return ok(messageJson(message, user));
            }
        }
        return fail(1, "消息不存在");
    }

    private JSONObject allRead(User user) {
        for (Message message : messages) {
            // Marks every broadcast and every personal message of the user as read.
            if (message.userId == null || message.userId.equals(user.userId)) {
                message.readBy.add(user.userId);
            }
        }
        return ok("已全部标为已读", "");
    }
}
