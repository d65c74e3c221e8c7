/*
 * Exercises each TellaNoUtility call against a local CommunitySite that is rebuilt from the seed
 * file before every test, so nothing one test stores reaches the next. A test checks the boolean
 * result, then reads the site's in-memory JSON tree by JSON pointer to confirm what was stored,
 * and then tries a case the site rejects. The forum reply and group container tests also seed or
 * read database tables through DataBaseConnectionTest.sql.
 */
package com.tellano.pro;

import static com.tellano.pro.DataBaseConnectionTest.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import communitysite.CommunitySite;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Each call against the site stand-in, started afresh from its seed data for every test. */
public class TellaNoUtilityTest {

	private final TellaNoUtility utility = new TellaNoUtility();
	private CommunitySite site;
	private String url;

	@Before
	public void startSite() throws Exception
	{
		// Port 0 lets the system pick a free port. The data path is relative to the working
		// directory, whose parent must hold the stubs folder.
		site = CommunitySite.start(0, "../stubs/site-data.json");
		url = "http://127.0.0.1:" + site.port + "/";
	}

	/**
	 * Reads the live tree the site writes into, so it sees stored items directly; the pointer must
	 * lead to an array, or the cast throws.
	 */
	private JSONArray held(String pointer)
	{
		return (JSONArray) site.data.query(pointer);
	}

	@Test
	public void replyToItemRepliesToAnExistingStatus()
	{
		assertTrue(utility.replyToItem("alice", "alice-key", url, "alice", "1", "Welcome back"));
		assertEquals("Welcome back", held("/Users/0/Statuses/0/Replies").getJSONObject(0).getString("MessageBody"));
		// Status "404" is not in the seed data, so the site answers 404 and the call gives false.
		assertFalse(utility.replyToItem("alice", "alice-key", url, "alice", "404", "Nobody hears"));
	}

	@Test
	public void replyToForumRepliesToTheThreadOfTheStoredItem() throws Exception
	{
		sql("DELETE FROM socialitems WHERE tenantid = 43");
		// The content id of "social-8" must match a thread in the seed data for group 5, while
		// "no-such-thread" matches none.
		sql("INSERT INTO socialitems VALUES (43, 'item-8', 'social-8', '', 'C0FFEE00-0000-0000-0000-000000000008')");
		sql("INSERT INTO socialitems VALUES (43, 'item-x', 'social-x', '', 'no-such-thread')");

		assertTrue(utility.replyToForum("alice-key", url, "alice", "5", "social-8", "On the thread", 43));
		assertEquals("On the thread", held("/Groups/0/Forums/0/Threads/0/Replies").getJSONObject(0).getString("Body"));
		assertFalse(utility.replyToForum("alice-key", url, "alice", "5", "social-x", "Lost", 43));
		// Still one reply, so the failed lookup posted nothing to the thread.
		assertEquals(1, held("/Groups/0/Forums/0/Threads/0/Replies").length());
		// A url without its trailing slash must work too; the utility has to supply the separator.
		assertTrue(utility.replyToForum("alice-key", url.substring(0, url.length() - 1), "alice", "5", "social-8", "No slash", 43));
	}

	@Test
	public void replyToForumVersion6RepliesToTheThreadById()
	{
		// Takes the thread id directly, so this test seeds no database rows.
		assertTrue(utility.replyToForumVersion6("bob-key", url, "8", "Thanks"));
		assertEquals("Thanks", held("/Groups/0/Forums/0/Threads/0/Replies").getJSONObject(0).getString("Body"));
		assertFalse(utility.replyToForumVersion6("bob-key", url, "404", "Lost"));
		assertTrue(utility.replyToForumVersion6("bob-key", url.substring(0, url.length() - 1), "8", "No slash"));
	}

	@Test
	public void updateStatusPostsAStatus()
	{
		assertTrue(utility.updateStatus("alice", "alice-key", url, "alice", "Out", "public", "Back at noon", ""));
		// Index 1, because the seed already holds one status at index 0.
		assertEquals("Back at noon", held("/Users/0/Statuses").getJSONObject(1).getString("MessageBody"));
		// An empty group id, as above, posts to no group; group "404" does not exist, so the site
		// refuses it.
		assertFalse(utility.updateStatus("alice", "alice-key", url, "alice", "Out", "public", "In a group", "404"));
	}

	@Test
	public void postNewBlogCreatesAPost()
	{
		assertTrue(utility.postNewBlog("alice", "alice-key", url, "6", "Release", "It is out"));
		assertEquals("Release", held("/Groups/0/Blogs/0/Posts").getJSONObject(0).getString("Title"));
		// An empty title is a missing form field, so the site answers 400.
		assertFalse(utility.postNewBlog("alice", "alice-key", url, "6", "", "No title"));
	}

	@Test
	public void postNewForumCreatesAThread()
	{
		assertTrue(utility.postNewForum("alice", "alice-key", url, "7", "Install", "How?"));
		JSONObject thread = held("/Groups/0/Forums/0/Threads").getJSONObject(1);
		assertEquals("Install", thread.getString("Subject"));
		// The site assigns SearchUniqueId when it creates a thread.
		assertFalse(thread.getString("SearchUniqueId").isEmpty());
		assertFalse(utility.postNewForum("alice", "alice-key", url, "404", "Install", "How?"));
	}

	@Test
	public void postNewWikiCreatesAPage()
	{
		assertTrue(utility.postNewWiki("alice", "alice-key", url, "9", "Setup", "Steps"));
		assertEquals("Setup", held("/Groups/0/Wikis/0/Pages").getJSONObject(0).getString("Title"));
		// A key that belongs to no user gets 401.
		assertFalse(utility.postNewWiki("alice", "wrong-key", url, "9", "Setup", "Steps"));
	}

	@Test
	public void getGroupContainersStoresTheGroupsContainers() throws Exception
	{
		// Clears the folder where getGroupContainers writes temporary files, so the later check
		// sees only this run's leftovers.
		File folder = new File("C:/SCIM/telligent");
		folder.mkdirs();
		for (File left : folder.listFiles()) {
			left.delete();
		}
		// Removes rows from earlier runs of all three profiles.
		sql("DELETE FROM telligentcontainers WHERE profileid IN ('profile-1', 'profile-2', 'profile-3')");

		assertTrue(utility.getGroupContainers("alice", "alice-key", "profile-1", "5", url));
		List<String> rows = sql("SELECT * FROM telligentcontainers WHERE profileid = 'profile-1' ORDER BY containerid");
		// Rows sort by container id as text, so "10" comes before "6". Each row reads: profile,
		// group 5, container id, type, name, then 1.
		assertEquals(List.of("profile-1|5|10|Blogs|Events|1", "profile-1|5|6|Blogs|News|1", "profile-1|5|7|Forums|Questions|1",
				"profile-1|5|9|Wikis|Guides|1"), rows);
		// No tempout1_ file may remain once the call returns.
		assertArrayEquals(new String[0], folder.list((dir, name) -> name.startsWith("tempout1_")));

		// Without the trailing slash the same four containers are stored.
		utility.getGroupContainers("alice", "alice-key", "profile-3", "5", url.substring(0, url.length() - 1));
		assertEquals(4, sql("SELECT * FROM telligentcontainers WHERE profileid = 'profile-3'").size());

		// With a bad key the result is not asserted; only the absence of rows is.
		utility.getGroupContainers("alice", "wrong-key", "profile-2", "5", url);
		assertEquals(List.of(), sql("SELECT * FROM telligentcontainers WHERE profileid = 'profile-2'"));
	}

	@Test
	public void checkCredentialsAcceptsOnlyAUsersKey()
	{
		assertTrue(utility.checkCredentials(url, "bob-key"));
		assertFalse(utility.checkCredentials(url, "wrong-key"));
	}

	@Test
	public void replyToDirectMessageAddsAMessageToTheConversation()
	{
		assertTrue(utility.replyToDirectMessage(url, "bob-key", "2", "Noon is fine"));
		assertEquals("Noon is fine", held("/Conversations/0/Messages").getJSONObject(1).getString("Body"));
		// Carol is not in conversation 2, so the site answers 404 and the call gives false.
		assertFalse(utility.replyToDirectMessage(url, "carol-key", "2", "Me too"));
	}

	@Test
	public void createDirectMessageToUserStartsAConversation()
	{
		assertTrue(utility.createDirectMessageToUser(url, "alice-key", "bob", "Review", "Please look"));
		JSONObject conversation = held("/Conversations").getJSONObject(1);
		// The sender comes first among the participants, followed by the named user.
		assertEquals(List.of("alice", "bob"), conversation.getJSONArray("Participants").toList());
		assertEquals("Please look", conversation.getJSONArray("Messages").getJSONObject(0).getString("Body"));
		// An unknown username makes the site answer 404, and no conversation is reported as
		// created.
		assertFalse(utility.createDirectMessageToUser(url, "alice-key", "nobody", "Review", "Please look"));
	}

	@Test
	public void deleteDirectMessageRemovesTheMessageOnce()
	{
		assertTrue(utility.deleteDirectMessage(url, "alice-key", "2", "3"));
		assertEquals(0, held("/Conversations/0/Messages").length());
		// The message is already gone, so the second delete gets 404.
		assertFalse(utility.deleteDirectMessage(url, "alice-key", "2", "3"));
	}

	@Test
	public void deleteConversationRemovesTheConversationOnce()
	{
		assertTrue(utility.deleteConversation(url, "bob-key", "2"));
		assertEquals(0, held("/Conversations").length());
		// As with messages, a second delete of the conversation finds nothing.
		assertFalse(utility.deleteConversation(url, "bob-key", "2"));
	}
}
