/*
 * Downloads a web page and returns only its chapter text, or a message string in place of an
 * exception. The body is read as GB2312, and its lines are joined without newlines. The page is
 * then split at a marker that depends on serverid, and the text before a second marker is kept.
 */
package mshy.zhiyou.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetHttpData {
	public static String GetData(String ContentUrl,int serverid)
	{
		// Returned as an empty string when ContentUrl is null or empty.
		String returnData = "";
		BufferedReader br = null;
		URL url;
		String line = "";
		StringBuffer sb = new StringBuffer();
		String[] segments = null;
		String[] chapterParts = null;   	
		HttpURLConnection httpConn = null;
		try {
			//判断字符串是否为空或者长度为0
			if (ContentUrl == null || ContentUrl.equals("")) return returnData;
			url = new URL(ContentUrl);
		    httpConn = (HttpURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			return "发生未知错误，请重启程序";
		}catch(IOException e){
			return "网络超时或者连接失败，请检查网络(或者使用备用服务器)(推荐使用3G或WIFI网络)";
		}
		try {
			// setFollowRedirects is static, so it turns off redirects for every HttpURLConnection
			// created later in the process.
			HttpURLConnection.setFollowRedirects(false); 
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(10000);
			InputStream istream = httpConn.getInputStream();
			br = new BufferedReader(new InputStreamReader(istream, "GB2312"));
			while (true) {
				line = br.readLine();
				if (line == null) break;
				sb.append(line);
			}
			String page = sb.toString();
			if(serverid == 0)segments = page.split("<div align=center>");			
			else if(serverid == 1)segments = page.split("<div id=\"BookText\">");
			// For server 0 the text sits after the second marker. For "A<div align=center>B<div
			// align=center>C<div id="AdsT">D" the split gives three parts, 3 > 2, and "C" is
			// returned. Server 1 needs only two parts.
			if (segments.length > (serverid == 0 ? 2 : 1)) {
				if(serverid == 0)chapterParts = segments[2].split("<div id=\"AdsT\">");
				else if(serverid == 1)chapterParts = segments[1].split("<div align=center>");				
				returnData = chapterParts[0];
			} else {
				returnData = "网页读取失败，请重试，或者更新最新版本(或者使用备用服务器)(推荐使用3G或WIFI网络)";
			}
		} catch (MalformedURLException e) {
			returnData =  "发生未知错误，请重启程序";
		}catch(IOException e){
			returnData = "网络超时或者连接失败，请检查网络(或者使用备用服务器)(推荐使用3G或WIFI网络)";
		} finally {
			// Runs on every path after the connection is opened, whether reading succeeds or not.
			httpConn.disconnect();
		}
		return returnData;
	}
}
