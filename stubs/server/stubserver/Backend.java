// Stand-in for the app's back end: keeps passengers, orders, wallet, notices and catalogues in memory and answers each `method` call.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public abstract class Backend {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    final Random rnd = new SecureRandom();

    public final Map<String, Passenger> passengers = new LinkedHashMap<>();
    public final Map<String, String> codes = new HashMap<>();          // phone or e-mail -> last code issued
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Map<String, Object>> charterOrders = new ArrayList<>(), rentOrders = new ArrayList<>(),
            complaints = new ArrayList<>(), helps = new ArrayList<>();
    public final Set<String> paidTradeNos = new HashSet<>();            // third-party payments a test confirmed
    final Map<String, byte[]> files = new HashMap<>();
    public volatile int newestVersionCode = 1;
    public volatile String newestVersionName = "1.0";
    public volatile String newestVersionUrl = "http://api.carservice.example:8888/download/passenger.apk";
    public volatile String lastOutTradeNo;
    int seq = 1000;
    String keyPrivate;

    public final List<Driver> drivers = List.of(
            new Driver("2001", "王建国", "13955110001", "皖A12345", "帕萨特", "黑色", "大众", 4.8, 1),
            new Driver("2002", "李明", "13955110002", "皖A6B789", "凯美瑞", "白色", "丰田", 4.6, 2),
            new Driver("2003", "张伟", "13955110003", "皖A3C456", "别克GL8", "银色", "别克", 4.9, 3));
    // cityCode, cityName, busnStatus, flyName, flyAddress, lat, lng, flyCode, discount %
    static final String[][] CITIES = {
            {"3401", "合肥", "1", "合肥新桥国际机场", "合肥市蜀山区新桥国际机场", "31.98887", "116.97778", "HFE", "90"},
            {"3402", "芜湖", "1", null, null, "31.35246", "118.43313", null, "100"},
            {"3410", "黄山", "0", "黄山屯溪国际机场", "黄山市屯溪区机场大道", "29.73328", "118.25622", "TXN", "100"}};
    static final Map<String, List<String>> LABELS = Map.of(
            "passCancel", List.of("司机迟到", "司机联系不上", "行程有变", "等待时间太长", "司机要求取消", "不想等了"));
    static final String[][] EVAL = {
            {"态度恶劣", "车内脏乱", "绕路", "迟到", "急刹急转", "乱收费"},
            {"态度冷淡", "车内有异味", "路线不熟", "迟到", "开车打电话", "驾驶不稳"},
            {"服务一般", "车况一般", "路线一般", "稍有迟到", "驾驶一般", "沟通一般"},
            {"服务不错", "车内干净", "驾驶平稳", "准时", "路线熟悉", "礼貌"},
            {"服务热情", "车内整洁", "驾驶平稳", "准时到达", "路线熟悉", "态度很好"}};
    static final String[][] COMPLAIN = {{"多收费用", "未按里程计费", "额外收费"}, {"态度恶劣", "车内脏乱", "拒载"},
            {"迟到", "绕路", "未到上车点"}};
    final List<Map<String, Object>> charterTypes = List.of(m("chartTypeId", "1", "chartType", "轿车(5座)"),
            m("chartTypeId", "2", "chartType", "商务车(7座)"), m("chartTypeId", "3", "chartType", "中巴(19座)"));
    final List<Map<String, Object>> companies = List.of(
            m("id", "1", "name", "合肥租车蜀山店", "cmpyAddr", "合肥市蜀山区长江西路100号", "districtCode", "340104", "districtName", "蜀山区"),
            m("id", "2", "name", "合肥租车包河店", "cmpyAddr", "合肥市包河区徽州大道200号", "districtCode", "340111", "districtName", "包河区"),
            m("id", "3", "name", "芜湖租车镜湖店", "cmpyAddr", "芜湖市镜湖区中山路10号", "districtCode", "340202", "districtName", "镜湖区"));
    final List<Map<String, Object>> categories = List.of(m("id", "1", "name", "经济型"), m("id", "2", "name", "舒适型"), m("id", "3", "name", "商务型"));
    final List<Map<String, Object>> rentCars = List.of(car("1", "1", "1", "大众", "朗逸", "1.6L", "自动", 5, 150),
            car("2", "1", "2", "丰田", "卡罗拉", "1.2T", "自动", 5, 180), car("3", "2", "1", "本田", "雅阁", "2.0L", "自动", 5, 280),
            car("4", "2", "2", "大众", "帕萨特", "2.0T", "自动", 5, 300), car("5", "3", "1", "别克", "GL8", "2.5L", "自动", 7, 450),
            car("6", "1", "3", "吉利", "帝豪", "1.5L", "手动", 5, 120));

    public static class Passenger {
        public String passId, phone, tokenId, nickName, email = "", imgAvator = "", cashrNum;
        public int sex;
        public double balance;
        public Map<String, Object> address;     // home and company, as passager.showAdress answers it
        public String autoShareTrip = "", autoShareName = "", autoSharePhone = "", autoShareTimeBegin = "", autoShareTimeEnd = "";
        public final List<Map<String, Object>> contacts = new ArrayList<>(), blacklist = new ArrayList<>(),
                wallet = new ArrayList<>(), notices = new ArrayList<>();
    }

    public static class Order {
        public String orderId, genId, passId, cityCode, startAddress, endAddress, endCityCode, endCityName, orderTime,
                comment, tripStatus, payStatus = "0", payFlag = "1", reasonLabel, reasonComment;
        public int carBusn, carType, orderType, orderPrescptType, orderStatus, countPass;
        public Integer carNat;
        public double startLat, startLng, endLat, endLng, preMile, preMoney, feeMoney;
        public Driver driver;
        public long createAt = System.currentTimeMillis(), startAt, endAt;
        public Map<String, Object> bill, eval;
        public boolean deleted;
        public final List<double[]> track = new ArrayList<>();

        public boolean open() { return tripStatus == null || !"234".contains(tripStatus); }
    }

    public static class Driver {
        public final String driverId, name, phone, plateNum, carModel, color, brand, casherNum;
        public final double level;
        public final int icu;
        public double lat, lng;

        Driver(String id, String name, String phone, String plate, String model, String color, String brand, double level, int icu) {
            driverId = id; this.name = name; this.phone = phone; plateNum = plate; carModel = model; this.color = color;
            this.brand = brand; this.level = level; this.icu = icu; casherNum = "D" + id;
        }
    }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String sub;
        final boolean msgResp;

        Fail(String sub, String message, boolean msgResp) { super(message); this.sub = sub; this.msgResp = msgResp; }
    }

    static Fail err(String message) { return new Fail("isv.business-error", message, false); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    static double d(Map<String, String> p, String k) {
        try { return Double.parseDouble(s(p, k)); } catch (NumberFormatException e) { return 0; }
    }

    static int i(Map<String, String> p, String k) { return (int) d(p, k); }

    static double r1(double v) { return Math.round(v * 10) / 10.0; }

    static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    String next() { return String.valueOf(++seq); }

    String code6() { return String.valueOf(100000 + rnd.nextInt(900000)); }

    abstract void push(String phone, String json);

    /** Answers one call: the JSON text for the fields sent. */
    public synchronized String call(Map<String, String> p, String host) {
        String method = s(p, "method");
        Object reply;
        try {
            String tok = s(p, "tokenId");
            if (!tok.isEmpty() && byToken(tok) == null && !method.equals("passager.logout"))
                throw new Fail("isp.session-invalid", "登录已失效，请重新登录", false);
            reply = m("code", "0000", "msg", "success", "response", dispatch(method, p, host));
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail("isp.service-error", "服务器繁忙，请稍后重试", false);
            reply = m("code", "0009", "msg", f.getMessage(), "sub_errors", List.of(m("code", f.sub, "message", f.getMessage())),
                    "response", f.msgResp ? m("msg", f.getMessage()) : null);
        }
        return G.toJson(reply);
    }

    Object dispatch(String method, Map<String, String> p, String host) {
        return switch (method) {
            case "common.getCodeByPhone" -> getCode(p);
            case "passager.logon" -> logon(p);
            case "passager.logout" -> logout(p);
            case "passager.showPassInfo" -> passInfo(me(p));
            case "passager.uploadPassInfo" -> uploadPassInfo(p);
            case "common.appUpload" -> upload(p, host);
            case "passager.uploadImg" -> { me(p).imgAvator = s(p, "imgAvator"); yield null; }
            case "passager.changeMobileNumber" -> changeMobile(p);
            case "passager.sendEmail" -> sendEmail(p);
            case "passager.getEmailVerifyByCode" -> verifyEmail(p);
            case "passager.getVersion" -> m("versionCode", newestVersionCode, "versionName", newestVersionName, "url", newestVersionUrl);
            case "passager.showAdress" -> me(p).address;
            case "passager.setAdress" -> setAddress(p);
            case "passager.deleteAddress" -> deleteAddress(p);
            case "passager.selectContacts" -> me(p).contacts;
            case "passager.addContacts" -> addContact(p);
            case "passager.delContacts" -> delContact(p);
            case "passager.selectShare" -> selectShare(me(p));
            case "passager.share" -> share(p);
            case "passager.addBlack" -> addBlack(p);
            case "passager.selectblacklist" -> me(p).blacklist;
            case "passager.relieveBlack" -> relieveBlack(p);
            case "passager.getCityList" -> cityList(s(p, "cityName"));
            case "common.getRandomCarXy" -> randomCars(p);
            case "order.getFuturePrice" -> futurePrice(p);
            case "dsnorder.getFuturePrice" -> m("money", String.valueOf(r1(daijiaFare(d(p, "preMile")))));
            case "order.placeCarOrder", "dsnorder.placeCarOrder" -> placeOrder(p, method.startsWith("dsn"));
            case "passengers.remindPassOrder" -> remind(me(p));
            case "passengers.passNoPayOrder" -> noPay(me(p));
            case "passenger.passIsContinueWaitSendCar" -> {
                if (!order(p, false).open()) throw err("订单已结束");
                yield m("msg", "继续为您派车");
            }
            case "order.getTripStatus", "passenger.getDriverInfoAndTripStatus" -> tripStatus(order(p, false));
            case "user.getLabel" -> LABELS.getOrDefault(s(p, "paramType"), List.of());
            case "user.getEvaluateLabel" -> m("value1", EVAL[0], "value2", EVAL[1], "value3", EVAL[2], "value4", EVAL[3], "value5", EVAL[4]);
            case "user.getComplainLabel" -> m("value1", COMPLAIN[0], "value2", COMPLAIN[1], "value3", COMPLAIN[2]);
            case "order.submitCancelOrder", "order.submitCancelBagOrder" -> cancel(p);
            case "user.SubmitJujde" -> judge(p);
            case "driver.getCarCoorByDriverId" -> driverPos(s(p, "driverId"));
            case "user.userSeekHelpInfo" -> seekHelp(p);
            case "user.userCompliant" -> { me(p); complaints.add(new LinkedHashMap<>(p)); yield m("msg", "投诉成功"); }
            case "order.getPassHistoryTrip" -> history(p);
            case "order.delectTripInfo" -> deleteTrips(p);
            case "order.getPassHistoryTripInfo" -> track(p);
            case "order.getPassTripDetail" -> tripDetail(p);
            case "user.getPassBillDetails" -> bill(order(p, true));
            case "cash.selectUserBill" -> page(byCash(s(p, "casherId")).wallet, p);
            case "cash.selectAccountInfo" -> m("list", List.of(m("countMoney", byCash(s(p, "casherNum")).balance)));
            case "cash.getPassCashDetails" -> cashDetail(s(p, "logCashRcrdId"));
            case "cash.balanceConsume", "cash.cashConsume" -> consume(p, method.equals("cash.balanceConsume"));
            case "cash.wxPay" -> wxPay(p);
            case "cash.getPrivateKey" -> privateKey();
            case "cash.thirdPartyConsume", "cash.rechargeUser" -> thirdParty(p, method.equals("cash.rechargeUser"));
            case "common.noticeInfoList" -> notices(p);
            case "common.readNotice", "common.delNotice" -> notice(p, method.equals("common.delNotice"));
            case "charter.carType" -> charterTypes;
            case "charter.predictTripMoney" -> m("totalPrePrice", String.valueOf(charterPrice(p)));
            case "charter.createOrder" -> charterOrder(p);
            case "charter.getPassCharterOrderInfo" -> charterList(p);
            case "charter.getOrderDetailInfoByOrderId" -> find(charterOrders, s(p, "orderId"));
            case "rent.getCmpyInfo" -> companies.stream().filter(c -> s(p, "code").length() < 4
                    || ((String) c.get("districtCode")).startsWith(s(p, "code").substring(0, 4))).toList();
            case "rent.getCategory" -> categories;
            case "rent.getRentCarInfoByCategoryId" -> rentCarList(p);
            case "rent.createOrder" -> rentOrder(p);
            case "rent.getRentOrderInfoByPassId" -> page(rentOrders.stream()
                    .filter(o -> o.get("passId").equals(s(p, "passId"))).toList(), p);
            default -> throw new Fail("isp.method-not-found", "接口不存在: " + method, false);
        };
    }

    // ---- account ----
    Passenger byToken(String t) {
        for (Passenger ps : passengers.values()) if (t.equals(ps.tokenId)) return ps;
        return null;
    }

    public Passenger byPhone(String phone) {
        for (Passenger ps : passengers.values()) if (ps.phone.equals(phone)) return ps;
        return null;
    }

    /** The calling passenger: by token, else by the passenger id fields the calls send. */
    Passenger me(Map<String, String> p) {
        Passenger ps = s(p, "tokenId").isEmpty() ? null : byToken(s(p, "tokenId"));
        for (String k : new String[]{"passId", "userId", "fromUserId"})
            if (ps == null) ps = passengers.get(s(p, k));
        if (ps == null) throw err("请先登录");
        return ps;
    }

    Passenger byCash(String num) {
        for (Passenger ps : passengers.values()) if (ps.cashrNum.equals(num)) return ps;
        throw err("资金账户不存在");
    }

    Object getCode(Map<String, String> p) {
        String phone = s(p, "loginMobile");
        if (!phone.matches("1\\d{10}")) throw new Fail("isv.phone-invalid", "手机号码格式不正确", true);
        codes.put(phone, code6());
        return m("msg", "验证码已发送，请注意查收");
    }

    void checkCode(String key, String code) {
        if (!codes.containsKey(key)) throw err("请先获取验证码");
        if (!codes.get(key).equals(code)) throw err("验证码错误");
        codes.remove(key);
    }

    Object logon(Map<String, String> p) {
        String phone = s(p, "loginMobile");
        checkCode(phone, s(p, "code"));
        Passenger ps = login(phone);
        return m("passId", ps.passId, "tokenId", ps.tokenId, "loginMobile", ps.phone);
    }

    /** Registers the phone on first use and opens a new session (the old token stops working). */
    public synchronized Passenger login(String phone) {
        Passenger ps = byPhone(phone);
        if (ps == null) {
            ps = new Passenger();
            ps.passId = next();
            ps.phone = phone;
            ps.nickName = phone.substring(0, 3) + "****" + phone.substring(7);
            ps.cashrNum = "C" + ps.passId;
            passengers.put(ps.passId, ps);
            notice(ps, "欢迎使用", "欢迎使用约车出行，祝您出行愉快！");
        }
        ps.tokenId = UUID.randomUUID().toString().replace("-", "");
        return ps;
    }

    Object logout(Map<String, String> p) {
        Passenger ps = byToken(s(p, "sessionId"));
        if (ps != null) ps.tokenId = null;
        return null;
    }

    Object passInfo(Passenger ps) {
        return m("passId", ps.passId, "nickName", ps.nickName, "sex", ps.sex, "email", ps.email, "imgAvator", ps.imgAvator,
                "cashrNum", ps.cashrNum, "loginMobile", ps.phone);
    }

    Object uploadPassInfo(Map<String, String> p) {
        Passenger ps = me(p);
        ps.nickName = s(p, "nickName");
        ps.email = s(p, "email");
        ps.sex = "1".equals(s(p, "sex")) ? 1 : 0;
        return m("msg", "保存成功");
    }

    Object upload(Map<String, String> p, String host) {
        me(p);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(s(p, "files")).getAsJsonArray()) {
            String content = e.getAsJsonObject().get("content").getAsString(), name = next() + "." + e.getAsJsonObject().get("suffix").getAsString();
            byte[] b;
            try { b = Base64.getMimeDecoder().decode(content); } catch (IllegalArgumentException x) { b = content.getBytes(); }
            files.put(name, b);
            out.add(m("filePath", "http://" + host + "/files/" + name));
        }
        return m("files", out);
    }

    Object changeMobile(Map<String, String> p) {
        Passenger ps = me(p);
        String phone = s(p, "loginMobile");
        checkCode(phone, s(p, "code"));
        if (byPhone(phone) != null && byPhone(phone) != ps) throw err("该手机号已被注册");
        ps.phone = phone;
        return m("msg", "手机号修改成功");
    }

    Object sendEmail(Map<String, String> p) {
        if (!s(p, "email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw err("邮箱格式不正确");
        codes.put(s(p, "email"), code6());
        return m("msg", "验证码已发送至邮箱");
    }

    Object verifyEmail(Map<String, String> p) {
        Passenger ps = me(p);
        checkCode(s(p, "email"), s(p, "code"));
        ps.email = s(p, "email");
        return m("msg", "绑定成功");
    }

    // ---- settings ----
    Object setAddress(Map<String, String> p) {
        Passenger ps = me(p);
        if (s(p, "addrHomeOrCompy").isEmpty()) throw new Fail("isv.address-empty", "地址不能为空", true);
        if (ps.address == null) ps.address = m("settingId", next());
        String pre = "1".equals(s(p, "type")) ? "Home" : "Cmpy", city = pre.equals("Home") ? "home" : "cmpy";
        ps.address.putAll(m("addr" + pre, s(p, "addrHomeOrCompy"), "addr" + pre + "Del", s(p, "addrHomeOrCompyDel"),
                "addr" + pre + "Lat", d(p, "addrHomeOrCompyLat"), "addr" + pre + "Lng", d(p, "addrHomeOrCompyLng"),
                city + "CityCode", s(p, "addrHomeOrCompyCityCode"), city + "CityName", s(p, "addrHomeOrCompyCityName")));
        return m("msg", "设置成功");
    }

    Object deleteAddress(Map<String, String> p) {
        Passenger ps = me(p);
        String pre = "1".equals(s(p, "type")) ? "Home" : "Cmpy";
        if (ps.address == null || ps.address.get("addr" + pre) == null) throw new Fail("isv.address-none", "该地址不存在", true);
        ps.address.keySet().removeIf(k -> k.contains(pre) || k.startsWith(pre.toLowerCase()));
        return m("msg", "删除成功");
    }

    Object addContact(Map<String, String> p) {
        Passenger ps = me(p);
        String phone = s(p, "phone").replaceAll("[ -]", "");
        if (!phone.matches("\\d{7,12}")) throw err("手机号码格式不正确");
        if (ps.contacts.size() >= 5) throw err("紧急联系人最多5个");
        for (Map<String, Object> c : ps.contacts) if (c.get("phone").equals(phone)) throw err("该联系人已存在");
        ps.contacts.add(m("name", s(p, "name"), "phone", phone, "emgtInfoId", next()));
        return null;
    }

    Object delContact(Map<String, String> p) {
        if (!me(p).contacts.removeIf(c -> c.get("emgtInfoId").equals(s(p, "emgtInfoId")))) throw err("联系人不存在");
        return null;
    }

    Object selectShare(Passenger ps) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : ps.contacts)
            list.add(m("name", c.get("name"), "phone", c.get("phone"), "status", c.get("phone").equals(ps.autoSharePhone) ? "1" : "0"));
        return m("list", list, "autoShareTrip", ps.autoShareTrip, "autoShareTimeBegin", ps.autoShareTimeBegin,
                "autoShareTimeEnd", ps.autoShareTimeEnd);
    }

    Object share(Map<String, String> p) {
        Passenger ps = me(p);
        ps.autoShareTrip = s(p, "autoShareTrip");
        ps.autoShareName = s(p, "autoShareName");
        ps.autoSharePhone = s(p, "autoSharePhone");
        ps.autoShareTimeBegin = s(p, "autoShareTimeBegin");
        ps.autoShareTimeEnd = s(p, "autoShareTimeEnd");
        return m("msg", "设置成功");
    }

    Object addBlack(Map<String, String> p) {
        Passenger ps = me(p);
        Order o = order(p, true);
        if (o.driver == null || !o.driver.driverId.equals(s(p, "driverId"))) throw err("该订单没有此司机");
        for (Map<String, Object> b : ps.blacklist) if (b.get("drvId").equals(o.driver.driverId)) throw err("该司机已经在黑名单中了");
        Driver dr = o.driver;
        ps.blacklist.add(m("name", dr.name, "drvId", dr.driverId, "plateNum", dr.plateNum, "carColor", dr.color, "blackDesc", "",
                "creatTime", time(System.currentTimeMillis()), "orderStartAddress", o.startAddress, "orderEndAddress", o.endAddress));
        return m("msg", "操作成功");
    }

    Object relieveBlack(Map<String, String> p) {
        if (!me(p).blacklist.removeIf(b -> b.get("drvId").equals(s(p, "driverId")))) throw err("该司机不在黑名单中");
        return m("msg", "解除成功");
    }

    String[] city(String code) {
        for (String[] c : CITIES) if (code.startsWith(c[0])) return c;
        return null;
    }

    Object cityList(String name) {
        String n = name.replaceAll("市$", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] c : CITIES)
            if (!n.isEmpty() && c[1].equals(n))
                rows.add(m("cityCode", c[0], "cityName", c[1] + "市", "busnStatus", Integer.parseInt(c[2]), "flyName", c[3],
                        "flyAddress", c[4], "lat", c[5], "lng", c[6], "flyCode", c[7]));
        if (rows.isEmpty()) rows.add(m("cityName", name, "busnStatus", 0));
        return rows;
    }

    // ---- orders ----
    Object randomCars(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            double la = d(p, "lat") + (rnd.nextDouble() - 0.5) / 100, ln = d(p, "lng") + (rnd.nextDouble() - 0.5) / 100;
            list.add(m("icu", "c" + k, "c" + k, List.of(m("lat", "" + la, "long", "" + ln),
                    m("lat", "" + (la + 0.0005), "long", "" + (ln + 0.0005)))));
        }
        return m("carNum", list.size(), "posList", list);
    }

    /** {start price, mileage price, far-away price} of a ride of km kilometres. */
    static double[] fare(boolean taxi, int carType, double km) {
        double start = taxi ? 8 : carType == 2 ? 12 : carType == 3 ? 15 : 10, perKm = taxi ? 1.8 : carType == 2 ? 2.5 : carType == 3 ? 3 : 2;
        return new double[]{start, r1(Math.max(0, km - 3) * perKm), r1(Math.max(0, km - 15))};
    }

    static double daijiaFare(double km) { return 39 + Math.max(0, km - 10) * 2; }

    int rate(String cityCode, boolean taxi) {
        String[] c = city(cityCode);
        return taxi || c == null ? 100 : Integer.parseInt(c[8]);
    }

    Object futurePrice(Map<String, String> p) {
        String[] c = city(s(p, "cityCode"));
        if (c == null || c[2].equals("0")) throw err("当前城市暂未开通服务");
        boolean taxi = i(p, "carNat") == 1;
        double[] f = fare(taxi, i(p, "carType"), d(p, "preMile"));
        double a = r1(f[0] + f[1] + f[2]), rate = rate(c[0], taxi) / 100.0, after = r1(a * rate);
        return m("ruleRateMoney", "" + after, "ruleRate", "" + rate, "aMoney", "" + a, "bMoney", "" + r1(after * 0.8));
    }

    Object placeOrder(Map<String, String> p, boolean daijia) {
        Passenger ps = me(p);
        if (s(p, "orderEndAddress").isEmpty() || s(p, "orderEndLat").isEmpty()) throw err("请输入目的地");
        for (Order o : orders.values())
            if (o.passId.equals(ps.passId) && o.open()) throw err("您有未完成的订单");
            else if (o.passId.equals(ps.passId) && "2".equals(o.tripStatus) && "0".equals(o.payStatus)) throw err("您有未支付的订单，请先支付");
        Order o = new Order();
        o.orderId = next();
        o.genId = next();
        o.passId = ps.passId;
        o.cityCode = s(p, "cityCode");
        o.carBusn = daijia ? 3 : i(p, "carBusn");
        o.carNat = daijia ? null : i(p, "carNat");
        o.carType = i(p, "carType");
        o.orderType = i(p, "orderType");
        o.orderPrescptType = i(p, "orderPrescptType");
        o.countPass = Math.max(1, i(p, "countPass"));
        o.startAddress = s(p, "orderStartAddress");
        o.startLat = d(p, "orderStartLat");
        o.startLng = d(p, "orderStartLng");
        o.endAddress = s(p, "orderEndAddress");
        o.endLat = d(p, "orderEndLat");
        o.endLng = d(p, "orderEndLng");
        o.endCityCode = s(p, "orderEndCityCode");
        o.endCityName = s(p, "orderEndCityName");
        o.orderTime = s(p, "orderTime").isEmpty() ? time(o.createAt) : s(p, "orderTime");
        o.preMile = d(p, "preMile");
        o.preMoney = d(p, "preMoney");
        o.feeMoney = "1".equals(s(p, "isAddFee")) ? d(p, "feeMoney") : 0;
        o.comment = s(p, "comment");
        orders.put(o.orderId, o);
        return m("orderId", o.orderId);
    }

    /** The passenger's order named by the orderId field; mustBeMine checks the caller owns it. */
    Order order(Map<String, String> p, boolean mustBeMine) {
        Order o = orders.get(s(p, "orderId"));
        if (o == null || mustBeMine && !o.passId.equals(me(p).passId)) throw err("订单不存在");
        return o;
    }

    Map<String, Object> driverMap(Driver dr) {
        return m("driverId", dr.driverId, "name", dr.name, "loginMobile", dr.phone, "plateNum", dr.plateNum, "carModel", dr.carModel,
                "plateColor", dr.color, "carColor", dr.color, "brand", dr.brand, "level", dr.level, "avgEvalStar", dr.level,
                "casherNum", dr.casherNum, "icu", dr.icu, "imgAvator", "");
    }

    static boolean carpool(Order o) { return o.orderType == 1 && o.carBusn != 0; }

    /** The seat price quoted for the order's city, car and distance (bMoney of order.getFuturePrice). */
    double seatPrice(Order o) {
        Object seat = ((Map<?, ?>) futurePrice(Map.of("cityCode", o.cityCode, "carNat", "" + o.carNat, "carType", "" + o.carType,
                "preMile", "" + o.preMile))).get("bMoney");
        return Double.parseDouble((String) seat);
    }

    Object remind(Passenger ps) {
        for (Order o : orders.values())
            if (o.passId.equals(ps.passId) && o.open()) {
                Map<String, Object> info = m("orderId", o.orderId, "orderStatus", o.orderStatus, "orderType", o.orderType,
                        "carBusn", o.carBusn, "carType", o.carType, "carNat", o.carNat, "price", "" + (carpool(o) ? seatPrice(o) : o.preMoney),
                        "orderPrescptType", o.orderPrescptType, "orderStartAddress", o.startAddress, "orderStartLat", o.startLat,
                        "orderStartLng", o.startLng, "orderEndAddress", o.endAddress, "orderEndLat", o.endLat,
                        "orderEndLng", o.endLng, "orderTime", o.orderTime);
                if (carpool(o)) info.put("seatNumber", "" + o.countPass); // seats taken in a carpool
                Map<String, Object> r = o.driver == null ? m() : driverMap(o.driver);
                r.put("tripStatus", o.tripStatus);
                r.put("orderInfo", info);
                return List.of(r);
            }
        return null;
    }

    Object noPay(Passenger ps) {
        for (Order o : orders.values())
            if (o.passId.equals(ps.passId) && "2".equals(o.tripStatus) && "0".equals(o.payStatus))
                return m("state", "1", "orderId", o.orderId);
        return m("state", "0");
    }

    Object tripStatus(Order o) {
        Map<String, Object> r = o.driver == null ? m() : driverMap(o.driver);
        r.put("tripStatus", o.tripStatus);
        return r;
    }

    Object cancel(Map<String, String> p) {
        Order o = order(p, true);
        if ("34".contains(o.tripStatus == null ? "x" : o.tripStatus)) throw err("订单已经被取消");
        if ("2".equals(o.tripStatus)) throw err("行程已结束，无法取消订单");
        if ("1".equals(o.tripStatus)) throw err("行程已开始，无法取消订单");
        o.tripStatus = "3";
        o.endAt = System.currentTimeMillis();
        o.reasonLabel = s(p, "reasonLabel");
        o.reasonComment = s(p, "reasonComment");
        return m("msg", "取消成功");
    }

    Object judge(Map<String, String> p) {
        Order o = order(p, true);
        if (!"2".equals(o.tripStatus)) throw err("行程尚未结束，不能评价");
        if (o.eval != null) throw err("该订单已评价");
        o.eval = m("evalLevel", i(p, "evalLevel"), "evalLabel", s(p, "evalLabel"), "evalContent", s(p, "evalContent"));
        return null;
    }

    Order openOrderOf(Driver dr) {
        for (Order o : orders.values()) if (o.driver == dr && o.open()) return o;
        return null;
    }

    /** The driver's car moves a third of the way to the pickup (or, in trip, to the destination) on each poll. */
    Object driverPos(String driverId) {
        for (Driver dr : drivers)
            if (dr.driverId.equals(driverId)) {
                Order o = openOrderOf(dr);
                if (o != null) {
                    boolean inTrip = "1".equals(o.tripStatus);
                    dr.lat += ((inTrip ? o.endLat : o.startLat) - dr.lat) / 3;
                    dr.lng += ((inTrip ? o.endLng : o.startLng) - dr.lng) / 3;
                    if (inTrip) o.track.add(new double[]{dr.lat, dr.lng});
                }
                return m("rcrdLat", dr.lat, "rcrdLng", dr.lng);
            }
        return null;
    }

    Object seekHelp(Map<String, String> p) {
        Passenger ps = me(p);
        if (ps.contacts.isEmpty())
            throw new Fail("isv.user-userSeekHelpInfo-service-error:NOT_FIND_MAN", "您尚未设置紧急联系人", false);
        helps.add(new LinkedHashMap<>(p));
        return "已将您的位置发送给紧急联系人" + ps.contacts.get(0).get("name");
    }

    // ---- trips and bills ----
    Object history(Map<String, String> p) {
        Passenger ps = me(p);
        boolean daijia = "3".equals(s(p, "carBusn"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : orders.values())
            if (o.passId.equals(ps.passId) && !o.deleted && !o.open() && (o.carBusn == 3) == daijia)
                rows.add(0, m("orderId", o.orderId, "genId", o.genId, "carBusn", o.carBusn, "carNat", o.carNat == null ? 0 : o.carNat,
                        "endTime", time(o.endAt), "orderStartAddress", o.startAddress, "orderEndAddress", o.endAddress,
                        "payStatus", o.payStatus, "tripStatus", o.tripStatus, "payFlag", o.payFlag));
        return page(rows, p);
    }

    Map<String, Object> page(List<?> all, Map<String, String> p) {
        int size = Math.max(1, i(p, "pageSize") == 0 ? 10 : i(p, "pageSize")), no = Math.max(1, i(p, "pageNo"));
        int from = Math.min(all.size(), (no - 1) * size);
        return m("total", all.size(), "totalPage", (all.size() + size - 1) / size,
                "result", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    Order byGenId(String genId) {
        for (Order o : orders.values()) if (o.genId.equals(genId)) return o;
        throw err("行程不存在");
    }

    Object deleteTrips(Map<String, String> p) {
        Passenger ps = me(p);
        for (String g : s(p, "genId").split(";"))
            if (!g.isEmpty() && byGenId(g).passId.equals(ps.passId)) byGenId(g).deleted = true;
        return null;
    }

    List<double[]> points(Order o) {
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{o.startLat, o.startLng});
        if (o.track.isEmpty()) pts.add(new double[]{(o.startLat + o.endLat) / 2, (o.startLng + o.endLng) / 2});
        pts.addAll(o.track);
        pts.add(new double[]{o.endLat, o.endLng});
        return pts;
    }

    /** The track as segments, newest first. */
    Object track(Map<String, String> p) {
        Order o = byGenId(s(p, "genId"));
        List<double[]> pts = points(o);
        List<Map<String, Object>> segs = new ArrayList<>();
        for (int k = 1; k < pts.size(); k++)
            segs.add(0, m("START_RCRD_LAT", pts.get(k - 1)[0], "START_RCRD_LNG", pts.get(k - 1)[1],
                    "END_RCRD_LAT", pts.get(k)[0], "END_RCRD_LNG", pts.get(k)[1]));
        return List.of(m("coorList", segs));
    }

    Object tripDetail(Map<String, String> p) {
        Order o = order(p, true);
        Map<String, Object> r = o.driver == null ? m() : driverMap(o.driver);
        List<Map<String, Object>> coor = new ArrayList<>();
        for (double[] pt : points(o)) coor.add(m("RCRD_LAT", pt[0], "RCRD_LNG", pt[1]));
        r.putAll(m("orderId", o.orderId, "carType", o.carType, "carBusn", "" + o.carBusn, "cityCode", o.cityCode,
                "tripMoney", o.bill == null ? 0 : o.bill.get("totalMoney"), "flag", o.eval == null ? 0 : 1, "tripImg", "", "coorList", coor));
        if (o.eval != null) r.putAll(o.eval);
        return List.of(r);
    }

    Object bill(Order o) {
        if (o.bill == null) throw err("行程尚未结束，暂无账单");
        return o.bill;
    }

    void makeBill(Order o) {
        double km = o.preMile > 0 ? o.preMile : Math.hypot(o.endLat - o.startLat, o.endLng - o.startLng) * 111;
        boolean taxi = o.carNat != null && o.carNat == 1;
        double[] f = o.carBusn == 3 ? new double[]{39, r1(daijiaFare(km) - 39), 0} : fare(taxi, o.carType, km);
        double dur = r1((o.endAt - o.startAt) / 60000 * 0.5), pre = r1(f[0] + f[1] + f[2] + dur);
        int rate = o.carBusn == 3 ? 100 : rate(o.cityCode, taxi);
        o.bill = m("startPrice", f[0], "mileagePirce", f[1], "farAwayMoney", f[2], "serviceMoney", 0.0, "timeDurationPrice", dur,
                "feeMoney", o.feeMoney, "preRuleRateMoney", "" + r1(pre + o.feeMoney), "ruleRate", "" + rate,
                "totalMoney", r1(pre * rate / 100 + o.feeMoney));
    }

    // ---- wallet ----
    Map<String, Object> record(Passenger ps, boolean income, int payMethod, double amount, String payCasher, String recvCasher) {
        ps.balance = Math.round((ps.balance + (income ? amount : -amount)) * 100) / 100.0;
        Map<String, Object> r = m("logCashRcrdId", next(), "cashTime", System.currentTimeMillis(), "countResult", ps.balance,
                "cashMethod", income ? 0 : 1, "payMethod", payMethod, "incomeNum", income ? amount : 0.0, "payNum", income ? 0.0 : amount,
                "transNum", "T" + System.currentTimeMillis() + seq, "payCasherId", payCasher, "recvCasherId", recvCasher);
        ps.wallet.add(0, r);
        return r;
    }

    Object cashDetail(String id) {
        for (Passenger ps : passengers.values())
            for (Map<String, Object> r : ps.wallet)
                if (r.get("logCashRcrdId").equals(id))
                    return m("payNum", (double) r.get("incomeNum") + (double) r.get("payNum"), "payCasherId", r.get("payCasherId"),
                            "recvCasherId", r.get("recvCasherId"), "payMethod", r.get("payMethod"),
                            "cashTime", time((long) r.get("cashTime")), "transNum", r.get("transNum"));
        throw err("交易记录不存在");
    }

    Order payable(Map<String, String> p, Passenger ps) {
        Order o = orders.get(s(p, "orderId"));
        if (o == null || !o.passId.equals(ps.passId)) throw err("订单不存在");
        if (o.bill == null) throw err("行程尚未结束");
        if ("1".equals(o.payStatus)) throw err("该订单已支付");
        return o;
    }

    Object consume(Map<String, String> p, boolean balance) {
        Passenger ps = byCash(s(p, "payCasherId"));
        Order o = payable(p, ps);
        double total = (double) o.bill.get("totalMoney");
        if (balance) {
            if (ps.balance < total) throw err("余额不足，请先充值");
            record(ps, false, 0, total, ps.cashrNum, o.driver.casherNum);
        }
        o.payStatus = "1";
        o.payFlag = balance ? "1" : "0";
        return m("msg", "支付成功");
    }

    Object wxPay(Map<String, String> p) {
        if (i(p, "totalFee") <= 0) throw err("支付金额有误");
        lastOutTradeNo = next() + System.currentTimeMillis();
        // The prepayid and sign are made locally, the sign as random hex, rather than issued by
        // WeChat Pay's order API, which returns the prepay id and expects a sign computed over the
        // fields.
        return m("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + lastOutTradeNo, "noncestr",
                Long.toHexString(rnd.nextLong()), "timestamp", "" + System.currentTimeMillis() / 1000, "packag", "Sign=WXPay",
                "package", "Sign=WXPay", "sign", Long.toHexString(rnd.nextLong()), "outTradeNo", lastOutTradeNo);
    }

    Object privateKey() {
        try {
            if (keyPrivate == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                keyPrivate = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
            }
            return Base64.getEncoder().encodeToString(keyPrivate.getBytes());
        } catch (Exception e) {
            throw err("密钥生成失败");
        }
    }

    /** Alipay or WeChat results count only for trade numbers a test confirmed; otherwise the order or top-up stays unpaid. */
    Object thirdParty(Map<String, String> p, boolean recharge) {
        if (!"1".equals(s(p, "cashStatus"))) return null;
        if (!paidTradeNos.remove(s(p, "outTradeNo"))) throw err("未收到支付结果，请稍后查询");
        Passenger ps = byCash(s(p, recharge ? "recvCasherId" : "payCasherId"));
        if (recharge) return record(ps, true, i(p, "cashMethod"), d(p, "payMoneyCount"), "", ps.cashrNum);
        Order o = orders.get(s(p, "orderId"));
        if (o == null) { // a charter order
            find(charterOrders, s(p, "orderId")).put("payState", 1);
            return null;
        }
        if (o.open() && carpool(o)) { // seats bought on an unfinished carpool order, at the seat price quoted
            o.countPass += (int) Math.round(d(p, "payMoneyCount") / seatPrice(o));
            return null;
        }
        o = payable(p, ps);
        o.payStatus = "1";
        o.payFlag = "1";
        return null;
    }

    // ---- notices ----
    void notice(Passenger ps, String title, String content) {
        ps.notices.add(0, m("noticeId", next(), "noticeMsgTitle", title, "noticeMsgContent", content,
                "sendTime", time(System.currentTimeMillis()), "readStatus", 0));
    }

    Object notices(Map<String, String> p) {
        Map<String, Object> r = page(me(p).notices, p);
        if (me(p).notices.isEmpty()) r.remove("result");
        return r;
    }

    Object notice(Map<String, String> p, boolean delete) {
        for (Passenger ps : passengers.values())
            for (Map<String, Object> n : ps.notices)
                if (n.get("noticeId").equals(s(p, "noticeId"))) {
                    if (delete) ps.notices.remove(n);
                    else n.put("readStatus", 1);
                    return null;
                }
        throw err("通知不存在");
    }

    // ---- charter and rental ----
    static Map<String, Object> find(List<Map<String, Object>> list, String orderId) {
        for (Map<String, Object> o : list) if (o.get("orderId").equals(orderId)) return o;
        throw err("订单不存在");
    }

    static int charterPrice(Map<String, String> p) {
        int type = Math.max(1, Math.min(3, i(p, "carTypeId"))), day = new int[]{400, 600, 1200}[type - 1], km = new int[]{2, 3, 5}[type - 1];
        double trip = day * Math.max(1, i(p, "chartDays")) + km * d(p, "orderMile") * ("1".equals(s(p, "roungStatus")) ? 2 : 1);
        return (int) Math.round(Math.max(1, i(p, "carNum")) * trip + ("1".equals(s(p, "waitStatus")) ? 50 * d(p, "waitTime") : 0));
    }

    Object charterOrder(Map<String, String> p) {
        Passenger ps = me(p);
        if (s(p, "contactName").isEmpty() || s(p, "contactMobile").isEmpty()) throw err("请填写联系人及电话");
        if (s(p, "orderStartAddr").isEmpty() || s(p, "orderEndAddr").isEmpty()) throw err("请填写出发地和目的地");
        Map<String, Object> o = new LinkedHashMap<>(p);
        o.remove("method");
        String type = s(p, "carTypeId");
        o.putAll(m("orderId", next(), "passId", ps.passId, "passNum", i(p, "passNum"), "carNum", i(p, "carNum"),
                "roungStatus", i(p, "roungStatus"), "chartDays", Math.max(1, i(p, "chartDays")), "waitStatus", i(p, "waitStatus"),
                "chartType", charterTypes.stream().filter(t -> t.get("chartTypeId").equals(type)).map(t -> t.get("chartType")).findFirst().orElse(""),
                "totalMoney", charterPrice(p), "orderState", 0, "payState", 0, "createTime", time(System.currentTimeMillis())));
        charterOrders.add(0, o);
        return m("orderId", o.get("orderId"), "totalPrePrice", "" + o.get("totalMoney"));
    }

    Object charterList(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : charterOrders)
            if (o.get("passId").equals(s(p, "passId"))) {
                int st = (int) o.get("orderState");  // the list shows both states as the text the detail screen gives them
                rows.add(m("orderId", o.get("orderId"), "orderStartTime", o.get("orderStartTime"),
                        "orderState", st == 0 ? "未确认" : st == 1 ? "已确认" : st == 3 ? "订单作废" : "已退款",
                        "payState", (int) o.get("payState") == 0 ? "未支付" : "已支付", "totalMoney", o.get("totalMoney")));
            }
        return m("total", rows.size(), "totalPage", 1, "result", rows);
    }

    Map<String, Object> car(String id, String cat, String cmpy, String brand, String model, String vol, String gear, int seats, double price) {
        return m("carId", id, "categoryId", cat, "cmpyId", cmpy, "brand", brand, "model", model, "engineOutVol", vol,
                "speedChangingTypeStr", gear, "seats", seats, "price", price, "depositPrice", 3000.0, "insurPrice", 50.0, "sdew", 0.0,
                "imgPath", "", "takeWayStr", "到店取车", "Address", companies.get(Integer.parseInt(cmpy) - 1).get("cmpyAddr"));
    }

    static long parse(String t) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"})
            try { return new SimpleDateFormat(f).parse(t).getTime(); } catch (Exception ignored) { }
        return 0;
    }

    static int days(Map<String, String> p) {
        if (i(p, "rentDays") > 0) return i(p, "rentDays");  // the days the app counted, where it sends them (the order)
        long b = parse(s(p, "rentBeginTime")), e = parse(s(p, "rentEndTime"));
        return b == 0 || e <= b ? 1 : (int) Math.max(1, (e - b + 86399999L) / 86400000L);
    }

    boolean booked(Object carId, Map<String, String> p) {
        long b = parse(s(p, "rentBeginTime")), e = parse(s(p, "rentEndTime"));
        for (Map<String, Object> o : rentOrders)
            if (o.get("carId").equals(carId) && b < parse((String) o.get("rentEndTime")) && parse((String) o.get("rentBeginTime")) < e) return true;
        return false;
    }

    Map<String, Object> rentRow(Map<String, Object> c, Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<>(c);
        r.putAll(m("rentBeginTime", s(p, "rentBeginTime"), "rentEndTime", s(p, "rentEndTime"), "rentDays", days(p),
                "rentAmount", (int) ((double) c.get("price") * days(p))));
        return r;
    }

    Object rentCarList(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : rentCars)
            if (c.get("categoryId").equals(s(p, "id")) && (s(p, "cmpyId").isEmpty() || c.get("cmpyId").equals(s(p, "cmpyId")))
                    && !booked(c.get("carId"), p)) rows.add(rentRow(c, p));
        return page(rows, p);
    }

    Object rentOrder(Map<String, String> p) {
        Passenger ps = me(p);
        Map<String, Object> c = rentCars.stream().filter(x -> x.get("carId").equals(s(p, "carId"))).findFirst().orElseThrow(() -> err("车辆不存在"));
        if (parse(s(p, "rentBeginTime")) == 0 || parse(s(p, "rentEndTime")) <= parse(s(p, "rentBeginTime"))) throw err("请选择正确的租车时间");
        if (booked(c.get("carId"), p)) throw err("该车辆在所选时间已被预订");
        Map<String, Object> o = rentRow(c, p);
        o.putAll(m("orderId", next(), "passId", ps.passId, "takePosition", s(p, "takePosition"), "orderCreateTime", time(System.currentTimeMillis()),
                "collectCatType", s(p, "collectCatType")));
        rentOrders.add(0, o);
        return m("orderId", o.get("orderId"), "rentAmount", o.get("rentAmount"));
    }
}
