/*
 * Sends posts, replies, status updates and deletions to a site's api.ashx/v2 REST endpoints, and
 * stores a group's blog, forum and wiki containers in the telligentcontainers table. Each public
 * method builds a URL from siteUrl and sends the request through a new DefaultHttpClient with the
 * key in a Rest-User-Token header. It returns true only for status 200 and turns any exception
 * into false. replyToForum chains a GET of active threads, a container id lookup and
 * parseForumResponse before its POST. getGroupContainers hands each of three JSON responses to
 * saveContainersForGroup, which writes a temporary file that dump_File_InDB bulk loads.
 */
package com.tellano.pro;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.PropertyConfigurator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can serve any number of sites and keys; every value a call needs
 * arrives as a parameter.
 */
public class TellaNoUtility {

    /************************************************************
     *  Post a new reply to a status item of a user
     * @param 	messageBody			-> body of the reply
    ************************************************************/
    public boolean replyToItem ( String profileUserName, String profileApiKey,
            String siteUrl, String user, String itemId, String messageBody)
    {
		// Each method fetches the shared logger and reloads the log4j settings from a path
		// relative to the process working directory, so the configuration found depends on where
		// the process was started.
		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");
		log.debug(" replyToItem() version 1.2");
		// api.ashx/v2/users/{userId}/statuses/{itemId}/replies.json

		int lastIndex = siteUrl.lastIndexOf("/");
		// A trailing slash is appended unless siteUrl already ends with one: "abc" (last '/' at
		// -1, length 3) becomes "abc/", while "abc/" (last '/' at 3 = length-1) is kept; an empty
		// siteUrl gives -1 on both sides and stays empty, so the URL then starts at api.ashx.
		log.debug("url: "+siteUrl +" last index of '/' "+lastIndex + " size " + siteUrl.length());
		// add the "/" in the url request if needed
		if(lastIndex != (siteUrl.length()-1))
		{
			siteUrl = siteUrl+"/";
		}

		// Because the slash was settled above, the path is appended without a leading slash; user
		// and itemId are inserted as given, with no URL encoding.
		String url = siteUrl + "api.ashx/v2/users/" + user + "/statuses/" + itemId +  "/replies.json";
		log.debug("   url: %s", url   );

		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);  

			// The reply text goes in a form-encoded UTF-8 body under MessageBody, while the forum
			// and conversation replies below send their text as Body.
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);            
			params.add(new BasicNameValuePair("MessageBody", messageBody));   		
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);  

			// execute runs synchronously; an unreachable host or I/O error throws and is turned
			// into false by the catch below.
			HttpResponse response = client.execute(httpRequest);
			log.debug("   response statusline: %s " , response.getStatusLine().toString());


			// Only exactly 200 counts as success; every other code, including other 2xx codes,
			// yields false.
			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
    }

    /************************************************************
    * Post a new reply to a forum
    ************************************************************/
    public boolean replyToForum ( String apiKey, String siteUrl, 
                  String user, String groupId, String itemId, String messageBody, long tenantId)
    {
		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");
		log.debug(" replyToForum() version 1.0");
		log.debug("");

		// Works in two requests: a GET lists the group's active forum threads, the thread whose
		// SearchUniqueId matches the item's container id is picked, and only then is the reply
		// POSTed to that thread.
		log.debug("Getting forum thread id");
		// Starts empty so that a null response or a failed match falls through to the else branch
		// and returns false without posting.
		String forumThreadId = "";
		try
		{
			// api.ashx/v2/groups/{groupId}/forums/threads/active.json
			String forumThreadUrl = siteUrl + "/api.ashx/v2/groups/" + groupId + "/forums/threads/active.json";
			// siteUrl is used as given with '/api.ashx' appended, so it must come without a
			// trailing slash; unlike replyToItem this method does no slash handling.
			log.debug(" ->  forumURL: %s", forumThreadUrl );

			DefaultHttpClient client = new DefaultHttpClient();
			HttpUriRequest httpRequest = new HttpGet( forumThreadUrl );
			// The key is sent unchanged as the token, the same header the reply POST below
			// carries.
			httpRequest.addHeader("Rest-User-Token", apiKey);

			HttpResponse response = client.execute(httpRequest);
			if (null != response)
			{
				InputStream is = response.getEntity().getContent();
				// convertStreamToString drains and closes the entity stream, so rep holds the full
				// JSON text of the active-threads listing.
				String rep = convertStreamToString(is);

				// getContainerId(itemId, tenantId) supplies the value that parseForumResponse
				// compares, ignoring case, with each thread's SearchUniqueId.
				String containerId = DataBaseConnection.getInstance().getContainerId(itemId, tenantId);
				log.debug("");
				log.debug("        ContainerId: " + containerId);
				log.debug("");
				log.debug("        response: " + rep);
				// parseForumResponse returns null when nothing matches or the JSON cannot be read,
				// which the check below treats the same as an empty id.
				forumThreadId = parseForumResponse(rep, containerId);
				log.debug("        forumThreadId: " + forumThreadId);
			}

			if(null != forumThreadId && !forumThreadId.isEmpty())
			{
				// api.ashx/v2/forums/threads/{forumThreadid}/replies.json
			
				String url = siteUrl + "/api.ashx/v2/forums/threads/" + forumThreadId + "/replies.json";
				log.debug(" ->  replyURL: %s", url );



				// A second client sends the POST to the thread found above, with the reply text
				// form-encoded under the Body field.
				DefaultHttpClient clientSend = new DefaultHttpClient();
				HttpPost httpRequestSend = new HttpPost(url);  

				List<NameValuePair> params = new ArrayList<NameValuePair>(1);            
				params.add(new BasicNameValuePair("Body", messageBody));   		
				httpRequestSend.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// adding the headers to the request
				httpRequestSend.addHeader("Rest-User-Token", apiKey);  

				HttpResponse responseSend = clientSend.execute(httpRequestSend);
				log.debug("   response statusline: %s " , responseSend.getStatusLine().toString());

				// Finding the thread does not by itself make the method succeed; the reply POST
				// must also return 200.
				if(responseSend.getStatusLine().getStatusCode() != 200)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				log.debug("  !! forumThreadId is null or empty ");
				return false;
			}
		}
		catch (Exception e) 
		{
			// A failure in any step, whether the GET, the container lookup or the POST, lands here
			// as false, so the caller cannot tell which step failed.
			log.exception(e ,"Exception in Funcion replyToForum()");

			return false;
		}
    }

    /************************************************************
     * Post a new reply to a forum thread given its thread id
     ************************************************************/
    public boolean replyToForumVersion6 ( String apiKey, String siteUrl,
    		 	 String threadId, String messageBody)
    {
		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");
		log.debug(" replyToForumV6() version 1.0");
		log.debug("");

		log.debug("Getting forum thread id");
		// Unlike replyToForum, the thread id comes from the caller and no active-thread GET is
		// made, so this is a single POST of the Body field.
		try
		{
			// api.ashx/v2/forums/threads/{forumThreadid}/replies.json

			String url = siteUrl + "/api.ashx/v2/forums/threads/" + threadId + "/replies.json";
			log.debug(" ->  replyURL: %s", url );

			DefaultHttpClient clientSend = new DefaultHttpClient();
			HttpPost httpRequestSend = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("Body", messageBody));
			httpRequestSend.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// adding the headers to the request
			httpRequestSend.addHeader("Rest-User-Token", apiKey);

			HttpResponse responseSend = clientSend.execute(httpRequestSend);
			log.debug("   response statusline: %s " , responseSend.getStatusLine().toString());

			if(responseSend.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			log.exception(e ,"Exception in Funcion replyToForum()");

			return false;
		}
    }

    /************************************************************
     *  This method updates the status of the current profile
     *  
     *   user: is the synchronized user for the frm obj
     *   messageSubject: message text for the status
     *	 messageType: chat or public
     *	 messageBody: Text for the message
     *	 groupId: Id of the group if needed. Not needed it for public status
     *
    ************************************************************/
    public boolean updateStatus ( String profileUserName, String profileApiKey, 
    		                      String siteUrl, String user, String messageSubject,
    		                      String messageType, String messageBody,
    		                      String groupId )
     {
    	LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		// The activity is posted to the user's activities.json; siteUrl must lack a trailing slash
		// because '/api.ashx' is appended directly.
		String url = siteUrl + "/api.ashx/v2/users/" + user + "/activities.json"; 

		try 
		{

			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);    			

			// All four fields are always sent, GroupId included, even when groupId is null or
			// empty for a public status; the initial capacity of 4 matches the four adds.
			List<NameValuePair> params = new ArrayList<NameValuePair>(4);            
			params.add(new BasicNameValuePair("MessageSubject", messageSubject));    			
			params.add(new BasicNameValuePair("MessageType", messageType)); 
			params.add(new BasicNameValuePair("MessageBody", messageBody));
			params.add(new BasicNameValuePair("GroupId", groupId));

			// UrlEncodedFormEntity percent-encodes names and values as UTF-8, so non-ASCII message
			// text is carried intact in the form body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));    			

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);    			


			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}

		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
     }

    /************************************************************
     * Create a new blog post
    ************************************************************/
    public boolean postNewBlog ( String profileUserName, String profileApiKey, 
    		                      String siteUrl, String blogId, String title,
    		                      String body )
     {
    	LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		// Creates the post under blogId through posts.json, sending the title and body as the form
		// fields Title and Body.
		String url = siteUrl + "/api.ashx/v2/blogs/" + blogId + "/posts.json"; 

		try 
		{

			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);    			

			List<NameValuePair> params = new ArrayList<NameValuePair>(2);            
			params.add(new BasicNameValuePair("Title", title));
			params.add(new BasicNameValuePair("Body", body));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));    			

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);    			


			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}

		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
     }

    /************************************************************
      * Create a new forum post
    ************************************************************/
    public boolean postNewForum ( String profileUserName, String profileApiKey,
    		 					String siteUrl, String forumId, String title,
    		 					String body )
    {
		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		// A new forum post is a new thread: the request goes to threads.json under forumId, and
		// the title travels in the Subject field rather than Title.
		String url = siteUrl + "/api.ashx/v2/forums/" + forumId + "/threads.json";

		try
		{

			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("Subject", title));
			params.add(new BasicNameValuePair("Body", body));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);


			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}

		}
		catch (Exception e)
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
    }

    /************************************************************
       * Create a new wiki post
    ************************************************************/
    public boolean postNewWiki ( String profileUserName, String profileApiKey,
   					        	String siteUrl, String wikiId, String title, String body )
    {
		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		// Wiki content is created as a page under wikiId through pages.json, with the same Title
		// and Body fields as a blog post.
		String url = siteUrl + "/api.ashx/v2/wikis/" + wikiId + "/pages.json";

		try
		{

			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("Title", title));
			params.add(new BasicNameValuePair("Body", body));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);


			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}

		}
		catch (Exception e)
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
    }



    /************************************************************
     * Get the list of containers of a given group
    ************************************************************/
    public boolean getGroupContainers ( String profileUserName, String profileApiKey,
    		String profileId, String groupId, String siteUrl )
    {
		LoggerI log = Log5jImp.getInstance();
		log.debug(""  ); 
		log.debug(" getGroupContainers()"); 
		log.debug(""  ); 



		//  we need to do one call for each container type and get its blogs ,forums or wikis
		//-------  BLOGS
		String url = siteUrl + "/api.ashx/v2/groups/" + groupId + "/blogs.json";

		// The Base64 value from generateTelligentHeader, not the raw apiKey, is what all three
		// GETs send as Rest-User-Token; it is an empty string when the name or the key is empty.
		String lvHeader = generateTelligentHeader(profileUserName, profileApiKey);

		log.debug(" "); 
		log.debug(" - %s", url); 

		// One client serves all three GETs in turn; convertStreamToString reads each response body
		// to its end and closes it, which frees the client's connection for the next request.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpUriRequest httpRequest = null;
		HttpResponse response = null;


		// Each container type has its own try block, so a failure fetching or saving blogs is
		// logged and the forums and wikis are still processed.
		try
		{
			httpRequest = new HttpGet( url );
			httpRequest.addHeader("Rest-User-Token", lvHeader);

			response = client.execute(httpRequest);
			if (null != response)
			{
				InputStream is = response.getEntity().getContent();
				String rep = convertStreamToString(is);
				log.debug("     Response: %s", rep); 


				// The type string is both the key of the JSON array read from rep and the
				// container type stored with each row.
				saveContainersForGroup(profileId, groupId, "Blogs", rep );

			}
		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Blogs" );
		} 



		//-------  Forums
		url = siteUrl + "/api.ashx/v2/groups/" + groupId + "/forums.json";

		log.debug(" - %s", url); 
		try
		{
			httpRequest = new HttpGet( url );
			httpRequest.addHeader("Rest-User-Token", lvHeader);

			response = client.execute(httpRequest);
			if (null != response)
			{
				InputStream is = response.getEntity().getContent();
				String rep = convertStreamToString(is);
				log.debug("     Response: %s", rep); 

				saveContainersForGroup(profileId, groupId, "Forums", rep );
			}		
		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Forums" );
		}

		//-------  Wiki
		url = siteUrl + "/api.ashx/v2/groups/" + groupId + "/wikis.json";

		log.debug(" - %s", url); 
		try
		{
			httpRequest = new HttpGet( url );
			httpRequest.addHeader("Rest-User-Token", lvHeader);

			response = client.execute(httpRequest);
			if (null != response)
			{
				InputStream is = response.getEntity().getContent();
				String rep = convertStreamToString(is);
				log.debug("     Response: %s", rep); 

				saveContainersForGroup(profileId, groupId, "Wikis", rep );
			}

		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Wikis" );
		}

		// Always returns true whatever happened in the three blocks above, since their exceptions
		// are only logged.
		return true;
    }

    /**************************************************************
     * Save the current containers for a given group on this site
     * into the telligentcontainers table
     * @param profileId
     * @param groupId
     * @param type
     * @param pResult
    **************************************************************/
    private void saveContainersForGroup(String profileId, 
    		String groupId, String type, String pResult)
    {
		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		log.debug("SaveContainersForGroup" );
		
		log.debug("     odbcAccess..." );
		ODBCAccess odbcAccess =
				TenantAccessManager.getInstance().getODBCAccess(-1L, TenantAccessManager.READ_CONNECTION);
	
		// When getODBCAccess returns null the method returns before creating the temporary file,
		// so nothing is saved for this group and type.
		if(null == odbcAccess)
		{
			return ; // this tenant is not in the cluster
		}
		FileWriter fstream1 = null;
		try 
		{
			//  -> write the temporary file with the container results
			//-----------------------

			String temp_file1 = Keys.LOCALPATH + "out1_";
			// The name ends in the current time in whole seconds, e.g. out1_ then 1234 then .txt;
			// two saves within the same second reuse the name and FileWriter overwrites the
			// earlier file.
			Long time = System.currentTimeMillis() / 1000;
			String file1 = temp_file1 + time.toString()+".txt" ;
			fstream1 = new FileWriter(file1);
			// Rows are buffered in memory until out1 is closed, so the close must come before the
			// load reads the file.
			BufferedWriter out1 = new BufferedWriter(fstream1);

			int iterator = 0;
			JSONArray jArray = null; 


			// getJSONArray throws when the response has no array under the type key, e.g. an error
			// body; the outer catch then logs it and the load and the deletion are both skipped.
			JSONObject lvItem = new JSONObject(pResult);  
			jArray = lvItem.getJSONArray(type);

			log.debug("     TotalItems: " + jArray.length());

			for(iterator=0; iterator < jArray.length(); iterator++)
			{
				log.debug("     Item: " + jArray.get(iterator).toString());


				if(jArray.get(iterator) != null)
				{
					TelligentContainerObj lvItemObject = new TelligentContainerObj();
					JSONObject lvObj = jArray.getJSONObject(iterator);

					// Name and Id 
					log.debug("     Name and Id: %s, %s", lvObj.getString("Name"), lvObj.getString("Id"));
					log.debug("        GroupId: %s", groupId);

					// getString throws if an entry lacks Name or Id, which ends the whole loop
					// rather than just that entry, because the only catch is outside it.
					String containerName = lvObj.getString("Name");
					String containerId = lvObj.getString("Id");

					// Each row carries the profile, group, container id, name and type; the string
					// from generateStr is what is written to the file as this item's row.
					lvItemObject.setProfileId(profileId);
					lvItemObject.setGroupId(groupId);
					lvItemObject.setContainerId(containerId);
					lvItemObject.setContainerName(containerName);
					lvItemObject.setContainerType(type);


					out1.write(lvItemObject.generateStr());

				}
			}

			// Closing here flushes the buffer before dump_File_InDB reads the file; the later
			// close of fstream1 in the finally block has no further effect.
			out1.close();


			// The load's boolean result is not checked, and the temporary file is deleted whether
			// or not rows were inserted.
			dump_File_InDB(file1);

			File f1 = new File(file1);
			f1.delete();

		} catch (Exception e) 
		{
			log.exception(e ,"Exception in saveContainersForGroup()");
		}
		finally
		{
			// The writer and this connection, which is only used as a tenant check, are released
			// on both the success and the exception paths.
			if(null != fstream1)
			{
				try
				{
					fstream1.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			odbcAccess.Disconnect();
		}
    }

    /*************************************************
     * Loads the input file fileName into the telligentcontainers table
     * @param fileName: path of the input file
    *************************************************/
    private boolean dump_File_InDB(String fileName)
    {
		LoggerI log = Log5jImp.getInstance();

		log.debug("     odbcAccess..." );
		ODBCAccess odbcAccess =
				TenantAccessManager.getInstance().getODBCAccess(-1L, TenantAccessManager.READ_CONNECTION);

		if(null == odbcAccess)
		{
			return false; // this tenant is not in the cluster
		}

		// res stays 0 when building or running the statement throws, so any failure ends in false.
		int res = 0;
		try
		{
			// The path is wrapped in single quotes to form a SQL string literal; with LOCAL the
			// file is read from the machine running this code, not from the database server.
			String lvFileName = "'" + fileName + "'";
			// LOAD DATA splits the file into columns and rows at the two marker strings below, so
			// rows load correctly only if they were written with exactly these markers; with no
			// column list the fields fill the table's columns in order.
			String lvStatement = "LOAD DATA LOCAL INFILE "
					+ lvFileName + " INTO TABLE " 
					+ "telligentcontainers" 
					+ " FIELDS TERMINATED BY '" + "****HFN**HFN"
					+ "' LINES TERMINATED BY '" + "**HFN******HFN"
					+  "'";

			odbcAccess.CreatePrepareStatement(lvStatement);
			res = odbcAccess.InsertUpdate();
		}
		catch (Exception e) 
		{
			log.exception(e ,"Error SQL for text file");
		}
		finally
		{
			odbcAccess.Disconnect();
		}

		// Returns true only when InsertUpdate returns exactly 1; 0, as after a failure, or any
		// other value gives false.
		if(res == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
    }

    /***************************************************************
     * Check if a API user and its API key are valid, this method will
     * call the API and if the return is 200 then user are valid
    ***************************************************************/
    public boolean checkCredentials(String siteUrl, String ApiKey)
    {
		// Validates by reading the conversations list, where a 200 shows the key was accepted;
		// siteUrl gets '/api.ashx' appended directly.
		String url = siteUrl + "/api.ashx/v2/conversations.json";
		try 
		{
			DefaultHttpClient client = new DefaultHttpClient();
			HttpUriRequest httpRequest = new HttpGet( url );
			httpRequest.addHeader("Rest-User-Token", ApiKey);

			HttpResponse response = client.execute(httpRequest);
			// A non-200 status and an exception both give false, the exception without any
			// logging, so a network failure looks the same as a rejected key.
			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}

		} 
		catch (Exception e)
		{
			return false;
		}
    }

    /************************************************************
     * Return the header base64 used to do the calls to the API
     * @param user: Username of the user
     * @param apiKey: apiKey of the user
    ************************************************************/
    private String generateTelligentHeader(String user, String apiKey)
    {
		// The isEmpty checks run outside the try, so a null user or key throws to the caller
		// instead of producing an empty header.
		if(!user.isEmpty() && !apiKey.isEmpty())
		{
			try 
			{
				// Puts the key first and the name second, joined by a colon: apiKey "k" and user
				// "u" give "k:u", which Base64 encodes as "azp1".
				String auth = String.format("%1$s:%2$s", apiKey, user);

				// getBytes uses the platform default charset, so names or keys with non-ASCII
				// characters can encode differently on different machines.
				String res = Base64.encodeBase64String(auth.getBytes());

				if(res.contains(" "))
				{
					res.replace(" ", "");
				}

				return res;

			}
			catch (Exception e) 
			{
				// fall through to the empty header
			}

			// Reached only when encoding throws, in which case the caller sends an empty token.
			return "";
		}
		else
		{
			return "";
		}
    }

    /**************************************************************
     * Loads the content of the input stream into a string
     * @param is: stream to read; it is closed afterwards
    **************************************************************/
    private String convertStreamToString(InputStream is) 
    {
        // InputStreamReader with no charset decodes with the platform default, which need not be
        // UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try 
        {
            while ((line = reader.readLine()) != null) 
            {
                // readLine strips \n, \r or \r\n and each line is rejoined with \n, so "a\r\nb"
                // becomes "a\nb\n"; the result ends in a newline unless the stream was empty.
                sb.append(line + "\n");
            }
        } 
        catch (IOException  e) 
        {
            // On a read error the text gathered so far is returned; the error is printed, not
            // thrown.
            e.printStackTrace();
        } 
        finally 
        {
            try 
            {
                is.close();
            } 
            catch (IOException  e) 
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }


    /***************************************************************
     * Parse the result of the active forum threads call and return the thread id
     * @param pResult: result of the call api.ashx/v2/groups/{groupId}/forums/threads/active.json
     * @param contentId: Id of the object that is been responded
    ***************************************************************/
    private String parseForumResponse(String pResult, String contentId)
    {
		LoggerI log = Log5jImp.getInstance();

		// Returns null for null input, for unreadable JSON or a missing Threads array, and when no
		// thread matches.
		if(pResult == null || contentId == null)
		{
			return null;
		}

		JSONArray jArray = null; 
		JSONObject lvItem;

		try 
		{
			lvItem = new JSONObject(pResult);  
			jArray = lvItem.getJSONArray("Threads");

			// Scans in order and returns the Id of the first thread whose SearchUniqueId equals
			// contentId ignoring case; e.g. contentId "ABC" against threads with SearchUniqueIds
			// "x" and "abc" and Ids "1" and "2" returns "2".
			for(int iterator=0; iterator < jArray.length(); iterator++)
			{
				if(jArray.get(iterator) != null)
				{
					JSONObject lvObj = jArray.getJSONObject(iterator);

					// A thread missing either key is logged and skipped, so one malformed entry
					// does not stop the search.
					try 
					{
						String searchId = lvObj.getString("SearchUniqueId");  
						String id = lvObj.getString("Id");

						if(contentId.equalsIgnoreCase(searchId) )
						{
							return id;
						}
					} 
					catch (Exception e) 
					{
						log.exception(e,"Exception parsing the forum thread item");
					}
				}
			}
		} catch (Exception e) 
		{
			log.exception(e,"Exception parsing the forum thread:");
			return null;
		}

		return null;
    }

    /************************************************************
     *  Post a new reply to a Direct Message. 
     * This method creates a message in a ConversationId 
     * This message reply must belong to a Conversation
     * @param 	siteUrl			-> url of the site
     * @param 	profileApiKey	-> API key of the profile that originates the original Message.
     * @param 	conversationId	-> Id of the conversation.
     * @param 	body			-> Content of the message.
    ************************************************************/
    public boolean replyToDirectMessage ( String siteUrl, String profileApiKey,
              String conversationId, String body)
    {
		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		log.debug(" replyToDirectMessage() version 1.0");

		// Uses the same trailing-slash handling as replyToItem, so siteUrl may come with or
		// without a final slash.
		int lastIndex = siteUrl.lastIndexOf("/");
		log.debug("url: "+siteUrl +" last index of '/' "+lastIndex + " size " + siteUrl.length());
		// add the "/" in the url request if needed
		if(lastIndex != (siteUrl.length()-1))
		{
			siteUrl = siteUrl+"/";
		}
	    // api.ashx/v2/conversations/{conversationId}/messages.json
		String url = siteUrl + "api.ashx/v2/conversations/" + conversationId + "/messages.json";
		log.debug("   url: %s", url   );

		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			// Posting to messages.json adds a message to the existing conversation, with the text
			// sent as Body.
			HttpPost httpRequest = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>(1);            
			params.add(new BasicNameValuePair("Body", body));   		
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);  

			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
    }

    /************************************************************
     *  Creates a new Conversation with 1 user
     * @param 	siteUrl			-> 
     * @param 	profileApiKey	-> 
     * @param 	userName		-> 
     * @param 	title			-> The title of the Conversation.
     * @param 	body			-> The message content of the Conversation. 
    ************************************************************/
    public boolean createDirectMessageToUser( String siteUrl, String profileApiKey,
                  String userName, String title, String body)
    {

		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		log.debug(" createDirectMessageToUser() version 1.0");

		int lastIndex = siteUrl.lastIndexOf("/");
		log.debug("url: "+siteUrl +" last index of '/' "+lastIndex + " size " + siteUrl.length());
		// add the "/" in the url request if needed
		if(lastIndex != (siteUrl.length()-1))
		{
			siteUrl = siteUrl+"/";
		}
		// api.ashx/v2/conversations.json  - post Usernames=usernamer1, Subject=title, Body=Text of bodyy

		String url = siteUrl + "api.ashx/v2/conversations.json";
		log.debug("   url: %s", url   );

		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);

			// Starts a new conversation in one POST: Subject and Body give its title and first
			// message, and Usernames names the single recipient.
			List<NameValuePair> params = new ArrayList<NameValuePair>(3);            
			params.add(new BasicNameValuePair("Subject", title));   		
			params.add(new BasicNameValuePair("Body", body));
			params.add(new BasicNameValuePair("Usernames", userName));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);  

			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e) 
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
    }

    /************************************************************
     * Delete the Message MessageId from the conversation conversationId
     * @param 	siteUrl			-> 
     * @param 	profileApiKey	-> 
     * @param 	conversationId	-> 
     * @param 	messageId		-> Id of the message
    ************************************************************/
    public boolean deleteDirectMessage( String siteUrl, String profileApiKey,
                  String conversationId, String messageId)
    {

		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		log.debug(" deleteDirectMessage() version 1.0");

		int lastIndex = siteUrl.lastIndexOf("/");
		// add the "/" in the url request if needed
		if(lastIndex != (siteUrl.length()-1))
		{
			siteUrl = siteUrl+"/";
		}

		// api.ashx/v2/conversations/{conversationId}/messages/{messageId}.json

		String url = siteUrl + "api.ashx/v2/conversations/" + conversationId 
					+ "/messages/" +  messageId + ".json";
		log.debug("   url: %s", url   );

		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			// The DELETE carries no body; both ids go in the path, with .json appended after the
			// message id.
			HttpDelete httpRequest = new HttpDelete(url);  

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);  

			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
    }

    /***********************************************************
     * Delete the Conversation conversationId
     * @param 	siteUrl			-> 
     * @param 	profileApiKey	-> 
     * @param 	conversationId	-> 
    ************************************************************/
    public boolean deleteConversation( String siteUrl, String profileApiKey, String conversationId )
    {

		LoggerI log = Log5jImp.getInstance();
		PropertyConfigurator.configure("../config/log4j.properties");

		log.debug(" deleteConversation() version 1.0");

		int lastIndex = siteUrl.lastIndexOf("/");
		// add the "/" in the url request if needed
		if(lastIndex != (siteUrl.length()-1))
		{
			siteUrl = siteUrl+"/";
		}

		// api.ashx/v2/conversations/{conversationId}.json

		String url = siteUrl + "api.ashx/v2/conversations/" + conversationId + ".json";
		log.debug("   url: %s", url   );

		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			// Deletes the whole conversation named in the path; conversationId is inserted into
			// the URL with no encoding.
			HttpDelete httpRequest = new HttpDelete(url);

			// adding the headers to the request
			httpRequest.addHeader("Rest-User-Token", profileApiKey);  

			HttpResponse response = client.execute(httpRequest);
			log.debug("" );
			log.debug("   response: %s " , response.getStatusLine().toString());
			log.debug("" );

			if(response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			log.exception(e ,"Exception in Funcion");
			return false;
		}
    }
}
