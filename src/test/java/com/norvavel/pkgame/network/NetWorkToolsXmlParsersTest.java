/*
 * Plain JUnit tests with no Android runtime. They feed hand-written XML into the static
 * NetWorkToolsXmlParsers methods and check the value objects that come back. The cases cover
 * header fields and list rows, an unknown element that must be skipped, an error answer, and an
 * empty list. Each input is a UTF-8 byte stream, the same form a network response takes.
 */
package com.norvavel.pkgame.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvavel.pkgame.service.vo.NewBaseInfo;
import com.norvavel.pkgame.service.vo.NewPKquanInfo;
import com.norvavel.pkgame.service.vo.PKZhanYouInfo;
import com.norvavel.pkgame.service.vo.TopBoardListInfo;
import com.norvavel.pkgame.service.vo.ZhanBaoDetailInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class NetWorkToolsXmlParsersTest {

	private static InputStream in(String xml) throws Exception {
		// UTF-8 is used so the Chinese names decode to the same strings the assertions expect.
		return new ByteArrayInputStream(xml.getBytes("utf-8"));
	}

	@Test
	public void battleListFillsHeaderAndRows() throws Exception {
		// The unknown element with a child sits between the header and the list, so reading the
		// row afterwards shows the parser skips the unknown subtree without losing its place.
		NewBaseInfo info = NetWorkToolsXmlParsers.getPkQuanInfo(in("<xml><st>0</st><nickname>玩家1</nickname>"
				+ "<gold>900</gold><todayfirst>1</todayfirst><unknown><a>x</a></unknown><list><item>"
				+ "<battleid>1000</battleid><nickname>玩家2</nickname><isover>0</isover><isapply>1</isapply>"
				+ "</item></list></xml>"));
		assertEquals("玩家1", info.getNickname());
		assertEquals("900", info.getGold());
		// A todayfirst of "1" is read as a boolean true.
		assertTrue(info.isTodayFirst());
		NewPKquanInfo row = info.getList().get(0);
		assertEquals("1000", row.getBattleid());
		// the row's own nickname field, which NewPKquanInfo's getter reads
		assertEquals("玩家2", row.getNickname());
		assertEquals("1", row.getIsapply());
	}

	@Test
	public void battleDetailReadsMembersAndNews() throws Exception {
		ZhanBaoDetailInfo info = NetWorkToolsXmlParsers.getZhanBaoDetailInfo(in("<xml><st>0</st>"
				+ "<ownername>玩家1</ownername><remaintime>23:59:59</remaintime><allnews><item><newstype>2"
				+ "</newstype></item></allnews><members><item><nickname>玩家2</nickname><score>500</score>"
				+ "<communityid>b</communityid></item></members></xml>"));
		assertEquals("玩家1", info.getOwnerName());
		assertEquals("2", info.getAllNews().get(0).getNewstype());
		assertEquals("500", info.getMembers().get(0).getScore());
		assertEquals("b", info.getMembers().get(0).getCommunityID());
	}

	@Test
	public void errorAnswerGivesItsMessageUnderEveryNameAndEmptyLists() throws Exception {
		// An answer with st 1 and only a msg is how the server reports an error.
		ZhanBaoDetailInfo info = NetWorkToolsXmlParsers.getZhanBaoDetailInfo(
				in("<xml><st>1</st><msg>the battle is over</msg></xml>"));
		assertEquals("1", info.getSt());
		assertEquals("the battle is over", info.getMsgInfo());
		assertEquals("the battle is over", info.getResult());
		assertEquals("the battle is over", info.getMsg());
		// Lists missing from the answer come back empty, not null, so screens can iterate them.
		assertTrue(info.getMembers().isEmpty() && info.getAllNews().isEmpty());
	}

	@Test
	public void boardsReadRowsAndAnEmptyBoard() throws Exception {
		TopBoardListInfo top = NetWorkToolsXmlParsers.getTopBoard(in("<xml><st>0</st><topname>总排行榜</topname>"
				+ "<topboardlist><item><nickname>玩家2</nickname><rank>1</rank><historyscore>500</historyscore>"
				+ "</item></topboardlist></xml>"));
		assertEquals("总排行榜", top.getTopName());
		assertEquals("1", top.getTopBoardlist().get(0).getRank());
		assertEquals("500", top.getTopBoardlist().get(0).getHistoryScore());

		// A self-closing list element gives an empty board.
		TopBoardListInfo level = NetWorkToolsXmlParsers.getGuanKaInfo(in("<xml><st>0</st><topboardlist/></xml>"));
		assertTrue(level.getTopBoardlist().isEmpty());
	}

	@Test
	public void friendListReadsFriends() throws Exception {
		PKZhanYouInfo info = NetWorkToolsXmlParsers.getPKZhanYouInfo(in("<xml><st>0</st><pkzhanyouiteminfo>"
				+ "<item><nickname>玩家2</nickname><friendcommunityid>b</friendcommunityid></item>"
				+ "</pkzhanyouiteminfo></xml>"));
		assertEquals("b", info.getPkZhanYouItemInfo().get(0).getFriendcommunityid());
	}
}
