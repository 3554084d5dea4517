/*
 * Fetches a URL's body as one string, optionally sending a caller-chosen Host header, and reports
 * any failure inside the returned text rather than throwing.
 */
package com.tencent.dns;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlConnectionTest {
	 public static String testUrl(String path,String host) { 
		  StringBuilder stringBuilder = new StringBuilder(); 
		  HttpURLConnection urlConnection = null; 
		  try { 
		   URL url = new URL(path); 
		   urlConnection = (HttpURLConnection) url.openConnection(); 
		   // Both timeouts are in milliseconds, so 100000 allows up to 100 seconds each.
		   urlConnection.setConnectTimeout(100000); 
		   urlConnection.setReadTimeout(100000);
		   if(host != null){
			   urlConnection.setRequestProperty("Host", host); 
		   }
		   BufferedReader reader = new BufferedReader(new InputStreamReader( 
		     urlConnection.getInputStream(), "gb2312")); 
		   // readLine strips line terminators, so lines are joined with no separators.
		   String line = reader.readLine(); 
		   while (line != null) { 
		    stringBuilder.append(line); 
		    line = reader.readLine(); 
		   } 
		  } catch (Exception e) { 
		   // Any exception appends its message after whatever was already read.
		   stringBuilder.append("请求失败：" + e.getMessage()); 
		  } finally { 
		   if (urlConnection != null) { 
		    urlConnection.disconnect(); 
		    urlConnection = null; 
		   } 
		  } 
		  return stringBuilder.toString(); 
		 }
}
