package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A stand-in for the PK community's game server, so that the app and its tests run on this
 * machine. It is not a rebuild of the real server: it answers every cmd the client sends from a
 * small in-memory store (players by communityid, battles with members, scores and news, the boards,
 * one flash sale), so that answers follow from the requests. Any other cmd, and statisticv07,
 * gets <st>0</st>. GET /img/NAME serves a player's uploaded picture or a plain square.
 * Run: java stubs/server/gameserver/GameServer.java PORT
 * Test hooks: shared(), reset(), requests(cmd), url (the v07 url), setBeans(cid, n),
 * openSale() (the sale opens now; by default it opens a minute after the start or reset).
 */
public class GameServer {
	static final int COST = 200;// 下战书/应战的花费
	static final long DAY = 24 * 3600 * 1000L;
	private static GameServer shared;

	public final String url;
	private final String base;
	private final HttpServer server;
	private final Map<String, List<String>> requests = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Battle> battles = new ArrayList<>();
	private long saleStart;
	private int freeLeft, halfLeft;

	static class User {
		String cid, uid, nick, sex = "0", age = "18", level = "", levelDesc = "";
		int beans = 1000, best, acceptCount;
		boolean isNew = true, nameChanged, registered, tookPart, bought;
		String listDay, topUpDay, acceptDay;
		byte[] pic;
	}

	static class Battle {
		String id;
		User owner;
		long created;
		int award = COST;
		final Map<User, int[]> members = new LinkedHashMap<>();// {score}
		final Map<User, Long> joined = new HashMap<>();
		final List<Object[]> news = new ArrayList<>();// {user, type, num, time}
		boolean settled;

		/** Over once less than a second is left, when remain() sends "0". */
		boolean over(long now) {
			return created + DAY - now < 1000;
		}

		List<User> ranking() {
			List<User> list = new ArrayList<>(members.keySet());
			list.sort(Comparator.comparingInt((User u) -> -members.get(u)[0]));
			return list;
		}
	}

	public GameServer(int port) throws Exception {
		base = "http://localhost:" + port;
		url = base + "/cogame/v07/op.jsp";
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		reset();
		server.start();
	}

	/** The server on the port that src/main/assets/tompkgame.properties names, started once. */
	public static synchronized GameServer shared() {
		if (shared == null) {
			try (InputStream in = new FileInputStream("src/main/assets/tompkgame.properties")) {
				Properties p = new Properties();
				p.load(in);
				shared = new GameServer(URI.create(p.getProperty("tompkgameurl")).getPort());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		new GameServer(Integer.parseInt(args[0]));
		System.out.println("game server on port " + args[0]);
	}

	public synchronized void reset() {
		requests.clear();
		users.clear();
		battles.clear();
		saleStart = System.currentTimeMillis() + 60 * 1000;
		freeLeft = 1;
		halfLeft = 10;
	}

	public synchronized List<String> requests(String cmd) {
		return new ArrayList<>(requests.getOrDefault(cmd, new ArrayList<>()));
	}

	public synchronized void setBeans(String cid, int beans) {
		user(cid).beans = beans;
	}

	public synchronized void openSale() {
		saleStart = System.currentTimeMillis();
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		byte[] out;
		String type = "text/xml; charset=utf-8";
		if (ex.getRequestURI().getPath().startsWith("/img/")) {
			out = image(ex.getRequestURI().getPath().substring(5));
			type = "image/png";
		} else {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			out = answer(body).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized byte[] image(String name) throws java.io.IOException {
		User u = users.get(name);
		if (u != null && u.pic != null) {
			return u.pic;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	synchronized String answer(String body) {
		String cmd = field(body, "cmd");
		requests.computeIfAbsent(cmd, k -> new ArrayList<>()).add(body);
		long now = System.currentTimeMillis();
		settle(now);
		User u = user(field(body, "communityid"));
		StringBuilder sb = new StringBuilder("<xml>");
		switch (cmd) {
		case "getwelcomev07":
			appendTags(sb, "st", 0, "uid", u.uid, "greet", "欢迎来到竞技场");
			appendTags(sb, "sharepic", base + "/img/share", "ishasshare", 1, "area", "");
			appendTags(sb, "isnewuser", u.isNew ? 1 : 0, "mNewUserAward", 1000);
			u.isNew = false;
			break;
		case "getuserinfov07":
			appendTags(sb, "st", 0);
			player(sb, u);
			appendTags(sb, "rank", board(false).indexOf(u) + 1, "bean", u.beans, "goldaward", u.beans, "isphoto", u.pic != null ? 1 : 0);
			break;
		case "getbattlelistv07":
			appendTags(sb, "st", 0, "nickname", u.nick, "imgurl", img(u), "score", u.best);
			String today = LocalDate.now().toString();
			boolean first = !today.equals(u.listDay);
			if (first) {
				u.listDay = today;
				u.beans += 100;
			}
			appendTags(sb, "gold", u.beans, "todayfirst", first ? 1 : 0, "todayfirstaward", 100);
			List<Battle> mine = new ArrayList<>();
			for (Battle b : battles) {
				if (b.members.containsKey(u) || !b.over(now)) {
					mine.add(0, b);
				}
			}
			int ps = num(body, "ps", 15), from = (num(body, "pn", 1) - 1) * ps;
			rows(sb, "list", mine.subList(Math.min(from, mine.size()), Math.min(from + ps, mine.size())), u, now);
			break;
		case "getgameresultv07":
			List<Battle> letters = new ArrayList<>();
			for (Battle b : battles) {
				if (!b.over(now) && (b.owner == u || !b.members.containsKey(u))) {
					letters.add(b);
				}
			}
			appendTags(sb, "st", 0, "ishasbattle", letters.isEmpty() ? 0 : 1);
			rows(sb, "letters", letters, u, now);
			break;
		case "submitbattlev07":
			for (Battle b : battles) {
				if (b.owner == u && !b.over(now)) {
					return fail(sb, "the user has a battle not over");
				}
			}
			if (u.beans < COST) {
				return fail(sb, "user gold is insufficient!");
			}
			u.beans -= COST;
			Battle nb = new Battle();
			nb.id = String.valueOf(1000 + battles.size());
			nb.owner = u;
			nb.created = now;
			join(nb, u, 1, 0, now);
			battles.add(nb);
			appendTags(sb, "st", 0, "battleid", nb.id, "remaintime", 24, "award", nb.award);
			break;
		case "acceptbattlev07":
			Battle ab = battle(field(body, "battleid"));
			if (ab == null || ab.over(now)) {
				return fail(sb, "the battle is over");
			}
			if (!ab.members.containsKey(u)) {
				if (u.beans < COST) {
					return fail(sb, "user gold is insufficient!");
				}
				if (LocalDate.now().toString().equals(u.acceptDay) && u.acceptCount >= 10) {
					return fail(sb, "accept battle number over max number");
				}
				if (!LocalDate.now().toString().equals(u.acceptDay)) {
					u.acceptDay = LocalDate.now().toString();
					u.acceptCount = 0;
				}
				u.acceptCount++;
				u.beans -= COST;
				ab.award += COST;
				join(ab, u, 2, COST, now);
			}
			detail(sb, ab, now);
			break;
		case "getbattledetailv07":
			Battle db = battle(field(body, "battleid"));
			if (db == null) {
				return fail(sb, "no such battle");
			}
			detail(sb, db, now);
			break;
		case "submitscorev07":
			int score = num(body, "score", 0);
			boolean highest = score > u.best;
			u.best = Math.max(u.best, score);
			String level = field(body, "gamelevel");
			if (!level.isEmpty() && level.compareTo(u.level) >= 0) {
				int hard = level.charAt(level.length() - 1) - '0';
				u.level = level;
				u.levelDesc = field(body, "gameleveldesc") + Math.max(0, Math.min(2, hard));
			}
			for (Battle b : battles) {
				String id = field(body, "battleid");
				if (b.members.containsKey(u) && !b.over(now) && (id.isEmpty() || id.equals(b.id))) {
					int before = b.ranking().indexOf(u);
					int[] s = b.members.get(u);
					s[0] = Math.max(s[0], score);
					int after = b.ranking().indexOf(u);
					if (after < before) {
						b.news.add(new Object[] { u, 3, before - after, now });
					}
				}
			}
			appendTags(sb, "st", 0, "historyscore", u.best, "rank", board(false).indexOf(u) + 1);
			appendTags(sb, "ishighestscore", highest ? 1 : 0);
			break;
		case "addusergoldv07":
			if (u.beans >= COST) {
				return fail(sb, "The user gold not less than 200");
			}
			u.beans += COST;
			appendTags(sb, "st", 0);
			break;
		case "addusergold1000v07":
			if (LocalDate.now().toString().equals(u.topUpDay) || u.beans >= 1000) {
				return fail(sb, "no top-up today");
			}
			u.topUpDay = LocalDate.now().toString();
			u.beans = 1000;
			appendTags(sb, "st", 0);
			break;
		case "topboardv07":
		case "leveltopboardv07":
			boolean byLevel = cmd.equals("leveltopboardv07");
			appendTags(sb, "st", 0, "topname", byLevel ? "关卡排行榜" : "总排行榜").append("<topboardlist>");
			List<User> board = board(byLevel);
			for (int i = 0; i < board.size(); i++) {
				sb.append("<item>");
				player(sb, board.get(i));
				appendTags(sb, "rank", i + 1).append("</item>");
			}
			sb.append("</topboardlist>");
			break;
		case "getbattlefriendlistv07":
			List<User> friends = new ArrayList<>();
			for (Battle b : battles) {
				if (b.members.containsKey(u)) {
					for (User f : b.members.keySet()) {
						if (f != u && !friends.contains(f)) {
							friends.add(f);
						}
					}
				}
			}
			int fps = num(body, "ps", 20), ffrom = (num(body, "pn", 1) - 1) * fps;
			appendTags(sb, "st", 0).append("<pkzhanyouiteminfo>");
			for (User f : friends.subList(Math.min(ffrom, friends.size()), Math.min(ffrom + fps, friends.size()))) {
				sb.append("<item>");
				appendTags(sb, "nickname", f.nick, "imgurl", img(f), "age", f.age);
				appendTags(sb, "friendcommunityid", f.cid).append("</item>");
			}
			sb.append("</pkzhanyouiteminfo>");
			break;
		case "getbattlefriendinfov07":
			User f = users.get(field(body, "friendcommunityid"));
			if (f == null) {
				return fail(sb, "no such user");
			}
			int count = 0, won = 0;
			for (Battle b : battles) {
				if (b.members.containsKey(f)) {
					count++;
					won += b.over(now) && b.ranking().get(0) == f ? 1 : 0;
				}
			}
			appendTags(sb, "st", 0, "nickname", f.nick, "imgurl", img(f), "sex", f.sex);
			appendTags(sb, "agenum", f.age, "historyhightscore", f.best, "ranknum", board(false).indexOf(f) + 1);
			appendTags(sb, "battlecount", count, "battlewincount", won);
			appendTags(sb, "winning", (count == 0 ? 0 : won * 100 / count) + "%");
			break;
		case "updateuserinfov06":
			if ("1".equals(field(body, "isupdatenickname")) && !field(body, "nickname").isEmpty()) {
				u.nick = field(body, "nickname");
				u.nameChanged = true;
			}
			if ("1".equals(field(body, "isupdatesex"))) {
				u.sex = field(body, "sex");
			}
			appendTags(sb, "st", 0);
			break;
		case "uploaduserpicv06":
			try {
				u.pic = Base64.getMimeDecoder().decode(field(body, "pic"));
			} catch (IllegalArgumentException e) {
				return fail(sb, "头像格式错误");
			}
			appendTags(sb, "st", 0, "msg", "头像上传成功");
			break;
		case "getflashsalev07":
			long start = Math.max(0, (saleStart - now) / 1000), end = Math.max(0, (saleStart + 3600 * 1000 - now) / 1000);
			appendTags(sb, "st", 0, "gold", 100, "state", u.registered ? 1 : 0);
			appendTags(sb, "starttime", start, "endtime", end, "seckill", u.tookPart ? 1 : 0);
			appendTags(sb, "modifyname", u.nameChanged ? 1 : 0).append("<currentseckillinfo>");
			appendTags(sb, "flashsalemoreid", "f1", "name", "游戏大礼包", "remark", "报名后准时来抢，先到先得");
			appendTags(sb, "primecost", 30, "price", 0, "count", 1, "flashflag", 1);
			appendTags(sb, "imagedetail", base + "/img/f1", "imagebanner", base + "/img/banner", "code", "FREE1");
			sb.append("</currentseckillinfo><moreseckillinfo>");
			appendTags(sb, "flashsalemoreid", "m1", "name", "游戏大礼包(半价)", "primecost", 30, "price", 15);
			appendTags(sb, "count", halfLeft, "code", "HALF1").append("</moreseckillinfo>");
			break;
		case "flashsaleregv07":
			int state = u.registered ? 2 : now >= saleStart + 3600 * 1000 ? 0 : u.beans < 100 ? 3 : 1;
			if (state == 1) {
				u.beans -= 100;
				u.registered = true;
			}
			appendTags(sb, "st", 0, "state", state);
			break;
		case "flashsaleresultv07":
			boolean win = u.registered && !u.tookPart && now >= saleStart && freeLeft > 0;
			u.tookPart |= u.registered && now >= saleStart;
			freeLeft -= win ? 1 : 0;
			appendTags(sb, "st", 0, "state", win ? 1 : 0);
			break;
		case "flashsalebuyv07":
			boolean buy = !u.bought && halfLeft > 0;
			u.bought |= buy;
			halfLeft -= buy ? 1 : 0;
			appendTags(sb, "st", 0, "state", buy ? 1 : 0);
			break;
		default:
			appendTags(sb, "st", 0);
		}
		return sb.append("</xml>").toString();
	}

	/** Ended battles pay their award to the best score, with a news line. */
	private void settle(long now) {
		for (Battle b : battles) {
			if (!b.settled && b.over(now)) {
				b.settled = true;
				User winner = b.ranking().get(0);
				winner.beans += b.award;
				b.news.add(new Object[] { winner, 4, b.award, b.created + DAY });
			}
		}
	}

	private void join(Battle b, User u, int newsType, int newsNum, long now) {
		b.members.put(u, new int[] { 0 });
		b.joined.put(u, now);
		b.news.add(new Object[] { u, newsType, newsNum, now });
	}

	/** Battle rows as the battle list and the game result read them. */
	private void rows(StringBuilder sb, String tag, List<Battle> list, User u, long now) {
		sb.append("<" + tag + ">");
		for (Battle b : list) {
			Object[] last = b.news.get(b.news.size() - 1);
			sb.append("<item>");
			appendTags(sb, "battleid", b.id, "nickname", b.owner.nick, "imgurl", img(b.owner));
			appendTags(sb, "isover", b.over(now) ? 1 : 0, "remaintime", remain(b, now));
			appendTags(sb, "number", b.members.size(), "award", b.award);
			appendTags(sb, "isapply", b.members.containsKey(u) ? 1 : 0, "rank", b.ranking().indexOf(u) + 1);
			appendTags(sb, "iself", b.owner == u ? 1 : 0, "newsid", b.news.size());
			appendTags(sb, "player", ((User) last[0]).nick, "newstype", last[1], "newsnum", last[2]);
			appendTags(sb, "createtime", time((Long) last[3]), "newstotal", b.news.size()).append("</item>");
		}
		sb.append("</" + tag + ">");
	}

	private void detail(StringBuilder sb, Battle b, long now) {
		appendTags(sb, "st", 0, "award", b.award, "ownername", b.owner.nick);
		appendTags(sb, "ownerimgurl", img(b.owner), "isover", b.over(now) ? 1 : 0, "remaintime", remain(b, now));
		sb.append("<allnews>");
		for (Object[] n : b.news) {
			User nu = (User) n[0];
			sb.append("<item>");
			appendTags(sb, "nickname", nu.nick, "imgurl", img(nu), "newstype", n[1], "newsnum", n[2]);
			appendTags(sb, "createtime", time((Long) n[3])).append("</item>");
		}
		sb.append("</allnews><members>");
		for (User m : b.members.keySet()) {
			sb.append("<item>");
			appendTags(sb, "nickname", m.nick, "imgurl", img(m), "score", b.members.get(m)[0]);
			appendTags(sb, "time", time(b.joined.get(m)), "communityid", m.cid).append("</item>");
		}
		sb.append("</members>");
	}

	private void player(StringBuilder sb, User u) {
		appendTags(sb, "nickname", u.nick, "imgurl", img(u), "communityid", u.cid, "sex", u.sex);
		appendTags(sb, "age", u.age, "historyscore", u.best, "gameleveldesc", u.levelDesc);
	}

	/** Players with a score, best first; or with a level, highest first. */
	private List<User> board(boolean byLevel) {
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (byLevel ? !u.level.isEmpty() : u.best > 0) {
				list.add(u);
			}
		}
		list.sort(byLevel ? Comparator.comparing((User u) -> u.level).reversed()
				: Comparator.comparingInt((User u) -> -u.best));
		return list;
	}

	private User user(String cid) {
		User u = users.get(cid);
		if (u == null) {
			u = new User();
			u.cid = cid;
			u.uid = "u" + (users.size() + 1);
			u.nick = "玩家" + (users.size() + 1);
			users.put(cid, u);
		}
		return u;
	}

	private Battle battle(String id) {
		for (Battle b : battles) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	private String img(User u) {
		return base + "/img/" + u.cid;
	}

	private static String remain(Battle b, long now) {
		long s = (b.created + DAY - now) / 1000;
		return s <= 0 ? "0" : String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	private static String fail(StringBuilder sb, String msg) {
		return appendTags(sb, "st", 1, "msg", msg).append("</xml>").toString();
	}

	/** Appends <tag>value</tag> for each tag, value pair. */
	private static StringBuilder appendTags(StringBuilder sb, Object... tagsAndValues) {
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			String v = String.valueOf(tagsAndValues[i + 1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append("<" + tagsAndValues[i] + ">" + v + "</" + tagsAndValues[i] + ">");
		}
		return sb;
	}

	private static String field(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&") : "";
	}

	private static int num(String body, String tag, int dflt) {
		try {
			return Integer.parseInt(field(body, tag).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
